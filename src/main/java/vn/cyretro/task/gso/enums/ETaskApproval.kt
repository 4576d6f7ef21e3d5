package vn.cyretro.task.gso.enums

/**
 * Trạng thái phê duyệt của công việc
 */
enum class ETaskApproval(val value: Int) {
    NONE(0),
    APPROVED(1),
    WAITING(2),
    REVOKED(3),
    REJECT(4)
}
