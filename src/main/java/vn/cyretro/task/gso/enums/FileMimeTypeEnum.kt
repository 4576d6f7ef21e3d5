/*
 * Coarse file categories: four document kinds, images, plus UNKNOWN.
 */
package vn.cyretro.task.gso.enums

enum class FileMimeTypeEnum {
    DOC,
    EXCEL,
    PDF,
    POWERPOINT,
    IMAGE,
    UNKNOWN
}
