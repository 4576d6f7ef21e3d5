/*
 * Date-range filter options, each pairing a string resource with an integer code, plus builders
 * that turn chosen subsets into lists of TaskFilterItemEntity for a Context. Every builder
 * resolves labels by looking a code back up through enumOf and calling Context.getString on its
 * text, so lists use the strings available when they are built. The three builders differ only in
 * which options they include and in what order.
 */
package vn.cyretro.task.gso.enums

import android.content.Context

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.list.TaskFilterItemEntity

/**
 * Codes are unique across constants, which enumOf relies on to map a code back to exactly one
 * option; reusing a code would make the later constant unreachable through enumOf.
 */
enum class TaskDateEnum(val text: Int, val code: Int = 0) {
    /**
     * Code 0 is both the no-filter option and the fallback value, labelled with the shared
     * R.string.all string.
     */
    EMPTY(R.string.all, 0),
    THIS_WEEK(R.string.this_week, 1),
    LAST_WEEK(R.string.last_week, 2),
    THIS_MONTH(R.string.this_month, 3),
    LAST_MONTH(R.string.last_month, 4),
    THIS_QUARTER(R.string.this_quarter, 5),
    LAST_QUARTER(R.string.last_quarter, 6),
    THIS_YEAR(R.string.this_year, 7),
    LAST_YEAR(R.string.last_year, 8),
    CUSTOM(R.string.option, 9),
    NONE(R.string.task_date_none, 10),
    /**
     * Highest code, 11; it sits outside getListItem's 0..10 range, so only the calendar list
     * offers it.
     */
    NEXT_WEEK(R.string.next_week_calendar, 11);

    companion object {
        /**
         * Linear scan over values(); a null or unmatched code yields DEFAULT, so enumOf(null) and
         * enumOf(42) both return EMPTY instead of failing.
         */
        fun enumOf(code: Int?): TaskDateEnum {
            for (value in values()) {
                if (value.code == code) return value
            }
            return DEFAULT
        }

        /**
         * Builds the general list with one entry per code from 0 to 10, in code order, which is
         * also declaration order for those constants.
         */
        fun getListItem(context: Context): ArrayList<TaskFilterItemEntity> {
            val listItem = arrayListOf<TaskFilterItemEntity>()
            // Every integer in 0..10 matches a constant, so the fallback never triggers here; for
            // example i = 9 gives CUSTOM with its R.string.option label. NEXT_WEEK is left out
            // because its code is 11.
            for (i in 0..10) {
                listItem.add(
                    TaskFilterItemEntity(
                        i, context.getString(
                            enumOf(
                                i
                            ).text
                        )
                    )
                )
            }
            return listItem
        }

        /**
         * Calendar list: ten entries, starting with NEXT_WEEK, then the current week, month,
         * quarter and year, then the previous four periods, ending with CUSTOM; EMPTY and NONE are
         * not offered.
         */
        fun getListItemCalendar(context: Context): ArrayList<TaskFilterItemEntity> {
            val listItem = arrayListOf<TaskFilterItemEntity>()
            // Looking up enumOf(X.code) returns X itself because codes are unique, so each label
            // is simply X's own text string.
            listItem.add(
                TaskFilterItemEntity(
                    NEXT_WEEK.code,
                    context.getString(
                        enumOf(
                            NEXT_WEEK.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_WEEK.code,
                    context.getString(
                        enumOf(
                            THIS_WEEK.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_MONTH.code,
                    context.getString(
                        enumOf(
                            THIS_MONTH.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_QUARTER.code,
                    context.getString(
                        enumOf(
                            THIS_QUARTER.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_YEAR.code,
                    context.getString(
                        enumOf(
                            THIS_YEAR.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_WEEK.code,
                    context.getString(
                        enumOf(
                            LAST_WEEK.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_MONTH.code,
                    context.getString(
                        enumOf(
                            LAST_MONTH.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_QUARTER.code,
                    context.getString(
                        enumOf(
                            LAST_QUARTER.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_YEAR.code,
                    context.getString(
                        enumOf(
                            LAST_YEAR.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    CUSTOM.code,
                    context.getString(
                        enumOf(
                            CUSTOM.code
                        ).text
                    )
                )
            )
            return listItem
        }

        /**
         * Report list: eight entries, this week, this month, last month, this quarter, last
         * quarter, this year, last year, then CUSTOM; EMPTY, NONE, NEXT_WEEK and LAST_WEEK are
         * absent, and current and previous periods interleave rather than being grouped as in the
         * calendar list.
         */
        fun getListItemReport(context: Context): ArrayList<TaskFilterItemEntity> {
            val listItem = arrayListOf<TaskFilterItemEntity>()
            listItem.add(
                TaskFilterItemEntity(
                    THIS_WEEK.code,
                    context.getString(
                        enumOf(
                            THIS_WEEK.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_MONTH.code,
                    context.getString(
                        enumOf(
                            THIS_MONTH.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_MONTH.code,
                    context.getString(
                        enumOf(
                            LAST_MONTH.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_QUARTER.code,
                    context.getString(
                        enumOf(
                            THIS_QUARTER.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_QUARTER.code,
                    context.getString(
                        enumOf(
                            LAST_QUARTER.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    THIS_YEAR.code,
                    context.getString(
                        enumOf(
                            THIS_YEAR.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    LAST_YEAR.code,
                    context.getString(
                        enumOf(
                            LAST_YEAR.code
                        ).text
                    )
                )
            )
            listItem.add(
                TaskFilterItemEntity(
                    CUSTOM.code,
                    context.getString(
                        enumOf(
                            CUSTOM.code
                        ).text
                    )
                )
            )
            return listItem
        }

        /**
         * Declared after the builders but reached only inside enumOf when no code matches; every
         * builder passes codes that exist, so none of them produces it.
         */
        val DEFAULT = EMPTY
    }
}
