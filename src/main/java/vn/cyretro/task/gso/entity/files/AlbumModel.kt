package vn.cyretro.task.gso.entity.files

import java.util.ArrayList

import vn.cyretro.task.gso.customview.recyclerviews.Model

/**
 * Lớp thông tin album ảnh
 *
 */
class AlbumModel(

    /**
     * Tên album
     */
    var name: String? = null,

    /**
     * Danh sách ảnh thuộc album
     */
    var images: ArrayList<FileModel>? = ArrayList(),

    /**
     * Số lượng ảnh thuộc album
     */
    var count: Int = 0,

    /**
     * Album có đang được chọn hay không
     */
    var selected: Boolean = false

) : Model()
