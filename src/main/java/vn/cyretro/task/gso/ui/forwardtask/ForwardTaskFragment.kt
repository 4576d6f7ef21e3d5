/*
 * Lets the logged-in user forward a task to a subordinate. The flow starts with the task JSON in
 * the fragment arguments. That copy has its executor, coordinator and date fields cleared, and the
 * assigner fields are filled from the cached user. The user then picks the main executor,
 * coordinators and due date in dialogs; each dialog callback writes into mTaskItem and refreshes
 * its own block of views. On confirm, mTaskItem and the share-file switch are copied into a
 * ForwardTaskParam for the presenter, and a returned entity is posted as a ForwardTaskEvent. Every
 * method catches its own exceptions and passes them to GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.forwardtask

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.suke.widget.SwitchButton
import com.thekhaeng.pushdownanim.PushDownAnim
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.calendar.ESelectDateType
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.entity.forwardtask.ForwardTaskParam
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.enums.TaskStatusCode
import vn.cyretro.task.gso.events.ForwardTaskEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.task.CoordinatorViewHolder

/**
 * màn chuyển tiếp công việc cho cấp dưới
 */
class ForwardTaskFragment : BaseFragment<ForwardTaskPresenter>(), IForwardTaskContact.IForwardTaskView,
        View.OnClickListener {

    /**
     * Working copy of the task, shared by every method. getDataBundle may replace it, resetDefault
     * and initView modify it, the dialog callbacks fill it, and processForwardTask reads it.
     */
    private var mTaskItem: TaskDetailEntity = TaskDetailEntity().createDefaultTask()// task item
    /**
     * The same list instance becomes the adapter's items in initRecyclerCoordinator, so
     * setUpCoordinator must clear and refill it in place; assigning a new list here would leave
     * the adapter showing the old one.
     */
    private var itemsCoordinator = ArrayList<EmployeeEntity>()// danh sách người phối hợp
    private var adapterCoordinator = MultiTypeAdapter()
    /**
     * Read once when the fragment is constructed; it supplies the assigner fields both in initView
     * and in the forwarded param.
     */
    private val userLogin: User =  GovCommon.getCacheUser()// nguoi dùng đăng nhập

    companion object {
        const val KEY_TASK = "KEY_TASK"
        // Serializes the whole entity to JSON under KEY_TASK; getDataBundle reads it back with the
        // same key.
        fun newBundle(taskDetail: TaskDetailEntity?): Bundle {
            return bundleOf(
                    KEY_TASK to Gson().toJson(taskDetail)
            )
        }
    }

    /**
     * Lấy dữ liệu chuỗi truyền từ bundle
     */
    private fun getDataBundle() {
        // Missing arguments or a missing key give an empty string, which keeps the default task.
        val stringData = arguments?.getString(KEY_TASK) ?: ""
        if (stringData.isNotEmpty()) {
            // Unparseable JSON falls back to a fresh default task instead of propagating the
            // error.
            mTaskItem = try {
                Gson().fromJson(stringData, TaskDetailEntity::class.java)
            } catch (e: Exception) {
                TaskDetailEntity().createDefaultTask()
            }
        }
    }

    /**
     * gắn hiệu ứng nhấn và sự kiện click cho các view
     */
    private fun initListener() {
        // Each of the seven views gets the same press animation (50 ms push, 125 ms release) with
        // this fragment as click listener, so onClick dispatches on the view id.
        try {
            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.flUnit)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.flDueDate)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.lnCoordinator)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rlBack)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.tvCancel)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.tvConfirm)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

            PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rlShareAttachment)).setDurationPush(50)
                .setDurationRelease(125).setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * khởi tạo danh sách nhân viên tham gia phối hợp xử lý
     */
    private fun initRecyclerCoordinator() {
        try {
            // Horizontal, non-reversed list, so selected coordinators appear in one scrolling row.
            requireView().findViewById<RecyclerView>(R.id.rvCoordinator).let {
                it.layoutManager =
                    LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL, false
                    )
                adapterCoordinator.let { adapter ->
                    adapter.register(
                        EmployeeEntity::class.java,
                        CoordinatorViewHolder(context!!) {
                            selectCoordinator()
                        }
                    )
                    // The adapter holds a reference to itemsCoordinator, not a copy, which is why
                    // setUpCoordinator only calls notifyDataSetChanged after refilling it.
                    adapter.items = itemsCoordinator
                }
                requireView().findViewById<RecyclerView>(R.id.rvCoordinator).adapter = adapterCoordinator
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * xử lý sự kiện chuyển tiếp công việc cho cấp dưới
     */
    private fun processForwardTask() {
        try {
            // Builds a new record to insert (state Insert, status InComplete, empty child list)
            // whose parentID and parentName point at the task being forwarded.
            val taskItemForward = ForwardTaskParam()
            taskItemForward.let {
                it.startDate = mTaskItem.startDate
                // Assigner fields come straight from the logged-in user rather than from
                // mTaskItem.
                it.assignerDepartment = userLogin.organizationUnitName
                it.assignerID = userLogin.userID
                it.assignerName = userLogin.fullName
                it.assignerPosition = userLogin.jobPositionName
                it.combination = mTaskItem.Combination
                it.combinationIDs = mTaskItem.combinationIDs
                it.description = mTaskItem.description
                it.endDate = mTaskItem.endDate
                // The == true comparisons turn nullable flags into plain booleans, so a null flag
                // is sent as false.
                it.executeIsUnit = mTaskItem.executeIsUnit == true
                it.executorID = mTaskItem.executorID
                it.executorName = mTaskItem.executorName
                it.executorOrganizationUnitName = mTaskItem.executorOrganizationUnitName
                it.executorPosition = mTaskItem.executorPosition
                it.isSelectEndTime = mTaskItem.isSelectEndTime == true
                it.isSelectStartTime = mTaskItem.isSelectStartTime == true
                it.isShareAllFile = requireView().findViewById<SwitchButton>(R.id.swShareFile).isChecked
                it.parentID = mTaskItem.taskID
                it.parentName = mTaskItem.taskName
                it.priority = mTaskItem.priority
                it.sendTaskDate = mTaskItem.sendTaskDate
                it.state = ModelSateEnum.Insert.code
                it.taskType = mTaskItem.taskType
                it.status = TaskStatusCode.InComplete.code
                it.listTaskChild = ArrayList()
                it.taskName = mTaskItem.taskName
                // Attachments of the parent task are passed on only when the share switch is on;
                // otherwise the param carries null.
                if (requireView().findViewById<SwitchButton>(R.id.swShareFile).isChecked) {
                    it.attachments = mTaskItem.attachments
                } else {
                    it.attachments = null

                }
            }
            // The presenter reports back through onSuccessForwardTask or onFail.
            mPresenter.forwardTask(taskItemForward)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    /**
     * reset lại dữ liệu mặc định cho công việc dữ liệu
     */
    private fun resetDefault() {
        // Clears the parent's executor, coordinators and dates so the form starts empty. Identity
        // fields such as taskID, taskName, description, priority and attachments are kept for the
        // param. initView calls this after getDataBundle; in the other order the parsed task would
        // overwrite the cleared fields.
        try {
            mTaskItem.apply {
                executorPosition = null
                executorName = null
                ExecutorDepartment = null
                ExecutorOrganizationUnitID = null
                executorID = null
                executorOrganizationUnitName = null
                combinationIDs = null
                startDate = null
                endDate = null
                FinishDate = null
                isSelectStartTime = null
                isSelectEndTime = null
                setCombination(null)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * xử lý sự kiện chọn người phối hợp thực hiện công việc
     */
    private fun selectCoordinator() {
        try {
            // The current coordinators are passed in as the preselected entries.
            val selected = mTaskItem.listCoordinator ?: ArrayList()
            val chooseEmployeeDialog =
                ChooseEmployeeDialog(true, selected) {
                    // An empty result is ignored, so closing the picker with nobody selected
                    // leaves the previous coordinators in place.
                    if (it.isNotEmpty()) {
                        mTaskItem.setCoordinator(it, true)
                        setUpCoordinator()
                    }
                }
            chooseEmployeeDialog.taskDetailEntity = mTaskItem
            chooseEmployeeDialog.show(childFragmentManager)

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * xử lý sự kiện chọn thời hạn cho công vệc
     */
    private fun selectDueDate() {
        try {
            // Opens at the existing range, or at a blank RangeDateTimeEntity when none is set.
            FormDateDialog().setCurrentTimeSelected(mTaskItem.timeRange ?: RangeDateTimeEntity())
                .setConsumer { data, type ->
                    mTaskItem.timeRange = data
                    // A single-date choice clears startDate so only the due date remains;
                    // setupDueDateForTask then hides the from-date row when the range has no
                    // start.
                    if (type == ESelectDateType.SINGLE_DATE) {
                        mTaskItem.startDate = null
                    }
                    setupDueDateForTask()
                }.show(fragmentManager!!)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * xử lý sự kiện chọn người xử lý chính
     */
    private fun selectImplementer() {
        try {
            // Opened in single-select mode with the current executor, if any, preselected; only
            // the first returned employee is used.
            val selected = if (mTaskItem.executor != null) {
                arrayListOf(mTaskItem.executor!!)
            } else ArrayList()
            val fragment = ChooseEmployeeDialog(false, selected) { list ->
                if (list.isNotEmpty()) {
                    mTaskItem.executor = list[0]
                    // setUpImplementer renders from executorID and executorName, not from the
                    // executor object itself.
                    setUpImplementer()
                }
            }
            fragment.taskDetailEntity = mTaskItem
            fragment.show(childFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiển thị danh sàch người phối hợp thực hiện chính
     */
    private fun setUpCoordinator() {
        try {
            // An empty list shows the placeholder row and hides the selected row; otherwise the
            // rows swap and the shared list is refilled.
            val isEmpty = mTaskItem.listCoordinator.isEmpty()
            if (isEmpty) {
                requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility = View.GONE
                itemsCoordinator.clear()
                itemsCoordinator.addAll(mTaskItem.listCoordinator ?: ArrayList())
                adapterCoordinator.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiển thị người xử lý chính
     */
    private fun setUpImplementer() {
        try {
            // A null executorID means no executor is chosen yet, so the placeholder row is shown.
            if (mTaskItem.executorID == null) {
                requireView().findViewById<LinearLayout>(R.id.lnUnitSelectedBound).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.lnUnit).visibility = View.VISIBLE
            } else {
                requireView().findViewById<LinearLayout>(R.id.lnUnitSelectedBound).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.lnUnit).visibility = View.GONE
                // The avatar shows a text avatar built from the executor name in gray, plus an
                // image looked up by executor id.
                requireView().findViewById<AvatarView>(R.id.avImplementer)
                    .setTextAvatar(mTaskItem.executorName, ContextCompat.getColor(mActivity, R.color.textGray))
                    .setAvatarFromId(mTaskItem.executorID)
                requireView().findViewById<AppCompatTextView>(R.id.tvImplementerName).text = mTaskItem.executorName
                    ?: ""


                // Example: position "Head" with unit "Finance" gives "Head - Finance". Position
                // "Head" with an empty unit gives "Head - ", which the replace below turns into
                // "Head".
                val jobPositionName = String.format(
                    "%s - %s", mTaskItem.executorPosition
                            ?: "", mTaskItem.executorOrganizationUnitName ?: ""
                )
                requireView().findViewById<AppCompatTextView>(R.id.tvImplementerJobPosition).text = jobPositionName
                // bỏ dấu ngăn cách khi thiếu chức vụ hoặc đơn vị
                if (mTaskItem.executorPosition.isNullOrEmpty() || mTaskItem.executorOrganizationUnitName.isNullOrEmpty()) {
                    requireView().findViewById<AppCompatTextView>(R.id.tvImplementerJobPosition)
                        .text = jobPositionName.replace(" - ", "")
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hiển thị thời hạn cho task chính
     */
    private fun setupDueDateForTask() {
        try {
            // A null timeRange leaves the due-date views as they are; a range with no end date
            // shows the placeholder.
            mTaskItem.timeRange?.let { rangeDate ->
                if (rangeDate.endDate == null) {
                    requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility = View.VISIBLE
                } else {
                    if (rangeDate.startDate == null) {
                        requireView().findViewById<LinearLayout>(R.id.lnFromDate).visibility = View.GONE
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.lnFromDate).visibility = View.VISIBLE
                    }
                    // Text and colouring of both dates are delegated to TaskBusiness, which is
                    // given mTaskItem rather than rangeDate.
                    TaskBusiness.setTextTimeColor(mActivity,
                        requireView().findViewById(R.id.tvFromDate),
                        requireView().findViewById(R.id.tvToDate), mTaskItem, true,
                        requireView().findViewById(R.id.avDueDateSelected))
                    requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility = View.GONE
                }

            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }


    }

    override fun initView(view: View) {
        try {
            // The order matters: parse the bundle, clear the assignment fields, stamp the
            // assigner, then wire the list and listeners.
            getDataBundle()
            resetDefault()

            mTaskItem.apply {
                assignerID = userLogin.userID
                assignerName = userLogin.fullName
                assignerDepartment = userLogin.organizationUnitName
                // These assigner fields are set only on mTaskItem; processForwardTask reads the
                // assigner from userLogin directly.
                jobTitleName = userLogin.jobTitleName
            }

            initRecyclerCoordinator()
            initListener()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    override fun onClick(v: View?) {
        try {
            when (v?.id) {
                // Tapping the row flips the switch; its state is read only when confirm builds the
                // param.
                R.id.rlShareAttachment -> {
                    requireView().findViewById<SwitchButton>(R.id.swShareFile)
                        .setChecked(!requireView().findViewById<SwitchButton>(R.id.swShareFile).isChecked)
                }
                R.id.flUnit -> {
                    selectImplementer()
                }
                R.id.flDueDate -> {
                    selectDueDate()
                }
                R.id.lnCoordinator -> {
                    selectCoordinator()
                }

                // Back and Cancel both leave the screen without sending anything.
                R.id.rlBack -> {
                    onBackPressed()
                }
                R.id.tvCancel -> {
                    onBackPressed()
                }
                R.id.tvConfirm -> {
                    // Sends the forward request built from the current mTaskItem and the switch
                    // state.
                    processForwardTask()
                }

                R.id.ivDeleteAddCoordinator -> {
                    selectCoordinator()
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFail(error: String?) {
        try {
            // Shows the presenter's error text as an error toast.
            showToastError(error)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onSuccessForwardTask(taskDetailEntity: TaskDetailEntity?) {
        try {
            // The event is posted only when the presenter returns an entity, but the screen closes
            // either way.
            taskDetailEntity?.let { EventBus.getDefault().post(ForwardTaskEvent(it)) }
            onBackPressed()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The presenter receives this view and the base class's compositeDisposable.
     */
    override fun getPresenter(): ForwardTaskPresenter =
        ForwardTaskPresenter(this, compositeDisposable)

    override fun getLayoutId(): Int {
        return R.layout.fragment_forward_task
    }

}
