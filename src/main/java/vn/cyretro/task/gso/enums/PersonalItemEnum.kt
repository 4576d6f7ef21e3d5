/*
 * Entries for a personal menu, each pairing a string resource and an optional drawable with a
 * haveLine flag and an integer code from 1 to 6.
 */
package vn.cyretro.task.gso.enums

import vn.cyretro.task.R

enum class PersonalItemEnum(
    val text: Int,
    val icon: Int?,
    val haveLine: Boolean,
    val code: Int = 0
) {
    SETTING(R.string.personal_setting, R.drawable.ic_personal_setting, true, 1),
    MISA_REPORT(R.string.personal_misa_report, R.drawable.ic_personal_misa_notification, false, 2),
    RATE_APP(R.string.personal_rate_app, R.drawable.ic_personal_rate, false, 3),
    FEEDBACK(R.string.personal_feed_back, R.drawable.ic_personal_feedback, false, 4),
    APP_INFO(R.string.personal_app_info, R.drawable.ic_personal_app_info, false, 5),
    LOGOUT(R.string.personal_log_out, R.drawable.ic_personal_logout, false, 6);

    companion object {
        val DEFAULT = SETTING
        /**
         * Null or unknown codes, including the constructor default 0, fall back to SETTING.
         */
        fun enumOf(code: Int?): PersonalItemEnum {
            for (value in values()) {
                if (value.code == code) return value
            }
            return DEFAULT
        }

        /**
         * Returns a new list on each call holding only RATE_APP, APP_INFO and LOGOUT, in that
         * order; SETTING, MISA_REPORT and FEEDBACK are left out.
         */
        fun getListItem(): ArrayList<PersonalItemEnum> {
            val listItem = arrayListOf<PersonalItemEnum>()
            listItem.add(RATE_APP)
            listItem.add(APP_INFO)
            listItem.add(LOGOUT)
            return listItem
        }
    }
}
