package vn.cyretro.task.gso.utils

import vn.cyretro.task.R

object CommonEnums {

    /**
     * thời gian nhắc việc: key là số phút nhắc trước, value là chuỗi hiển thị
     */
    enum class TaskRemind(val key: Int, val value: Int) {
        FIVE_MINUTES(5, R.string.five_minute),
        FIFTH_MINUTES(15, R.string.fifteen_minute),
        THIRTY_MINUTES(30, R.string.thirty_minute),
        ONE_HOUR(60, R.string.one_hour),
        FOUR_HOURS(240, R.string.four_hour),
        ONE_DAY(1440, R.string.one_day);

        companion object {
            fun enumOf(key: Int?): TaskRemind? {
                return enumValues<TaskRemind>().find { it.key == key }
            }
        }
    }
}
