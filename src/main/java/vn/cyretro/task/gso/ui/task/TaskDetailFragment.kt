/*
 * Task detail screen. It loads one task by the id in its arguments and shows its fields, child
 * tasks, attachments, and either its comments or its full activity log. initView registers with
 * EventBus, builds every adapter, wires the clicks and asks the presenter for the detail.
 * onSuccessDetailTask stores taskDetail, binds it and loads the active tab. Each user action
 * returns early while taskDetail is null, and most also check a PermissionBusiness rule before
 * they call the presenter or open another screen. Many success callbacks and EventBus events
 * reload the detail with getTaskDetail(false). The comment box keeps edit, reply and mention state
 * in fields that a TextWatcher keeps in line with the text.
 */
package vn.cyretro.task.gso.ui.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import java.io.File
import kotlinx.android.synthetic.main.fragment_task_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import vn.cyretro.task.R
import vn.cyretro.task.gso.adapter.TaskDetailFileAdapter
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.business.PermissionBusiness
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.business.UIBusiness
import vn.cyretro.task.gso.customview.bottomsheet.EFileAttach
import vn.cyretro.task.gso.customview.bottomsheet.EMoreTask
import vn.cyretro.task.gso.customview.bottomsheet.FileAttachBottomSheet
import vn.cyretro.task.gso.customview.bottomsheet.MoreTaskDetailBottomSheet
import vn.cyretro.task.gso.customview.bottomsheet.OnDismissListener
import vn.cyretro.task.gso.customview.bottomsheet.WorkProgressBottomSheet
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.customview.chooseimages.ChooseImageDialogFragment
import vn.cyretro.task.gso.customview.dialog.AssignerDialog
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.customview.dialog.DialogCommentAction
import vn.cyretro.task.gso.customview.dialog.DialogMessage
import vn.cyretro.task.gso.customview.dialog.EPriority
import vn.cyretro.task.gso.customview.dialog.HistoryApprovalDialog
import vn.cyretro.task.gso.customview.dialog.PriorityDialog
import vn.cyretro.task.gso.customview.dialog.ReasonApprovalDialog
import vn.cyretro.task.gso.customview.dialog.RemindTaskDialog
import vn.cyretro.task.gso.entity.MoreModel
import vn.cyretro.task.gso.entity.ObjectPopup
import vn.cyretro.task.gso.entity.comment.CustomParamComment
import vn.cyretro.task.gso.entity.comment.ParamGetComment
import vn.cyretro.task.gso.entity.comment.ParamGetLog
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.ERemindType
import vn.cyretro.task.gso.entity.task.ReasonApprovalEntity
import vn.cyretro.task.gso.entity.task.TagUser
import vn.cyretro.task.gso.entity.task.TaskApprovalEntity
import vn.cyretro.task.gso.entity.task.TaskBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.TaskModel
import vn.cyretro.task.gso.entity.task.param.AssignerParam
import vn.cyretro.task.gso.entity.task.param.FieldNameAndValue
import vn.cyretro.task.gso.entity.task.param.ReasonApprovalParam
import vn.cyretro.task.gso.entity.task.param.SaveTaskApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateApprovalParam
import vn.cyretro.task.gso.entity.task.param.UpdateCombinationsParam
import vn.cyretro.task.gso.entity.task.param.UpdateFieldParams
import vn.cyretro.task.gso.entity.task.param.UpdateRatingBarParam
import vn.cyretro.task.gso.enums.CommentActionEnum
import vn.cyretro.task.gso.enums.ETaskApproval
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.enums.TaskStatusCode
import vn.cyretro.task.gso.events.EventReloadTask
import vn.cyretro.task.gso.events.EventRemoveFile
import vn.cyretro.task.gso.events.ForwardTaskEvent
import vn.cyretro.task.gso.events.OnCloneTaskEvent
import vn.cyretro.task.gso.events.OnReloadEvent
import vn.cyretro.task.gso.events.UpdateDescriptionEvent
import vn.cyretro.task.gso.events.UpdateTaskNameEvent
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.ui.adddescriptions.AddDescriptionFragment
import vn.cyretro.task.gso.ui.childtaskproportion.ChildTaskProportionFragment
import vn.cyretro.task.gso.ui.clonetask.CloneTaskFragment
import vn.cyretro.task.gso.ui.edittaskname.EditTaskNameFragment
import vn.cyretro.task.gso.ui.forwardtask.ForwardTaskFragment
import vn.cyretro.task.gso.ui.task.adapter.TaskDetailActivityAdapter
import vn.cyretro.task.gso.ui.task.attach.FileAttachFragment
import vn.cyretro.task.gso.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils
import vn.cyretro.task.gso.viewholder.EmployeeViewHolder
import vn.cyretro.task.gso.viewholder.task.CoordinatorViewHolder
import vn.cyretro.task.gso.enums.TaskStatusEnum as ETaskStatus

/**
 * Màn hình chi tiết công việc: thông tin, công việc con, file đính kèm, bình luận và hoạt động
 */
class TaskDetailFragment : BaseFragment<ITaskDetailContact.ITaskDetailPresenter>(),
    ITaskDetailContact.ITaskDetailView {

    /**
     * Read from the arguments in initView; it is null when the key is missing or holds no Int, and
     * it is passed to the presenter unchecked.
     */
    private var taskId: Int? = null
    /**
     * Null until the first successful load. Every click handler that needs the task returns
     * without doing anything while it is null.
     */
    private var taskDetail: TaskDetailEntity? = null
    /**
     * Read from the cache on every access, so it always reflects the user cached at that moment.
     */
    private val user: User
        get() = GovCommon.getCacheUser()

    /**
     * Set in initRvSubTask, which initView calls before anything uses it.
     */
    lateinit var subTaskAdapter: TaskDetailChildTaskAdapter
    lateinit var fileAdapter: TaskDetailFileAdapter
    /**
     * Holds the files shown under the comment box, which are only present while an existing
     * comment is being edited.
     */
    private lateinit var commentFileAdapter: TaskDetailFileAdapter
    private lateinit var activityAdapter: TaskDetailActivityAdapter
    /**
     * Bound to coordinatorItems itself, so bindTask refills that list in place and then notifies
     * the adapter.
     */
    private val coordinatorAdapter = MultiTypeAdapter()
    private val coordinatorItems = arrayListOf<EmployeeEntity>()
    /**
     * Suggestions for the '@' search. getMentionUsersDone fills mentionItems, the same list this
     * adapter is bound to.
     */
    private val mentionAdapter = MultiTypeAdapter()
    private val mentionItems = arrayListOf<EmployeeEntity>()

    /**
     * Đang sửa bình luận mCommentEntity
     */
    var isEditComment = false
    /**
     * Public, so outside callers can set it together with isEditComment. sendComment does nothing
     * while isEditComment is true and this is null.
     */
    var mCommentEntity: TaskActivityLogEntity? = null

    /**
     * Bình luận đang được trả lời
     */
    private var mReplyEntity: TaskActivityLogEntity? = null

    /**
     * Người được nhắc tới trong ô bình luận (vị trí, độ dài trong nội dung)
     */
    var listMentionTemp = arrayListOf<EmployeeEntity>()

    /**
     * Vị trí ký tự '@' đang gõ, -1 khi không tìm người nhắc tới
     */
    private var mentionStart = -1
    /**
     * The temporary file the camera writes to. It is kept so that onActivityResult can pass it to
     * readPickedFile.
     */
    private var imageFile: File? = null

    /**
     * Chỉ màn hình đã mở nhân bản mới mở công việc được nhân bản
     */
    private var isWaitingClone = false

    companion object {
        private const val KEY_TASK_ID = "KEY_TASK_ID"
        /**
         * One page of this size is requested for both the comment list and the activity log; no
         * later page is requested.
         */
        private const val PAGE_SIZE = 100

        /**
         * The id may be null; bundleOf stores the null and initView then reads back a null taskId.
         */
        fun newBundle(taskID: Int?): Bundle = bundleOf(KEY_TASK_ID to taskID)
    }

    override fun getLayoutId(): Int = R.layout.fragment_task_detail

    override fun getPresenter(): ITaskDetailContact.ITaskDetailPresenter =
        TaskDetailPresenter(this, compositeDisposable)

    override fun initView(view: View) {
        try {
            // The isRegistered check avoids registering twice, because EventBus throws when a
            // subscriber registers a second time.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this)
            }
            taskId = arguments?.get(KEY_TASK_ID) as? Int
            // Every adapter is created before clearCommentInput and showActivityTab run, because
            // both use the comment-file and activity adapters.
            initRvFile()
            initRvSubTask()
            initRvCoordinator()
            initRvCommentLog()
            initListViewMention()
            initEvents()
            // gắn bộ tìm người nhắc tới vào ô bình luận
            clearCommentInput()
            // taskDetail is still null here, so this only sets up the comment tab. Its data loads
            // from onSuccessDetailTask.
            showActivityTab(false)
            // Only this first load shows the loading indicator; every reload after it passes
            // false.
            getTaskDetail(true)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onResume() {
        super.onResume()
        // Returning to this screen ends the wait for a clone. An OnCloneTaskEvent opens the clone
        // only if it arrives while the clone screen is on top.
        isWaitingClone = false
    }

    fun getTaskDetail(isShowLoading: Boolean) {
        mPresenter.getTaskDetail(taskId, isShowLoading)
    }

    /**
     * Gán sự kiện click, bắt lỗi chung cho mọi thao tác
     */
    private fun setClick(view: View, action: () -> Unit) {
        // Each click first goes through GovCommon.disableView. Any exception from the action is
        // sent to GovCommon.handleException, so one failing action does not crash the screen.
        view.setOnClickListener {
            GovCommon.disableView(it)
            try {
                action()
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    private fun initEvents() {
        setClick(ivBack) { onBackPressed() }
        setClick(ivMore) { processMore() }
        setClick(tvParentTask) { openTaskDetail(taskDetail?.parentID) }
        setClick(tvTaskName) { editTaskName() }
        setClick(ivStatus) { doneTask() }
        setClick(tvSendTask) { sendTask() }
        setClick(lnExecutor) { selectExecutor() }
        setClick(lnAssigner) { selectAssigner() }
        setClick(lnCoordinator) { selectCoordinator() }
        setClick(lnDueDate) { selectDueDate() }
        setClick(lnPriority) { selectPriority() }
        setClick(lnProgress) { taskDetail?.let { processTaskBottomSheet(it) } }
        setClick(lnDescription) { editDescription() }
        setClick(tvAddFile) { processAttachFile() }
        setClick(tvAddSubTask) { addSubTask() }
        setClick(tvSendApproval) { sendApproval() }
        setClick(tvApprove) { showDialogApproval(true) }
        setClick(tvDecline) { showDialogApproval(false) }
        setClick(tvRevokeApproval) { revokeApproval() }
        setClick(tvHistoryApproval) { showHistoryApproval() }
        setClick(tvTabComment) { showActivityTab(false) }
        setClick(tvTabActivity) { showActivityTab(true) }
        setClick(ivSend) { sendComment() }
        setClick(ivCloseReply) { clearCommentInput() }
        // The fromUser check ignores rating changes made in code, such as in bindTask or the
        // revert in updateRating, so only a user's touch sends an update.
        rbRating.setOnRatingBarChangeListener { _, rating, fromUser ->
            if (fromUser) updateRating(rating.toInt())
        }
    }

    // region Hiển thị công việc

    private fun bindTask(task: TaskDetailEntity) {
        // Called after every successful load, and it rewrites every field, so a reload always
        // replaces local edits with the server's values.
        tvParentTask.visibility = if (task.parentID == null) View.GONE else View.VISIBLE
        tvParentTask.text = task.parentName
        tvTaskName.text = task.taskName
        tvStatus.setText(ETaskStatus.enumOf(task.status).text)
        // A done task (Complete or CompletionLate) shows the green check, and tapping the icon
        // then does nothing (see doneTask).
        ivStatus.setImageResource(if (isDone(task)) R.drawable.ic_done_green else R.drawable.progress_status)
        // The send button appears only for Draft tasks.
        tvSendTask.visibility = if (task.status == TaskStatusCode.Draft.code) View.VISIBLE else View.GONE
        bindExecutor(task)
        tvAssignerName.text = task.assignerName
        coordinatorItems.clear()
        // The list is cleared and refilled instead of replaced, because coordinatorAdapter holds a
        // reference to this same list.
        task.getCombination()?.let { coordinatorItems.addAll(it) }
        coordinatorAdapter.notifyDataSetChanged()
        setupDueDateForTask(task)
        tvPriority.setText(
            when (task.priority) {
                EPriority.HIGH.value -> R.string.high
                EPriority.LOW.value -> R.string.low
                else -> R.string.normal
            }
        )
        // A null progress shows as 0 on both the bar and the label ("0%").
        pbProgress.progress = task.process ?: 0
        tvProgress.text = "${task.process ?: 0}%"
        // The rating bar appears only on done tasks and starts from the saved stars; null stars
        // show as 0.
        rbRating.visibility = if (isDone(task)) View.VISIBLE else View.GONE
        rbRating.rating = (task.ratingStar ?: 0).toFloat()
        bindApproval(task)
        // The description is HTML. A null value shows as empty text.
        tvDescription.text = HtmlCompat.fromHtml(task.getDescriptionHtml() ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        fileAdapter.setItems(task.getAttachFiles() ?: arrayListOf())
        subTaskAdapter.setItems(task.listTaskChild ?: arrayListOf())
    }

    private fun isDone(task: TaskDetailEntity): Boolean {
        return task.status == TaskStatusCode.Complete.code || task.status == TaskStatusCode.CompletionLate.code
    }

    /**
     * With no executor id the placeholder icon is shown. Otherwise the avatar is reset, given a
     * text avatar from the name and then loaded by id.
     */
    private fun bindExecutor(task: TaskDetailEntity) {
        if (task.executorID == null) {
            avExecutor.setImageResource(R.drawable.ic_select_implementer)
        } else {
            avExecutor.resetState()
                .setTextAvatar(task.executorName, ContextCompat.getColor(mActivity, R.color.textGray))
                .setAvatarFromId(task.executorID)
        }
        tvExecutorName.text = task.executorName
        // Joins the position and the unit name with " - ", skipping null or empty parts: ("Dev",
        // "HR") gives "Dev - HR", ("Dev", null) gives "Dev", and two empty parts give "".
        tvExecutorPosition.text = listOf(task.executorPosition, task.executorOrganizationUnitName)
            .filterNot { it.isNullOrEmpty() }.joinToString(" - ")
    }

    /**
     * Nút phê duyệt theo trạng thái phê duyệt; quyền được kiểm tra khi bấm
     */
    private fun bindApproval(task: TaskDetailEntity) {
        // A null approval status counts as NONE. Send-approval shows only when the status is
        // neither WAITING nor APPROVED and the task is not a Draft, so a REJECT status on a sent
        // task shows it again. Approve, decline and revoke all show only while the status is
        // WAITING.
        val approval = task.ApprovalStatus ?: ETaskApproval.NONE.value
        val isWaiting = approval == ETaskApproval.WAITING.value
        tvSendApproval.visibility =
            if (!isWaiting && approval != ETaskApproval.APPROVED.value && task.status != TaskStatusCode.Draft.code) View.VISIBLE else View.GONE
        tvApprove.visibility = if (isWaiting) View.VISIBLE else View.GONE
        tvDecline.visibility = if (isWaiting) View.VISIBLE else View.GONE
        tvRevokeApproval.visibility = if (isWaiting) View.VISIBLE else View.GONE
    }

    /**
     * Hiển thị thời hạn của công việc
     */
    fun setupDueDateForTask(task: TaskDetailEntity?) {
        try {
            if (task == null) return
            // The start-date row is hidden when the task has no startDate; TaskBusiness fills and
            // colors the date texts and the due-date icon.
            lnFromDate.visibility = if (task.startDate == null) View.GONE else View.VISIBLE
            TaskBusiness.setTextTimeColor(mActivity, tvFromDate, tvToDate, task, true, ivDueDate)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRvCoordinator() {
        rvCoordinator.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        // Tapping any coordinator avatar opens the same selector as the coordinator row.
        coordinatorAdapter.register(EmployeeEntity::class.java, CoordinatorViewHolder(mActivity) { selectCoordinator() })
        coordinatorAdapter.items = coordinatorItems
        rvCoordinator.adapter = coordinatorAdapter
    }

    // endregion

    // region Thao tác trên công việc

    private fun openScreen(bundle: Bundle, fragment: Class<out Fragment>) {
        // Every screen here opens in a new AloneFragmentActivity that hosts the given fragment
        // with the bundle.
        AloneFragmentActivity.with(this).parameters(bundle).start(fragment)
    }

    private fun openTaskDetail(id: Int?) {
        // A null id does nothing. This covers a task without a parent and a child row not yet
        // saved, which has no taskID.
        if (id != null) openScreen(newBundle(id), TaskDetailFragment::class.java)
    }

    private fun editTaskName() {
        val task = taskDetail ?: return
        if (PermissionBusiness.hasEditTaskName(task)) {
            openScreen(EditTaskNameFragment.newBundle(task.taskID, task.taskName), EditTaskNameFragment::class.java)
        }
    }

    private fun editDescription() {
        val task = taskDetail ?: return
        if (PermissionBusiness.hasEditDescription(task)) {
            openScreen(AddDescriptionFragment.newBundle(task.taskID, task.description), AddDescriptionFragment::class.java)
        }
    }

    private fun doneTask() {
        val task = taskDetail ?: return
        // Asks to complete the task only when it is not already done and the user may process it.
        if (!isDone(task) && PermissionBusiness.hasProcessTask(task)) mPresenter.doneTask()
    }

    private fun sendTask() {
        val task = taskDetail ?: return
        if (PermissionBusiness.hasSendTask(task)) mPresenter.sendTask(task, false)
    }

    /**
     * Has no permission check of its own. The chosen employee is written to task.executor and only
     * the executor row is rebound.
     */
    private fun selectExecutor() {
        val task = taskDetail ?: return
        UIBusiness.selectImplementer(task.executor, task, childFragmentManager) { employee ->
            task.executor = employee
            bindExecutor(task)
        }
    }

    private fun selectAssigner() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasAssigner(task)) return
        // The chosen person goes both into the request and to onSuccessAssigner, which copies it
        // onto taskDetail.
        AssignerDialog.newInstance(task.assignerID) { person ->
            mPresenter.updateAssigner(AssignerParam(task.taskID, person.createUserID), person)
        }.show(childFragmentManager)
    }

    /**
     * Chọn người phối hợp: người mới thêm (Insert), người bị bỏ (Delete)
     */
    private fun selectCoordinator() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasCombination(task)) return
        // The dialog gets a new list with the same items, so adding or removing items in the
        // dialog does not change old itself.
        val old = task.getCombination() ?: arrayListOf()
        val dialog = ChooseEmployeeDialog(true, ArrayList(old)) { list ->
            val combinations = ArrayList<EmployeeEntity>()
            list.forEach { employee ->
                employee.taskID = task.taskID
                // Builds the change set by userID. With old {A, B} and chosen {B, C}: B gets None,
                // C gets Insert, and A (below) gets Delete.
                employee.state = if (old.any { it.userID == employee.userID }) ModelSateEnum.None.code else ModelSateEnum.Insert.code
                combinations.add(employee)
            }
            // The removed coordinators are the entries of old with no match in the chosen list.
            // The entries in old are marked Delete directly, not copies of them.
            old.filter { employee -> list.none { it.userID == employee.userID } }.forEach {
                it.taskID = task.taskID
                it.state = ModelSateEnum.Delete.code
                combinations.add(it)
            }
            // On success, onSuccessCombination reloads the detail, which rebuilds coordinatorItems
            // from the server.
            mPresenter.updateCombination(UpdateCombinationsParam(combinations))
        }
        dialog.taskDetailEntity = task
        dialog.show(childFragmentManager)
    }

    private fun selectDueDate() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasDueDate(task)) return
        // The dialog starts at the task's timeRange, or at an empty range when the task has none.
        // TaskDateRangeCallback receives the result.
        FormDateDialog()
            .setCurrentTimeSelected(task.timeRange ?: RangeDateTimeEntity())
            .setConsumer(TaskDateRangeCallback(task, this))
            .show(childFragmentManager)
    }

    private fun selectPriority() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasPriority(task)) return
        // Sends only the chosen priority code, as the last argument; the other field values stay
        // null.
        PriorityDialog.newInstance(ObjectPopup(code = task.priority)) { item ->
            updateField(task.taskID, FieldNameAndValue(null, null, null, item.code))
        }.show(childFragmentManager)
    }

    /**
     * Cập nhật tiến độ công việc (hoặc công việc con)
     */
    private fun processTaskBottomSheet(task: TaskDetailEntity) {
        // Used both for this task and for child tasks (CHANGE_STATUS), so the progress is saved
        // against whichever task was passed in. The keyboard is hidden when the sheet closes.
        if (!PermissionBusiness.hasProcessTask(task)) return
        val sheet = WorkProgressBottomSheet()
            .setCurrentProcess(task.process)
            .setConsumer { process -> updateField(task.taskID, FieldNameAndValue(process)) }
        sheet.onDismiss = object : OnDismissListener {
            override fun onDismiss() {
                KeyboardUtils.hideSoftKeyboard(mActivity)
            }
        }
        sheet.show(childFragmentManager, WorkProgressBottomSheet::class.java.simpleName)
    }

    private fun updateField(taskID: Int?, field: FieldNameAndValue) {
        // A generic single-field update on the "Task" table, keyed by the "TaskID" column;
        // UpdateFieldCallback handles the reply.
        ServiceBusiness.updateField(
            UpdateFieldParams("Task", "TaskID", taskID, field),
            UpdateFieldCallback(this)
        )
    }

    private fun updateRating(rating: Int) {
        val task = taskDetail ?: return
        // Rating uses the approve/decline permission. Without it the bar is set back to the saved
        // stars; that set is not fromUser, so it does not loop back here.
        if (PermissionBusiness.hasAcceptAndCancelApproval(task)) {
            mPresenter.updateRating(UpdateRatingBarParam(task.taskID, rating))
        } else {
            rbRating.rating = (task.ratingStar ?: 0).toFloat()
        }
    }

    private fun sendApproval() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasSendApproval(task)) return
        // Creates a new approval request with status WAITING, sent by the current user, and passes
        // along the task's assigner id and name.
        mPresenter.saveTaskApproval(
            SaveTaskApprovalParam(
                user.userID, user.fullName, task.taskID, ETaskApproval.WAITING.value,
                ModelSateEnum.Insert.code, task.assignerID, task.assignerName
            )
        )
    }

    private fun showDialogApproval(isApproval: Boolean) {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasAcceptAndCancelApproval(task)) return
        // Approve and decline share one dialog; the flag picks APPROVED or REJECT, and the reason
        // and level come back from the dialog.
        ReasonApprovalDialog.newInstance(task.taskID, isApproval) { reason, level ->
            val status = if (isApproval) ETaskApproval.APPROVED.value else ETaskApproval.REJECT.value
            mPresenter.updateApprovalTask(UpdateApprovalParam(task.taskID, status, reason, level))
        }.show(childFragmentManager)
    }

    private fun revokeApproval() {
        val task = taskDetail ?: return
        if (PermissionBusiness.hasUndoApproval(task)) mPresenter.revokeApprovalTask(task.taskID)
    }

    private fun showHistoryApproval() {
        val task = taskDetail ?: return
        if (PermissionBusiness.hasWatchReason(task)) mPresenter.reasonApproval(ReasonApprovalParam(task.taskID))
    }

    /**
     * Menu thêm: chuyển tiếp, nhắc việc, nhân bản, tỷ trọng công việc con, xóa
     */
    private fun processMore() {
        val task = taskDetail ?: return
        // The task counts as having children when taskChildCount is above zero or the loaded child
        // list is not empty. For example, a null count with two loaded children is true.
        val hasChildTask = (task.taskChildCount ?: 0) > 0 || !task.listTaskChild.isNullOrEmpty()
        MoreTaskDetailBottomSheet(
            task, hasChildTask,
            { item -> selectMore(task, item) },
            { _, checked -> changeReminder(task, checked) }
        ).show(childFragmentManager, MoreTaskDetailBottomSheet::class.java.simpleName)
    }

    private fun selectMore(task: TaskDetailEntity, item: MoreModel) {
        when (item.id) {
            EMoreTask.FORWARD.value -> openScreen(ForwardTaskFragment.newBundle(task), ForwardTaskFragment::class.java)
            EMoreTask.CLONE.value -> {
                // The flag is set before the clone screen opens, so onCloneTask can tell that this
                // screen asked for the clone.
                isWaitingClone = true
                openScreen(CloneTaskFragment.newBundle(task), CloneTaskFragment::class.java)
            }
            EMoreTask.PROPORTION.value -> openScreen(
                ChildTaskProportionFragment.newBundle(task.taskID), ChildTaskProportionFragment::class.java
            )
            EMoreTask.REMINDER.value -> showRemindDialog(task)
            // Delete needs permission and a confirm dialog. On success, onSuccessDeleteTask posts
            // a reload event and closes this screen.
            EMoreTask.DELETE.value -> if (PermissionBusiness.hasDeleteTask(task)) {
                val dialog = DialogMessage.newInstance(getString(R.string.delete), task.taskName)
                dialog.onClickAccept = DeleteTaskAcceptListener(this)
                dialog.show(childFragmentManager)
            }
        }
    }

    /**
     * Bật nhắc việc thì chọn thời gian nhắc, tắt thì lưu không nhắc
     */
    private fun changeReminder(task: TaskDetailEntity, checked: Boolean) {
        // Switching on opens the time picker. Switching off saves a copy with type NONE and both
        // times set to 0. With no reminder on the task, null is sent.
        if (checked) {
            showRemindDialog(task)
        } else {
            mPresenter.setTaskReminder(
                task.remindTask?.copy(reminderType = ERemindType.NONE.code, reminderDeadline = 0, reminderStartTime = 0)
            )
        }
    }

    private fun showRemindDialog(task: TaskDetailEntity) {
        // The dialog edits a copy, so task.remindTask changes only after a reload. The start-time
        // option is enabled only when the task has a startDate.
        val dialog = RemindTaskDialog()
            .setRemind(task.remindTask?.copy())
            .setEnableStartOption(task.startDate != null)
            .setConsumerRemind { remind -> mPresenter.setTaskReminder(remind) }
        dialog.taskDetailEntity = task
        dialog.show(childFragmentManager)
    }

    // endregion

    // region Công việc con

    private fun initRvSubTask() {
        rvSubTask.layoutManager = LinearLayoutManager(mActivity)
        // The adapter's third callback argument is not used here.
        subTaskAdapter = TaskDetailChildTaskAdapter(mActivity, arrayListOf()) { child, action, _ ->
            processSubTask(child, action)
        }
        rvSubTask.adapter = subTaskAdapter
    }

    private fun processSubTask(child: TaskDetailEntity?, action: SubTaskActionEnum) {
        try {
            // A null child row is ignored.
            val task = child ?: return
            when (action) {
                SubTaskActionEnum.CLICK_ITEM -> openTaskDetail(task.taskID)
                // tạo công việc con một lần khi nhập xong tên
                SubTaskActionEnum.ACTION_LOST_FOCUS -> if (task.taskID == null && task.state == null) mPresenter.createTask(task)
                // Pressing done on the keyboard or deleting a row only hides the keyboard here.
                SubTaskActionEnum.ACTION_IME_DONE, SubTaskActionEnum.DELETE_TASK -> KeyboardUtils.hideSoftKeyboard(mActivity)
                SubTaskActionEnum.CHOOSE_DUE_DATE -> UIBusiness.selectDueDate(task, childFragmentManager, SubTaskDateCallback(task, this))
                SubTaskActionEnum.CHOOSE_IMPLEMENTER -> UIBusiness.selectImplementer(
                    task.executor, task, childFragmentManager, ExecutorSelectedCallback(task, this)
                )
                SubTaskActionEnum.CHANGE_STATUS -> processTaskBottomSheet(task)
                // Sends a child task with the child flag set. onSuccessSendTask then reloads the
                // parent's detail.
                SubTaskActionEnum.SEND_TASK -> if (PermissionBusiness.hasSendTask(task)) mPresenter.sendTask(task, true)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun addSubTask() {
        val task = taskDetail ?: return
        if (!PermissionBusiness.hasCreateChildTask(task)) return
        // A blank child is only added to the adapter. It is saved later from ACTION_LOST_FOCUS,
        // while it still has no taskID and no state.
        val newTask = TaskDetailEntity()
        subTaskAdapter.addItem(newTask)
        // The keyboard request is posted 200 ms later on the main looper, after the row has been
        // added to the adapter.
        Handler(Looper.getMainLooper()).postDelayed(ShowKeyboardAction(newTask), 200L)
    }

    // endregion

    // region File đính kèm

    private fun initRvFile() {
        // Two horizontal file lists share one adapter class. The task's files are deleted on the
        // server; the comment's files are only marked for removal.
        rvFile.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        fileAdapter = TaskDetailFileAdapter(mActivity, arrayListOf(), true, { model, isDelete ->
            if (isDelete) deleteFile(model) else viewFile(fileAdapter.items, model)
        })
        rvFile.adapter = fileAdapter

        rvCommentFile.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        commentFileAdapter = TaskDetailFileAdapter(mActivity, arrayListOf(), true, { model, isDelete ->
            if (isDelete) removeCommentFile(model) else viewFile(commentFileAdapter.items, model)
        })
        rvCommentFile.adapter = commentFileAdapter
    }

    private fun viewFile(files: ArrayList<FileModel>?, model: FileModel?) {
        // Finds the tapped file by equality. If the list is null or the file is not found, nothing
        // opens. The viewer gets the whole list, the index and the task as JSON.
        val index = files?.indexOf(model) ?: -1
        if (index >= 0) {
            ViewImageFullActivity.start(mActivity, files, index, GovCommon.convertObjectToJson(taskDetail ?: TaskDetailEntity()))
        }
    }

    private fun deleteFile(model: FileModel?) {
        if (model == null) return
        // Deletes through TaskModel directly instead of the presenter. FileDeleteCallback gets the
        // model to act on once the call ends.
        TaskModel(ServiceRetrofit.newInstance()).deleteFile(this, model, FileDeleteCallback(this, model))
    }

    /**
     * Bỏ file đã xóa trên server khỏi các bình luận đang hiển thị
     */
    fun findFileInCommentToRemoveLocal(model: FileModel) {
        // Looks at every root comment and its replies and removes the attachments whose fileId
        // matches. Deleting file 5 removes it from a root and from any reply that lists it.
        activityAdapter.items?.forEach { comment ->
            (listOf(comment) + comment.listParentComment).forEach { log ->
                log.attachFiles?.removeAll { it.fileId == model.fileId }
            }
        }
        activityAdapter.notifyDataSetChanged()
    }

    /**
     * Đính kèm: chọn tài liệu, chụp ảnh hoặc chọn ảnh
     */
    private fun processAttachFile() {
        val task = taskDetail ?: return
        FileAttachBottomSheet(task) { item -> attachFile(item) }
            .show(childFragmentManager, FileAttachBottomSheet::class.java.simpleName)
    }

    private fun attachFile(item: MoreModel) {
        when (item.id) {
            // The document chooser and the camera return through onActivityResult. The gallery
            // returns through its own consumer, which drops null entries first.
            EFileAttach.ATTACH.value -> GovCommon.showChooseFile(this)
            EFileAttach.CAMERA.value -> {
                // A new temp file is created for each photo and kept in imageFile until the result
                // arrives.
                imageFile = GovCommon.createTmpFile()
                GovCommon.startCamera(this, imageFile)
            }
            EFileAttach.GALLERY.value -> ChooseImageDialogFragment.newInstance(arrayListOf())
                .setDoneConsumer { images -> ChooseImageDoneCallback(this).invoke(images.filterNotNullTo(ArrayList())) }
                .show(childFragmentManager, ChooseImageDialogFragment::class.java.simpleName)
        }
    }

    /**
     * Đã chọn file: mở màn hình tải file lên công việc
     */
    fun onChooseImageDone(files: ArrayList<FileModel>) {
        try {
            val task = taskDetail ?: return
            // An empty selection is ignored. If the host is not an AloneFragmentActivity, the safe
            // cast gives null and nothing opens.
            if (files.isEmpty()) return
            (mActivity as? AloneFragmentActivity)?.addFragment(
                FileAttachFragment.newInstance(task, ArrayList<FileModel?>(files), false)
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            // Cancelled results are ignored. readPickedFile uses the request code, and imageFile
            // for the camera, to build one file; a null result adds nothing.
            if (resultCode != Activity.RESULT_OK) return
            FileAttachFragment.readPickedFile(this, requestCode, data, imageFile)?.let { onChooseImageDone(arrayListOf(it)) }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // endregion

    // region Bình luận và hoạt động

    private fun initRvCommentLog() {
        rvActivity.layoutManager = LinearLayoutManager(mActivity)
        // A tapped entry opens the comment actions. The adapter gets an empty task entity until
        // onSuccessDetailTask sets the real one.
        activityAdapter = TaskDetailActivityAdapter(mActivity, arrayListOf()) { entity -> showCommentAction(entity) }
        activityAdapter.taskDetailEntity = TaskDetailEntity()
        activityAdapter.onClickReplyComment = object : TaskDetailActivityAdapter.OnClickReplyComment {
            override fun onClickReplyComment(data: TaskActivityLogEntity) {
                CommentActionCallback(this@TaskDetailFragment, data).invoke(CommentActionEnum.REPLY)
            }

            // lịch sử bình luận nằm trong tab hoạt động
            override fun onClickViewHistoryComment(data: TaskActivityLogEntity) {
                // A comment's history is shown in the activity tab, so this just switches tabs,
                // which also reloads that tab.
                showActivityTab(true)
            }
        }
        rvActivity.adapter = activityAdapter
    }

    private fun showCommentAction(entity: TaskActivityLogEntity) {
        val task = taskDetail ?: return
        // Actions exist only in the comment tab. The first flag is true when the user is the owner
        // or the assigner, and the second when the user wrote the comment.
        if (activityAdapter.isShowAllActivity) return
        DialogCommentAction(
            user.userID == task.ownerID || user.userID == task.assignerID,
            user.userID == entity.userID
        ).setConsumer(CommentActionCallback(this, entity))
            .show(childFragmentManager)
    }

    /**
     * Tab bình luận (có ô nhập) hoặc tab toàn bộ hoạt động
     */
    private fun showActivityTab(isShowAllActivity: Boolean) {
        // The comment input is hidden on the activity tab. Data reloads only when a task is
        // already loaded; otherwise onSuccessDetailTask loads it.
        activityAdapter.isShowAllActivity = isShowAllActivity
        tvTabComment.isSelected = !isShowAllActivity
        tvTabActivity.isSelected = isShowAllActivity
        rlComment.visibility = if (isShowAllActivity) View.GONE else View.VISIBLE
        if (taskDetail != null) loadActivity()
    }

    private fun loadActivity() {
        pbActivity.visibility = View.VISIBLE
        // Shows the spinner and asks for one tab's data. The activity log comes back in
        // getLogTaskSuccess and comments come back in getLogSuccess, and each drops results if the
        // tab has changed meanwhile.
        if (activityAdapter.isShowAllActivity) {
            mPresenter.getTaskLogByTaskID(ParamGetLog(Pagesize = PAGE_SIZE, taskID = taskId))
        } else {
            mPresenter.getTaskComment(
                ParamGetComment(pageSize = PAGE_SIZE, customParam = CustomParamComment(taskID = taskId), taskID = taskId)
            )
        }
    }

    /**
     * Gom trả lời vào bình luận gốc, trả lời xếp theo thời gian
     */
    private fun groupComments(data: ArrayList<TaskActivityLogEntity>): ArrayList<TaskActivityLogEntity> {
        // A root is an entry whose parentCommentID is null or 0. Each root gets its direct
        // replies, sorted by commentTime. Example: roots {1}; replies 2 (parent 1, time 5) and 3
        // (parent 1, time 3) become 1 → [3, 2]. A reply whose parent is not a root is dropped.
        val roots = data.filter { (it.parentCommentID ?: 0) == 0 }.toCollection(ArrayList())
        roots.forEach { root ->
            root.listParentComment.addAll(
                data.filter { it.parentCommentID != null && it.parentCommentID == root.taskCommentID }
                    .sortedBy { it.commentTime }
            )
        }
        return roots
    }

    /**
     * Public, so outside callers can use it. A reply stores the target, empties the comment files
     * and shows the author's name. An edit shows the comment's text as plain text.
     */
    fun setViewComment(entity: TaskActivityLogEntity, isReply: Boolean) {
        mReplyEntity = if (isReply) entity else null
        if (isReply) showCommentFiles(arrayListOf())
        lnReplyInfo.visibility = View.VISIBLE
        tvReplyInfo.text = if (isReply) entity.fullName
        else HtmlCompat.fromHtml(entity.commentContent ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }

    /**
     * Khi sửa bình luận: hiện file đính kèm còn lại để có thể bỏ bớt
     */
    fun checkAttachComment(entity: TaskActivityLogEntity) {
        // Files already marked Delete are left out, so the box shows only the files the edited
        // comment still keeps.
        showCommentFiles(
            entity.attachFiles?.filterNot { it.saveFileObject?.state == ModelSateEnum.Delete.code }
                ?.toCollection(ArrayList()) ?: arrayListOf()
        )
    }

    private fun showCommentFiles(files: ArrayList<FileModel>) {
        commentFileAdapter.setItems(files)
        rvCommentFile.visibility = if (files.isEmpty()) View.GONE else View.VISIBLE
    }

    private fun removeCommentFile(model: FileModel?) {
        if (model == null) return
        // The file is marked Delete on its shared saveFileObject before it leaves the list, so the
        // comment's attachFiles still carries it with that state when sendComment serializes it.
        model.saveFileObject?.state = ModelSateEnum.Delete.code
        commentFileAdapter.removeItem(model)
        if (commentFileAdapter.itemCount == 0) rvCommentFile.visibility = View.GONE
    }

    fun copyCommentContent(entity: TaskActivityLogEntity) {
        // Copies the comment as plain text with its HTML tags removed.
        GovCommon.copyToClipboard(
            mActivity, HtmlCompat.fromHtml(entity.commentContent ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
        )
        showToastError(getString(R.string.copy_success))
    }

    fun deleteComment(entity: TaskActivityLogEntity) {
        mPresenter.deleteComment(entity)
    }

    /**
     * Gửi bình luận mới, trả lời, hoặc lưu bình luận đang sửa
     */
    private fun sendComment() {
        val task = taskDetail ?: return
        val text = edComment.text?.toString() ?: ""
        // Blank or whitespace-only text is never sent.
        if (text.isBlank()) return
        val comment = if (isEditComment) {
            // Editing reuses the stored comment. If none is stored, nothing is sent.
            mCommentEntity ?: return
        } else {
            // A reply is always filed under a root. Replying to root 3 gives parent 3, and
            // replying to comment 7 whose parent is 3 also gives 3. No reply target gives null.
            TaskActivityLogEntity(
                taskID = task.taskID, userID = user.userID, fullName = user.fullName,
                parentCommentID = mReplyEntity?.let { reply ->
                    if ((reply.parentCommentID ?: 0) != 0) reply.parentCommentID else reply.taskCommentID
                }
            )
        }
        // Mentions are sorted by start position before the text is turned into HTML and the tag
        // list is built.
        listMentionTemp.sortWith(MentionStartPositionComparator())
        comment.commentContent = GovCommon.convertCommentMentionToCommentHtml(mActivity, text, listMentionTemp)
        comment.listTagUsers = GovCommon.convertObjectToJson(listMentionTemp.map { TagUser(it.userID, it.email, it.fullName) })
        // Only an edit resends attachments, and only when the comment has any. The list includes
        // files marked Delete, so their removal is saved.
        if (isEditComment) {
            comment.attachFiles?.takeIf { it.isNotEmpty() }?.let { files ->
                comment.attachments = GovCommon.convertObjectToJson(files.map { it.saveFileObject })
            }
        }
        // The same state goes on the entity and to the presenter. A successful save resets the
        // input through commentDone.
        val state = if (isEditComment) ModelSateEnum.Update.code else ModelSateEnum.Insert.code
        comment.state = state
        mPresenter.comment(comment, state)
    }

    /**
     * Đưa ô bình luận về trạng thái viết bình luận mới
     */
    private fun clearCommentInput() {
        // Clears both edit and reply mode, empties the text and the mentions, hides the reply
        // header and the comment files.
        isEditComment = false
        mCommentEntity = null
        mReplyEntity = null
        resetTextWatcher()
        lnReplyInfo.visibility = View.GONE
        showCommentFiles(arrayListOf())
    }

    // endregion

    // region Nhắc tới (mention)

    private val mentionWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Positions are shifted before the keyword search, so stored mentions match the new
            // text. count is 1 for a typed character and 0 for a deletion; a larger count (such as
            // a paste) hides the list.
            shiftMentions(start, before, count)
            // chỉ tìm khi người dùng gõ hoặc xóa từng ký tự
            if (count <= 1) findMentionKeyword(s?.toString() ?: "", start + count) else hideMention()
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Xóa nội dung ô bình luận mà không kích hoạt tìm người nhắc tới
     */
    fun resetTextWatcher() {
        // The watcher is removed while the text is cleared, so setText("") neither shifts mentions
        // nor starts a search.
        edComment.removeTextChangedListener(mentionWatcher)
        edComment.setText("")
        edComment.addTextChangedListener(mentionWatcher)
        listMentionTemp.clear()
        hideMention()
    }

    private fun initListViewMention() {
        rvMention.layoutManager = LinearLayoutManager(mActivity)
        // Tapping a suggestion inserts it in place of the "@keyword" being typed.
        mentionAdapter.register(EmployeeEntity::class.java, EmployeeViewHolder(object : EmployeeViewHolder.ItemListener {
            override fun onClick(item: EmployeeEntity) {
                addMention(item)
            }
        }))
        mentionAdapter.items = mentionItems
        rvMention.adapter = mentionAdapter
    }

    /**
     * Bỏ người nhắc tới bị sửa vào giữa tên, dời vị trí những người phía sau đoạn sửa
     */
    private fun shiftMentions(start: Int, before: Int, count: Int) {
        // An insertion (before 0) removes a mention only when it lands strictly inside it. A
        // deletion or replacement removes it when the changed range overlaps the mention. Example:
        // a mention at 10 with length 5 is removed by deleting at 12, but typing at 10 or 15 keeps
        // it.
        listMentionTemp.removeAll {
            val end = it.startPosition + it.lenght
            if (before == 0) start > it.startPosition && start < end else start < end && start + before > it.startPosition
        }
        listMentionTemp.forEach {
            // Mentions at or after the end of the edit move by count - before. Typing one
            // character at 3 moves a mention at 10 to 11, and deleting two characters before it
            // moves it to 8.
            if (it.startPosition >= start + before) it.startPosition += count - before
        }
    }

    private fun findMentionKeyword(text: String, cursor: Int) {
        // Finds the last '@' before the cursor and takes the text between them as the keyword. "hi
        // @an" with the cursor at 6 gives "an", while "hi @an b" contains a space and hides the
        // list. A cursor at 0 finds no '@'.
        val at = text.lastIndexOf('@', cursor - 1)
        val keyWord = if (at >= 0) text.substring(at + 1, cursor) else null
        if (keyWord == null || keyWord.any { it.isWhitespace() }) {
            hideMention()
        } else {
            mentionStart = at
            // mentionStart records where the '@' is, for addMention. The current mentions go to
            // the presenter with the keyword, and the results return in getMentionUsersDone.
            mPresenter.getMentionUsers(keyWord, 0, user.userID ?: "", true, listMentionTemp)
        }
    }

    /**
     * Thay "@từ khóa" bằng tên người được chọn
     */
    private fun addMention(employee: EmployeeEntity) {
        val editable = edComment.text ?: return
        if (mentionStart < 0) return
        val start = mentionStart
        // The end is the cursor, held between just past the '@' and the text length, so at least
        // the '@' is replaced.
        val end = edComment.selectionStart.coerceIn(start + 1, editable.length)
        val name = "@${employee.fullName ?: ""}"
        // Mentions are shifted by hand with the real change, then the watcher is removed so the
        // replace does not shift them again or start a search. Example: replacing "@an" at 3..6
        // with "@An B " shifts later mentions by 3.
        edComment.removeTextChangedListener(mentionWatcher)
        shiftMentions(start, end - start, name.length + 1)
        editable.replace(start, end, "$name ")
        // Only the name gets the blue span; the trailing space does not.
        editable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.textBlue)),
            start, start + name.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        edComment.addTextChangedListener(mentionWatcher)
        edComment.setSelection(start + name.length + 1)
        employee.isItemSelected = false
        // A copy is stored with its position and name length, so shiftMentions can move or drop it
        // as the text changes.
        listMentionTemp.add(employee.copy().apply {
            startPosition = start
            lenght = name.length
        })
        listMentionTemp.sortWith(MentionStartPositionComparator())
        hideMention()
    }

    private fun hideMention() {
        mentionStart = -1
        rvMention.visibility = View.GONE
    }

    override fun getMentionUsersDone(listMentions: ArrayList<EmployeeEntity>?, isRefreshData: Boolean) {
        // Late results are dropped once the search is hidden (mentionStart is -1). A refresh
        // replaces the list, and an empty list hides it.
        if (mentionStart < 0) return
        if (isRefreshData) mentionItems.clear()
        listMentions?.let { mentionItems.addAll(it) }
        mentionAdapter.notifyDataSetChanged()
        rvMention.visibility = if (mentionItems.isEmpty()) View.GONE else View.VISIBLE
    }

    // endregion

    // region Kết quả từ presenter

    override fun onSuccessDetailTask(entity: TaskDetailEntity?) {
        try {
            // A null task is ignored. Otherwise the task is stored before binding, and the
            // activity adapter gets its id (0 when null) before the tab loads.
            val task = entity ?: return
            taskDetail = task
            bindTask(task)
            activityAdapter.taskDetailId = task.taskID ?: 0
            activityAdapter.taskDetailEntity = task
            loadActivity()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onErrorDetailTask(error: String?) {
        showToastError(error ?: getString(R.string.ApplicationError))
    }

    override fun onSuccessSendTask(taskDetailEntity: TaskDetailEntity, isChildTask: Boolean) {
        // After sending, the detail is reloaded without the loading indicator.
        getTaskDetail(false)
    }

    override fun onFailSendTask(error: String?) {
        showToastError(error ?: getString(R.string.ApplicationError))
    }

    override fun getLogSuccess(data: ArrayList<TaskActivityLogEntity>?) {
        // Comment results are dropped if the user has moved to the activity tab, and they are
        // grouped before they are shown.
        if (activityAdapter.isShowAllActivity) return
        activityAdapter.setItems(groupComments(data ?: arrayListOf()))
    }

    override fun getLogTaskSuccess(data: ArrayList<TaskActivityLogEntity>?) {
        // Activity-log results are shown as they are, and dropped if the comment tab is now
        // active.
        if (!activityAdapter.isShowAllActivity) return
        activityAdapter.setItems(data ?: arrayListOf())
    }

    override fun onErrorLoadActivity() {
        pbActivity.visibility = View.GONE
    }

    override fun onError(error: String?) {
        showToastError(error ?: getString(R.string.ApplicationError))
    }

    override fun commentDone(isSuccess: Boolean, isChildComment: Boolean, commentEntity: TaskActivityLogEntity?) {
        if (isSuccess) {
            // After a successful save the input goes back to new-comment mode and the comment list
            // reloads.
            clearCommentInput()
            KeyboardUtils.hideSoftKeyboard(mActivity)
            loadActivity()
        } else {
            showToastError(getString(R.string.ApplicationError))
        }
    }

    override fun onSuccessSaveComment(logEntity: TaskActivityLogEntity?, state: Int, attachment: String?) {
        // Counts the comment as a child when parentCommentID is not null and not 0.
        commentDone(true, (logEntity?.parentCommentID ?: 0) != 0, logEntity)
    }

    override fun onSuccessDeleteComment() {
        loadActivity()
    }

    override fun onSaveTaskSuccess(itemResponse: TaskDetailEntity?) {
        getTaskDetail(false)
    }

    override fun onSuccessAssigner(response: BaseAppResponse<Any>, authorizedPersonEntity: AuthorizedPersonEntity?) {
        // Only the assigner is updated locally; the rest of the screen is not reloaded.
        authorizedPersonEntity?.let { taskDetail?.setAssigner(it) }
        tvAssignerName.text = taskDetail?.assignerName
    }

    override fun onFailTaskReminder() {
        showToastError(getString(R.string.ApplicationError))
    }

    override fun onSuccessTaskReminder() {
        getTaskDetail(false)
    }

    override fun onSuccessDeleteTask() {
        // ListTaskFragment subscribes to OnReloadEvent and refreshes its list, so the deleted task
        // disappears there before this screen closes.
        EventBus.getDefault().post(OnReloadEvent())
        mActivity.finish()
    }

    override fun onSuccessRating() {
        // Stores the bar's current value as the saved rating, which updateRating later falls back
        // to.
        taskDetail?.ratingStar = rbRating.rating.toInt()
    }

    override fun onSuccessCombination(response: ArrayList<Int>?) {
        getTaskDetail(false)
    }

    override fun onSuccessReasonApproval(response: ArrayList<ReasonApprovalEntity>?) {
        HistoryApprovalDialog.newInstance(response ?: arrayListOf()).show(childFragmentManager)
    }

    override fun onSuccessUpdateApproval() {
        reloadAfterApproval()
    }

    override fun onSuccessRevokeApproval() {
        reloadAfterApproval()
    }

    override fun onSuccessCreateApproval(response: TaskApprovalEntity?) {
        reloadAfterApproval()
    }

    private fun reloadAfterApproval() {
        // Notifies list screens that the approval state changed, then reloads this task.
        EventBus.getDefault().post(OnReloadEvent())
        getTaskDetail(false)
    }

    // endregion

    // region Sự kiện từ các màn hình khác

    @Subscribe
    fun onUpdateTaskName(event: UpdateTaskNameEvent) {
        // Edits made on other screens (name, description, forward, generic reload) all come back
        // as a quiet detail reload.
        getTaskDetail(false)
    }

    @Subscribe
    fun onUpdateDescription(event: UpdateDescriptionEvent) {
        getTaskDetail(false)
    }

    @Subscribe
    fun onForwardTask(event: ForwardTaskEvent) {
        getTaskDetail(false)
    }

    @Subscribe
    fun onReloadTask(event: EventReloadTask) {
        getTaskDetail(false)
    }

    @Subscribe
    fun onCloneTask(event: OnCloneTaskEvent) {
        // Only the screen that opened the clone acts on the event. The flag is cleared first, so a
        // second event does not open the clone twice.
        if (isWaitingClone) {
            isWaitingClone = false
            openTaskDetail(event.taskDetailEntity.taskID)
        }
    }

    @Subscribe
    fun onRemoveFile(event: EventRemoveFile) {
        // Finds the removed file in the task's list by fileId, removes it there and then from the
        // comments. If no file matches, nothing changes.
        fileAdapter.items?.firstOrNull { it.fileId == event.fileModel?.fileId }?.let {
            fileAdapter.removeItem(it)
            findFileInCommentToRemoveLocal(it)
        }
    }

    // endregion
}
