/*
 * Defines the task detail screen's contract. The presenter side lists requests on a task and on
 * its comments, logs, mentions, reminders, ratings and approvals, and the view side lists
 * callbacks for their outcomes. Several callbacks take the same values the requests take, such as
 * the child-task flag, the comment state and the optional authorized person, so a presenter can
 * pass them back unchanged. Defaults declared here apply to every implementation, because Kotlin
 * overrides inherit defaults and cannot redeclare them.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.comment.ParamGetComment
import vn.cyretro.task.gso.entity.comment.ParamGetLog
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.ReasonApprovalEntity
import vn.cyretro.task.gso.entity.task.RemindTask
import vn.cyretro.task.gso.entity.task.TaskApprovalEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.AssignerParam
import vn.cyretro.task.gso.entity.task.param.ReasonApprovalParam
import vn.cyretro.task.gso.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateCombinationsParam
import vn.cyretro.task.gso.entity.task.param.UpdateRatingBarParam

interface ITaskDetailContact {
    interface ITaskDetailView: IBaseView {
        fun onSuccessDetailTask(entity: TaskDetailEntity?)
        fun onErrorDetailTask(error: String?)
        /**
         * Callers that omit isChildTask get false; this default is non-null, unlike the nullable
         * one on sendTask.
         */
        fun onSuccessSendTask(taskDetailEntity: TaskDetailEntity, isChildTask: Boolean = false)
        fun onFailSendTask(error: String?)
        fun getLogSuccess(data: ArrayList<TaskActivityLogEntity>?)
        fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?)
        fun onError(error: String?)
        fun getMentionUsersDone(listMentions: ArrayList<EmployeeEntity>?, isRefreshData: Boolean)
        /**
         * commentEntity defaults to null, so a call may report just the two flags.
         */
        fun commentDone(isSuccess: Boolean, isChildComment: Boolean, commentEntity: TaskActivityLogEntity? = null)
        fun onSuccessDeleteComment()
        fun onSuccessSaveComment(logEntity: TaskActivityLogEntity?, state: Int, attachment: String?)
        fun onSaveTaskSuccess(itemResponse: TaskDetailEntity?)
        fun onSuccessAssigner(response: BaseAppResponse<Any>, authorizedPersonEntity: AuthorizedPersonEntity? = null)
        fun onFailTaskReminder()
        fun onSuccessTaskReminder()
        fun onSuccessDeleteTask()
        fun onSuccessRating()
        fun onSuccessCombination(response: ArrayList<Int>?)
        fun onSuccessReasonApproval(response: ArrayList<ReasonApprovalEntity>?)
        fun onSuccessUpdateApproval()
        fun onSuccessRevokeApproval()
        fun onSuccessCreateApproval(response: TaskApprovalEntity?)
        fun onErrorLoadActivity()
    }

    interface ITaskDetailPresenter : IBasePresenter {
        /**
         * Neither method takes a task argument, so the task they act on must come from state
         * inside the implementing presenter.
         */
        fun deleteTask()
        fun doneTask()
        fun getTaskDetail(taskId: Int?, isShowLoading: Boolean)
        /**
         * isChildTask is Boolean? with default false, so an explicit null can still reach
         * implementations and must be handled there.
         */
        fun sendTask(taskDetailEntity: TaskDetailEntity, isChildTask: Boolean? = false)
        fun createTask(taskItem: TaskDetailEntity)
        fun getTaskLogByTaskID(body: ParamGetLog)
        fun getTaskComment(body: ParamGetComment)
        /**
         * isRefreshData has the same name and type as the flag getMentionUsersDone receives, and
         * listTemp may be null.
         */
        fun getMentionUsers(
            keyWord: String,
            itemLoaded: Int,
            userID: String,
            isRefreshData: Boolean,
            listTemp: ArrayList<EmployeeEntity>?
        )

        fun comment(commentEntity: TaskActivityLogEntity, state: Int)
        fun deleteComment(log: TaskActivityLogEntity?)
        /**
         * authorizedPersonEntity matches the optional second parameter of onSuccessAssigner, and
         * both default to null.
         */
        fun updateAssigner(param: AssignerParam, authorizedPersonEntity: AuthorizedPersonEntity? = null)
        fun setTaskReminder(body: RemindTask?)
        fun updateRating(param: UpdateRatingBarParam)
        fun updateCombination(param: UpdateCombinationsParam)
        fun reasonApproval(param: ReasonApprovalParam)
        fun updateApprovalTask(param: UpdateApprovalParam)
        fun revokeApprovalTask(taskId: Int?)
        fun saveTaskApproval(param: SaveTaskApprovalParam)
    }
}
