package vn.cyretro.task.gso.entity.task

/**
 * Bộ lọc người phê duyệt theo trạng thái.
 */
object PendingApprovalUserFilter : Function1<TaskApprovalUser?, Boolean> {

    /**
     * Kiểm tra người duyệt có trạng thái 3 và chưa có TaskApprovalUserID hay không.
     *
     * @param user Người duyệt.
     * @return `true` nếu thỏa mãn cả hai điều kiện.
     */
    override fun invoke(user: TaskApprovalUser?): Boolean {
        return user != null && user.state == 3 && user.taskApprovalUserID == null
    }
}
