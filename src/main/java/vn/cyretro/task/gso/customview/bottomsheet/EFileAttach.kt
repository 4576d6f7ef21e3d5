/*
 * Lists three attachment sources, each tied to a fixed integer code.
 */
package vn.cyretro.task.gso.customview.bottomsheet

enum class EFileAttach(val value: Int) {
    ATTACH(1),
    CAMERA(2),
    GALLERY(3),
}
