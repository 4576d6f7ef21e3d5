/*
 * Wraps FileAttachFragment.onChooseImageDone as a one-argument function bound to the given
 * receiver; invoke casts that receiver to FileAttachFragment, so any other type fails when called.
 */
package vn.cyretro.task.gso.ui.task.attach

import kotlin.jvm.internal.FunctionReferenceImpl

import vn.cyretro.task.gso.entity.files.FileModel

/**
 * Tham chiếu hàm tới FileAttachFragment.onChooseImageDone
 */
class FileAttachFragmentOnChooseImage(receiver :Any): FunctionReferenceImpl(1, receiver,
    FileAttachFragment::class.java,"onChooseImageDone", "onChooseImageDone(Ljava/util/ArrayList;)V",0), Function1<ArrayList<FileModel>, Any?> {
    override fun invoke(p1: ArrayList<FileModel>) {
        (receiver as FileAttachFragment).onChooseImageDone(p1)
    }
}
