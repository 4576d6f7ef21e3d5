/*
 * Actions the calendar action dialog offers, each with a string code and an integer code.
 */
package vn.cyretro.task.gso.ui.main.calendar.dialog

enum class ActionEnum(val code: String, val codeInt: Int) {
    DOWNLOAD("DOWNLOAD", 1),
    EDIT("EDIT", 2),
    DELETE("DELETE", 3);

    companion object {
        /**
         * A null or unmatched code, such as 4, returns null, while 2 returns EDIT.
         */
        fun enumOf(codeInt: Int?): ActionEnum? {
            return enumValues<ActionEnum>().firstOrNull { i ->
                i.codeInt == codeInt
            }
        }
    }
}
