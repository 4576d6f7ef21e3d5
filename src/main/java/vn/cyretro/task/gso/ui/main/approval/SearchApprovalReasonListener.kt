/*
 * Serves as a (reason, option) callback that builds an approval update for one task and sends it
 * through ServiceBusiness, with the result handled by a PendingApprovalCallback built on the given
 * fragment.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.enums.ETaskApproval

internal class SearchApprovalReasonListener(
    private val taskDetail: TaskDetailEntity, private val approved: Boolean,
    private val fragment: ListApprovalSearchFragment
) : (String, Int) -> Unit {
    override fun invoke(reason: String, option: Int) {
        // The approved flag picks the APPROVED or REJECT value, while reason and option pass
        // through unchanged.
        val param = UpdateApprovalParam(
            taskDetail.taskID, if (approved) ETaskApproval.APPROVED.value
            else ETaskApproval.REJECT.value, reason, option
        )

        ServiceBusiness.updateApprovalTask(param, PendingApprovalCallback(fragment))
    }
}
