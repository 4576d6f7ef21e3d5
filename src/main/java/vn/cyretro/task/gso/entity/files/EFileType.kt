package vn.cyretro.task.gso.entity.files

/**
 * Enum loại file
 *
 */
enum class EFileType(val code : Int) {
    
    IMAGE(1),
    FILE(2),
    CAMERA_IMAGE(3)

}
