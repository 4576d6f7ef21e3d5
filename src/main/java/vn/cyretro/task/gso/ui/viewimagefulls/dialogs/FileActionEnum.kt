package vn.cyretro.task.gso.ui.viewimagefulls.dialogs

/**
 * Các thao tác với file đang xem
 */
enum class FileActionEnum {
    DOWNLOAD,
    SHARE,
    DELETE
}
