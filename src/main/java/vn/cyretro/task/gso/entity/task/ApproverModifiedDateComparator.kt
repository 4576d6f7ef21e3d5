package vn.cyretro.task.gso.entity.task

/**
 * So sánh thời gian cập nhật của người duyệt.
 */
class ApproverModifiedDateComparator : Comparator<TaskApprovalUser?> {

    /**
     * So sánh hai người duyệt theo thời gian sửa.
     *
     * @param o1 Người duyệt thứ nhất.
     * @param o2 Người duyệt thứ hai.
     * @return Kết quả so sánh thứ tự.
     */
    override fun compare(o1: TaskApprovalUser?, o2: TaskApprovalUser?): Int {
        // Sorts ascending by modifiedDate, and a null user or a null date sorts before any set
        // date.
        return compareValues(o1?.modifiedDate, o2?.modifiedDate)
    }
}
