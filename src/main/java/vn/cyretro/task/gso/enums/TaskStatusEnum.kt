/*
 * Defines the task status filter, where each constant pairs a label string resource, a numeric
 * code and a dot icon drawable. enumOf turns a code back into a constant. The two list builders
 * produce filter rows, with label text resolved through the given Context. The codes do not follow
 * declaration order, so each list is built entry by entry rather than by iterating all constants.
 */
package vn.cyretro.task.gso.enums

import android.content.Context
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity

/**
 * code defaults to 0 when omitted, but every constant here passes one explicitly, and icon has no
 * default.
 */
enum class TaskStatusEnum(val text: Int, val code: Int = 0, val icon: Int) {
    ALL(R.string.all, 0, R.drawable.ic_two_dot),
    FINISHED(R.string.task_status_finished, 3, R.drawable.ic_dot_green),
    FINISH_EXPIRED(R.string.task_status_finish_expired, 4, R.drawable.ic_dot_blue),
    UN_FINISH(R.string.task_status_un_finish, 2, R.drawable.ic_dot_gray_light),
    UN_FINISH_EXPIRED(R.string.task_status_un_finish_expired, 7, R.drawable.ic_dot_red_border),
    NOT_FINISH(R.string.task_status_not_finish, 5, R.drawable.ic_dot_red),
    DRAFT(R.string.task_status_draft, 1, R.drawable.ic_dot_gray),
    PENDING(R.string.task_status_pending, 7, R.drawable.ic_dot_orange);

    companion object {
        val DEFAULT = TaskStatusEnum.ALL

        /**
         * Returns the first constant in declaration order whose code equals the argument. A null
         * or unmatched code, such as 6, returns ALL.
         */
        fun enumOf(code: Int?): TaskStatusEnum {
            return enumValues<TaskStatusEnum>().find { it.code == code } ?: DEFAULT
        }

        /**
         * Builds the general status list in the fixed order ALL, FINISHED, FINISH_EXPIRED,
         * UN_FINISH, UN_FINISH_EXPIRED, NOT_FINISH, DRAFT, so the codes appear as 0, 3, 4, 2, 7,
         * 5, 1. Reordering the add calls reorders the rows shown in the filter.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            return arrayListOf<TaskFilterItemEntity>().apply {
                add(
                    TaskFilterItemEntity(
                        ALL.code,
                        context.getString(ALL.text),
                        ALL.icon
                    )
                )
                add(
                    TaskFilterItemEntity(
                        FINISHED.code,
                        context.getString(FINISHED.text),
                        FINISHED.icon
                    )
                )
                add(
                    TaskFilterItemEntity(
                        FINISH_EXPIRED.code,
                        context.getString(FINISH_EXPIRED.text),
                        FINISH_EXPIRED.icon
                    )
                )
                add(TaskFilterItemEntity(UN_FINISH.code, context.getString(UN_FINISH.text), UN_FINISH.icon))
                add(
                    TaskFilterItemEntity(UN_FINISH_EXPIRED.code,
                        context.getString(UN_FINISH_EXPIRED.text),
                        UN_FINISH_EXPIRED.icon))
                add(
                    TaskFilterItemEntity(
                        NOT_FINISH.code,
                        context.getString(NOT_FINISH.text),
                        NOT_FINISH.icon
                    )
                )
                add(TaskFilterItemEntity(DRAFT.code, context.getString(DRAFT.text), DRAFT.icon))
            }
        }

        /**
         * Builds a narrower approval list of three rows, ALL, UN_FINISH and UN_FINISH_EXPIRED,
         * carrying codes 0, 2 and 7.
         */
        fun getListItemApproval(context: Context): ArrayList<TaskFilterItemEntity> {
            return arrayListOf<TaskFilterItemEntity>().apply {
                add(
                    TaskFilterItemEntity(
                        ALL.code,
                        context.getString(ALL.text),
                        ALL.icon
                    )
                )
                add(TaskFilterItemEntity(UN_FINISH.code, context.getString(UN_FINISH.text), UN_FINISH.icon))
                add(
                    TaskFilterItemEntity(UN_FINISH_EXPIRED.code,
                        context.getString(UN_FINISH_EXPIRED.text),
                        UN_FINISH_EXPIRED.icon))
            }
        }
    }
}
