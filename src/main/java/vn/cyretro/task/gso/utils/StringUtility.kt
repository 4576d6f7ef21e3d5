package vn.cyretro.task.gso.utils

/**
 * tiện ích cho chuỗi
 */
object StringUtility {

    fun isNullOrEmpty(value: String?): Boolean {
        return value == null || value.isEmpty()
    }

    /**
     * bọc chuỗi có thể rỗng: StringUtility.with(s).doIfPresent { ... }
     */
    fun with(value: String?): OptionalString {
        return OptionalString(value)
    }

    class OptionalString(private val value: String?) {

        // chỉ chạy consumer khi chuỗi có giá trị
        fun doIfPresent(consumer: (String) -> Unit) {
            if (value != null && value.isNotEmpty()) {
                consumer.invoke(value)
            }
        }
    }
}
