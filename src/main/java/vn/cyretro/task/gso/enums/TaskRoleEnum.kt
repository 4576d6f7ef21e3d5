/*
 * Maps the task role filter to integer codes and label string resources. It turns a possibly null
 * code back into a constant and builds filter item lists whose labels are resolved through a
 * Context.
 */
package vn.cyretro.task.gso.enums

import android.content.Context
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity

enum class TaskRoleEnum(val text: Int, val code: Int = 0) {
    ALL(R.string.all, 0),
    OWNER(R.string.task_role_owner, 1),
    RELATION(R.string.task_role_relation, 2),
    ASSIGN(R.string.task_role_assign, 3);

    companion object {
        val DEFAULT = ALL

        /**
         * Searches the constants linearly by code. A null or unknown code, such as 9, matches none
         * and falls back to ALL, so callers never get null.
         */
        fun enumOf(code: Int?): TaskRoleEnum {
            return enumValues<TaskRoleEnum>().find { it.code == code } ?: DEFAULT
        }

        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            return arrayListOf<TaskFilterItemEntity>().apply {
                enumValues<TaskRoleEnum>().forEach {
                    add(TaskFilterItemEntity(it.code, context.getString(it.text)))
                }
            }
        }

        /**
         * Offers only OWNER and RELATION, codes 1 and 2. enumOf on their own codes returns the
         * same constants, so each label is that constant's own text.
         */
        fun getListItemReport(context: Context): ArrayList<TaskFilterItemEntity> {
            return arrayListOf<TaskFilterItemEntity>().apply {
                add(TaskFilterItemEntity(OWNER.code, context.getString(enumOf(OWNER.code).text)))
                add(TaskFilterItemEntity(RELATION.code, context.getString(enumOf(RELATION.code).text)))
            }
        }
    }
}
