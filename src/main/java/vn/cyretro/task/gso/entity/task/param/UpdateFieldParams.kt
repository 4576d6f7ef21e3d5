/*
 * Field-update body defaulting to model "Task" keyed by "TaskID"; the other properties start null.
 */
package vn.cyretro.task.gso.entity.task.param

data class UpdateFieldParams(
    var ModelName: String? = "Task",
    var FieldKey: String? = "TaskID",
    var ValueKey: Int? = null,
    var FieldNameAndValue: FieldNameAndValue? = null,
    var DataModel: Any? = null
)
