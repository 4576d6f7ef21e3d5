/*
 * Acts as a (reason, level) callback that submits an approval decision for one task. The
 * approve-or-reject choice is fixed at construction, so each call sends the task's ID, the
 * matching ETaskApproval value, the given reason and the level as one UpdateApprovalParam.
 */
package vn.cyretro.task.gso.ui.main.approval

import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.enums.ETaskApproval

class ApprovalReasonListener(
    private val task: TaskDetailEntity,
    private val isApproved: Boolean,
    private val fragment: ListApprovalFragment
) : (String, Int) -> Unit {
    override fun invoke(reason: String, level: Int) {
        val param = UpdateApprovalParam(
            task.taskID,
            when {
                isApproved -> ETaskApproval.APPROVED.value
                else -> ETaskApproval.REJECT.value
            },
            reason,
            level
        )
        // On success the fragment reloads its list through callServiceGetData(false). On failure
        // the error text, which may be null, is shown as a toast.
        ServiceBusiness.updateApprovalTask(param, object : ICallbackResponse<Any> {
            override fun onSuccess(response: Any?) {
                fragment.callServiceGetData(false)
            }

            override fun onFail(error: String?) {
                fragment.showToastError(error)
            }
        })
    }
}
