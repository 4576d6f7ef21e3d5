/*
 * Actions on a comment, each with a string code and a numeric code from one to four.
 */
package vn.cyretro.task.gso.enums

enum class CommentActionEnum(val code: String, val codeInt: Int) {
    REPLY("REPLY", 1),
    EDIT("EDIT", 2),
    COPY("COPY", 3),
    DELETE("DELETE", 4);

    companion object {
        /**
         * Null or unmatched codes return null, e.g. enumOf(5) or enumOf(null).
         */
        fun enumOf(codeInt: Int?): CommentActionEnum? {
            for (value in values()) {
                if (codeInt != null) {
                    if (value.codeInt == codeInt) return value
                }
            }
            return null
        }
    }
}
