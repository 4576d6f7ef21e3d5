/*
 * Task source filter options, with enumOf mapping codes back and getListItem building localized
 * TaskFilterItemEntity rows for a Context.
 */
package vn.cyretro.task.gso.enums

import android.content.Context

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity

enum class TaskResourceEnum(val text: Int, val code: Int = 0) {
    ALL(R.string.all, 0),
    /**
     * Codes do not follow declaration order: BOSS is 2 and LOCAL is 1.
     */
    BOSS(R.string.task_resource_boss, 2),
    LOCAL(R.string.task_resource_local, 1);

    companion object {
        /**
         * A null or unmatched code, e.g. 3, returns ALL.
         */
        fun enumOf(code: Int?): TaskResourceEnum {
            for (value in TaskResourceEnum.values()) {
                if (value.code == code) return value
            }
            return DEFAULT
        }

        /**
         * Entries come out ALL, BOSS, LOCAL, so the codes read 0, 2, 1; each label is resolved
         * through enumOf, which returns the same constant.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val listItem = arrayListOf<TaskFilterItemEntity>()
            listItem.add(TaskFilterItemEntity(ALL.code, context.getString(
                enumOf(
                    ALL.code
                ).text
            )))
            listItem.add(TaskFilterItemEntity(BOSS.code, context.getString(
                enumOf(
                    BOSS.code
                ).text
            )))
            listItem.add(TaskFilterItemEntity(LOCAL.code, context.getString(
                enumOf(
                    LOCAL.code
                ).text
            )))

            return listItem
        }

        val DEFAULT = ALL
    }
}
