package vn.cyretro.task.gso.customview.recyclerviews

/**
 * Lớp cha của các dữ liệu hiển thị trên danh sách
 * @param viewType kiểu view của dòng, dùng cho getItemViewType
 * */
open class Model(@Transient val viewType: Int = 0)
