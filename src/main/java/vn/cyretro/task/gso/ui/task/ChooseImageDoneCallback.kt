/*
 * Function value that forwards the chosen image files, unchanged, to the fragment's
 * onChooseImageDone handler.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.entity.files.FileModel

class ChooseImageDoneCallback(private val fragment: TaskDetailFragment) : (ArrayList<FileModel>) -> Unit {

    override fun invoke(files: ArrayList<FileModel>) {
        fragment.onChooseImageDone(files)
    }
}
