/*
 * Integer codes for model states, None at 0 through Restore at 5.
 */
package vn.cyretro.task.gso.enums

enum class ModelSateEnum(val code: Int) {
    None(0),
    Insert(1),
    Update(2),
    Delete(3),
    Duplicate(4),
    Restore(5)
}
