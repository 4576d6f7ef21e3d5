package vn.cyretro.task.gso.customview.chooseimages

import java.util.Comparator

import kotlin.comparisons.compareValues

import vn.cyretro.task.gso.entity.files.AlbumModel

/**
 * Orders albums by their image count, largest first.
 */
class ChooseImageDialogFragmentGetAllImageInlinedSortByDescendingClosure<T>: Comparator<T>{
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as AlbumModel?)?.count, (o1 as AlbumModel?)?.count)
    }

}
