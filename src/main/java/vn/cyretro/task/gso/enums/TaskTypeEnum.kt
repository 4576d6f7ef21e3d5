/*
 * Maps the task type filter, all, plan or incurred, to codes 0 to 2 and label string resources,
 * and builds its filter item list.
 */
package vn.cyretro.task.gso.enums

import android.content.Context
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity

enum class TaskTypeEnum(val text: Int, val code: Int = 0) {
    ALL(R.string.all, 0),
    PLAN(R.string.task_type_plan, 1),
    INCURRED(R.string.task_type_incurred, 2);

    companion object {
        val DEFAULT = ALL

        /**
         * A null or unknown code, such as 5, matches nothing and yields ALL.
         */
        fun enumOf(code: Int?): TaskTypeEnum {
            return enumValues<TaskTypeEnum>().find { it.code == code } ?: DEFAULT
        }

        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            return arrayListOf<TaskFilterItemEntity>().apply {
                // Rows follow declaration order, so ALL comes first.
                enumValues<TaskTypeEnum>().forEach {
                    add(TaskFilterItemEntity(it.code, context.getString(it.text)))
                }
            }
        }
    }
}
