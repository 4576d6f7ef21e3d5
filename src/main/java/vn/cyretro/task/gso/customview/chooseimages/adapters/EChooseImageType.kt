package vn.cyretro.task.gso.customview.chooseimages.adapters

/**
 * Chọn 1 tấm hình hay nhiều tấm hình
 */
enum class EChooseImageType{
    SINGLE,
    MULTIPLE
}
