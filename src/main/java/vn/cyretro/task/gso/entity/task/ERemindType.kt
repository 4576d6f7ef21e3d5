package vn.cyretro.task.gso.entity.task

/**
 * kiểu nhắc việc: không nhắc, trước hạn, trước khi bắt đầu, cả hai
 */
enum class ERemindType(val code: Int) {
    NONE(0),
    BEFORE_DEAD_LINE(1),
    BEFORE_START_TIME(2),
    BOTH(3)
}
