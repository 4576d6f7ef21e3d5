/*
 * Coordinates the server calls behind a task detail screen and turns each result into calls on
 * ITaskDetailView. The calls cover comments and mentions, the activity log, task create, send,
 * done and delete, approvals, assigner, reminder, rating and combination updates. Most requests go
 * through model.async with an ICallbackResponse, and many of them show a loading dialog in onStart
 * and hide it again on every exit path. The shared fields taskDetail and taskID tie the calls
 * together: getTaskDetail records taskID for the mention lookup, and the create, done, delete and
 * send actions read ids from taskDetail.
 */
package vn.cyretro.task.gso.ui.task

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.Locale
import vn.cyretro.task.R
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.model.BaseListResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.comment.CommentModel
import vn.cyretro.task.gso.entity.comment.CustomParamGetMention
import vn.cyretro.task.gso.entity.comment.ParamDeleteComment
import vn.cyretro.task.gso.entity.comment.ParamGetComment
import vn.cyretro.task.gso.entity.comment.ParamGetLog
import vn.cyretro.task.gso.entity.comment.ParamGetMentionUser
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.CommentEntity
import vn.cyretro.task.gso.entity.task.ReasonApprovalEntity
import vn.cyretro.task.gso.entity.task.RemindTask
import vn.cyretro.task.gso.entity.task.TaskApprovalEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.TaskParent
import vn.cyretro.task.gso.entity.task.param.AssignerParam
import vn.cyretro.task.gso.entity.task.param.ReasonApprovalParam
import vn.cyretro.task.gso.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateCombinationsParam
import vn.cyretro.task.gso.entity.task.param.UpdateRatingBarParam
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.ui.task.ITaskDetailContact.ITaskDetailPresenter
import vn.cyretro.task.gso.ui.task.ITaskDetailContact.ITaskDetailView
import vn.cyretro.task.gso.utils.GovCommon

class TaskDetailPresenter(view: ITaskDetailView, disposable: CompositeDisposable) :
    BasePresenter<ITaskDetailView, BaseModel>(view, disposable), ITaskDetailPresenter {
    /**
     * Assigned only in createModel, so getMentionUsers needs createModel to have run first;
     * otherwise the lateinit access throws, and that method's try block catches it.
     */
    private lateinit var commentModel: CommentModel
    /**
     * Nothing in this class assigns this. It is public for outside code to set, and createTask,
     * deleteTask, doneTask and sendTask read it, so those actions send null ids while it is unset.
     */
    var taskDetail: TaskDetailEntity? = null
    /**
     * Written by getTaskDetail before its request starts, and later passed as the task filter for
     * the mention lookup.
     */
    var taskID: Int? = null
    var taskParent: TaskParent? = null

    /**
     * @description: lọc danh sách mention, bỏ user đã tag và giữ user có tên hoặc email chứa keyWord
     * @param listMentionUser: List Mention
     * @param listTemp: danh sách user đã tag
     * @param keyWord: từ khóa (chữ thường)
     */
    private fun validateList(
        listMentionUser: ArrayList<EmployeeEntity>?,
        listTemp: ArrayList<EmployeeEntity>?,
        keyWord: String,
    ): ArrayList<EmployeeEntity>? {
        // The list is filtered when both lists have items or a keyword is given; otherwise
        // listMentionUser is returned as the same instance, null included. With an empty keyword
        // and tagged users present, every user with a non-null name or email passes the text test,
        // because contains("") is true. Only the already-tagged users are then removed.
        if (listMentionUser?.isNotEmpty() == true && listTemp?.isNotEmpty() == true || keyWord.isNotEmpty()) {
            val list = ArrayList<EmployeeEntity>()
            listMentionUser?.forEach { employee ->
                if (employee != null
                ) {
                    // Tagged users are matched by userID alone. For example, with listTemp [id 5],
                    // keyword "an" and users [5 "An", 7 "Lan", 9 "Binh"], user 5 is dropped as
                    // already tagged and 9 matches neither field, giving [7].
                    val exists = listTemp?.any { it.userID == employee.userID } == true
                    // Only the employee's name and email are lowercased here. keyWord is expected
                    // to be lowercase already, and getMentionUsers does that before calling.
                    if (!exists && ((employee.fullName?.lowercase(Locale.getDefault())
                            ?.contains(keyWord) == true) || (employee.email?.lowercase(Locale.getDefault())
                            ?.contains(keyWord) == true))
                    ) {
                        list.add(employee)
                    }
                }

            }
            return list
        }
        return listMentionUser
    }

    override fun comment(log: TaskActivityLogEntity, state: Int) {
        try {
            // The log entry is copied field by field into the save request, and the entity's state
            // comes from log.state. The state parameter is not sent; it is only handed back to the
            // view on success.
            val entity = CommentEntity(
                taskCommentID = log.taskCommentID,
                taskID = log.taskID,
                commentContent = log.commentContent,
                parentCommentID = log.parentCommentID,
                userID = log.userID,
                commentTime = log.commentTime,
                fullName = log.fullName,
                listTagUsers = log.listTagUsers,
                attachments = log.attachments,
                listAttachment = log.listAttachment,
                state = log.state
            )
            model?.async(this, apiService.taskSaveComment(entity), object : ICallbackResponse<TaskActivityLogEntity> {
                override fun onSuccess(response: TaskActivityLogEntity?) {
                    // The original attachments from the log are passed along with the server
                    // response, so the view receives both.
                    view.onSuccessSaveComment(response, state, log.attachments)
                }

                override fun onFail(error: String?) {
                    // Reports failure and whether the comment was a reply. A null parentCommentID
                    // counts as 0, which means a top-level comment.
                    view.commentDone(false, (log.parentCommentID ?: 0) != 0, log)
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Creates the comment model as a side effect alongside the BaseModel it returns. That side
     * effect is what initialises commentModel.
     */
    override fun createModel(): BaseModel {
        commentModel = CommentModel()
        return BaseModel()
    }

    override fun createTask(taskItem: TaskDetailEntity) {
        try {
            // New tasks from this screen are linked as children of the currently loaded task,
            // using its name and id. If taskDetail is unset, both parent fields become null.
            taskItem.createDefaultTask(taskItem)
            taskItem.parentName = taskDetail?.taskName
            taskItem.parentID = taskDetail?.taskID
            model?.async(this, apiService.saveTask(taskItem), object : ICallbackResponse<TaskDetailEntity> {
                override fun onSuccess(response: TaskDetailEntity?) {
                    view.onSaveTaskSuccess(response)
                }

                override fun onFail(error: String?) {
                    view.onError(error)
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun deleteComment(log: TaskActivityLogEntity?) {
        // Deletion sends a one-element list whose state is ModelSateEnum.Delete.code. The endpoint
        // takes a list, but only this single comment is removed. A null log produces a parameter
        // whose fields are all null.
        model?.async(
            this,
            apiService.taskDeleteComment(
                arrayListOf(
                    ParamDeleteComment(
                        taskCommentID = log?.taskCommentID,
                        taskID = log?.taskID,
                        state = ModelSateEnum.Delete.code,
                        commentContent = log?.commentContent
                    )
                )
            ),
            object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessDeleteComment()
                }

                override fun onFail(error: String?) {
                    // The server's error text is not shown here; the view gets the generic
                    // ApplicationError string from resources instead.
                    view.showToastError(mContext.getString(R.string.ApplicationError))
                }
            })
    }

    override fun deleteTask() {
        try {
            // The loading dialog opens in onStart and is hidden in onSuccess, onFail and onFinish,
            // so it closes whichever way the request ends.
            model?.async(this, apiService.deleteTask(taskDetail?.taskID), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    view.onSuccessDeleteTask()
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onError(error)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }
            })

        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun doneTask() {
        try {
            model?.async(this, apiService.doneTask(taskDetail?.taskID), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    // After a successful completion, the full detail is reloaded without a loading
                    // dialog so the view reflects the new state. A failure leaves the screen
                    // unchanged and shows nothing.
                    getTaskDetail(taskDetail?.taskID, false)
                }

                override fun onFail(error: String?) {
                }

            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getMentionUsers(
        keyWord: String,
        itemLoaded: Int,
        userID: String,
        isRefreshData: Boolean,
        listTemp: ArrayList<EmployeeEntity>?,
    ) {
        try {
            val param = ParamGetMentionUser()
            // The lookup is scoped to the last id recorded by getTaskDetail, which is null if that
            // method has not been called.
            param.customParam = CustomParamGetMention(taskID)
            // One large page is requested so the keyword and tagged-user filtering can run on the
            // client over the whole set. Users beyond the first 1000 are never considered.
            param.pageSize = 1000
            commentModel.getMentionUsers(compositeDisposable, param) { listUser ->
                val lowerKeyWord = keyWord.lowercase(Locale.getDefault())
                view.getMentionUsersDone(validateList(listUser, listTemp, lowerKeyWord), isRefreshData)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getTaskComment(body: ParamGetComment) {
        try {
            model?.async(this,
                apiService.getComments(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>> {
                    override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                        // Comments are read from pageData, while getTaskLogByTaskID below reads
                        // the log from data.
                        view.getLogSuccess(response?.pageData)
                    }

                    // Errors, failures and finish all route to onErrorLoadActivity. The view
                    // therefore receives that call after a successful load as well as after a
                    // failed one.
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.onErrorLoadActivity()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.onErrorLoadActivity()
                    }

                    override fun onFail(error: String?) {
                        view.onErrorLoadActivity()
                    }
                })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }


    override fun getTaskLogByTaskID(body: ParamGetLog) {
        try {
            model?.async(this,
                apiService.getLogTask(body),
                object : ICallbackResponse<BaseListResponse<TaskActivityLogEntity>> {
                    override fun onSuccess(response: BaseListResponse<TaskActivityLogEntity>?) {
                        // Unlike getTaskComment, the entries are taken from the response's data
                        // field, not pageData.
                        view.getLogTaskSuccess(response?.data)
                    }

                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        view.onErrorLoadActivity()
                    }

                    override fun onFinish() {
                        super.onFinish()
                        view.onErrorLoadActivity()
                    }

                    override fun onFail(error: String?) {
                        view.onErrorLoadActivity()
                    }
                })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun reasonApproval(param: ReasonApprovalParam) {
        try {
            // The reason list is returned to the view for display. The loading dialog follows the
            // same onStart/onFinish pattern as deleteTask.
            model?.async(this, apiService.reasonApproval(param), object : ICallbackResponse<ArrayList<ReasonApprovalEntity>> {
                override fun onSuccess(response: ArrayList<ReasonApprovalEntity>?) {
                    view.hideDialogLoading()
                    view.onSuccessReasonApproval(response)
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onError(error)
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun revokeApprovalTask(taskId: Int?) {
        try {
            // A null id is sent as 0 rather than being skipped.
            model?.async(this, apiService.revokeApprovalTask(taskId ?: 0), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessRevokeApproval()
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onError(error)
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun saveTaskApproval(param: SaveTaskApprovalParam) {
        try {
            // On success, the created approval from the server goes to the view before the dialog
            // is hidden.
            model?.async(this, apiService.saveTaskApproval(param), object : ICallbackResponse<TaskApprovalEntity> {
                override fun onSuccess(response: TaskApprovalEntity?) {
                    view.onSuccessCreateApproval(response)
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onError(error)
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun sendTask(taskItem: TaskDetailEntity, isChildTask: Boolean?) {
        try {
            // The dialog is shown before the request is built, not in onStart. A synchronous
            // exception reaching the catch block leaves it open.
            view.showDialogLoading()
            model?.async(this, apiService.sendTask(taskItem.taskID ?: 0), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.hideDialogLoading()
                    // Success reports the stored taskDetail, not the taskItem that was sent. If
                    // taskDetail is null, the view gets no success call, although the dialog is
                    // still hidden.
                    taskDetail?.let { view.onSuccessSendTask(it, isChildTask ?: false) }
                }

                override fun onFail(error: String?) {
                    view.hideDialogLoading()
                    view.onFailSendTask(error)
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }

            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun setTaskReminder(body: RemindTask?) {
        try {
            // Success and failure each get their own view callback, and the error text is
            // discarded.
            model?.async(this, apiService.taskReminder(body), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessTaskReminder()
                }

                override fun onFail(error: String?) {
                    view.onFailTaskReminder()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun updateApprovalTask(param: UpdateApprovalParam) {
        try {
            // Follows the same dialog handling as saveTaskApproval, with no response data passed
            // to the view.
            model?.async(this, apiService.updateApprovalTask(param), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessUpdateApproval()
                    view.hideDialogLoading()
                }

                override fun onFail(error: String?) {
                    view.onError(error)
                    view.hideDialogLoading()
                }

                override fun onStart() {
                    super.onStart()
                    view.showDialogLoading()
                }

                override fun onFinish() {
                    super.onFinish()
                    view.hideDialogLoading()
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun updateAssigner(param: AssignerParam, authorizedPersonEntity: AuthorizedPersonEntity?) {
        try {
            // Runs without model.async: the request runs on the IO scheduler and results arrive on
            // the main thread. The Observer therefore handles the response envelope itself.
            apiService.updateAssigner(param).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<Any>> {
                    override fun onSubscribe(d: Disposable) {
                        // Hides rather than shows the dialog at subscription time, so any dialog
                        // opened earlier by the caller closes as soon as the request starts.
                        view.hideDialogLoading()
                    }

                    override fun onNext(t: BaseAppResponse<Any>) {
                        // The HTTP call can succeed while the server reports failure in the
                        // envelope. The success flag decides the outcome, and userMessage is shown
                        // when it is false.
                        if (t.success) {
                            // The authorized person given by the caller is passed back unchanged
                            // with the response, for the view to use.
                            view.onSuccessAssigner(t, authorizedPersonEntity)
                            view.hideDialogLoading()
                        } else {
                            view.onError(t.userMessage)
                            view.hideDialogLoading()
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Transport errors show the generic ApplicationError string from the
                        // application instance, not the throwable's message.
                        view.onError(GovApplication.mInstance.getString(R.string.ApplicationError))
                        view.hideDialogLoading()
                    }

                    override fun onComplete() {
                        view.hideDialogLoading()
                    }
                })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun updateCombination(param: UpdateCombinationsParam) {
        try {
            // The response is a list of ints, passed to the view as-is. Failures are ignored and
            // the view is not told.
            model?.async(this, apiService.updateCombination(param), object : ICallbackResponse<ArrayList<Int>> {
                override fun onSuccess(response: ArrayList<Int>?) {
                    view.onSuccessCombination(response)
                }

                override fun onFail(error: String?) {

                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun updateRating(param: UpdateRatingBarParam) {
        try {
            // Only success reaches the view; a failed rating update is silent.
            model?.async(this, apiService.updateRating(param), object : ICallbackResponse<Any> {
                override fun onSuccess(response: Any?) {
                    view.onSuccessRating()
                }

                override fun onFail(error: String?) {
                }
            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getTaskDetail(taskId: Int?, isShowLoading: Boolean) {
        try {
            // Recorded before the request so later mention lookups use this id even if the load
            // fails. A null id is requested as 0.
            taskID = taskId
            model?.async(
                this@TaskDetailPresenter,
                apiService.getTaskDetail(taskId ?: 0),
                TaskDetailCallback(isShowLoading, this@TaskDetailPresenter)
            )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
