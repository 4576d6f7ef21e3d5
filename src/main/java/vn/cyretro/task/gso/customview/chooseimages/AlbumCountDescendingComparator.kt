package vn.cyretro.task.gso.customview.chooseimages

import java.util.Comparator

import kotlin.comparisons.compareValues

import vn.cyretro.task.gso.entity.files.AlbumModel

/**
 * Orders albums by their image count, largest first.
 */
class AlbumCountDescendingComparator : Comparator<AlbumModel> {
    override fun compare(o1: AlbumModel, o2: AlbumModel): Int {
        // The arguments are swapped (o2 before o1) so the largest count sorts first.
        return compareValues(o2.count, o1.count)
    }

}
