/*
 * Shows a screen for duplicating a task: it reads the source task from the fragment arguments,
 * prefills the new name and makes the logged-in user the assigner. It also lists toggleable items
 * that decide which parts of the task are copied. initView must call getDataBundle before anything
 * else, because every other step reads taskDetailEntity. It must also assign cloneList before
 * initRecyclerview hands that list to the adapter. Row toggles change the same CloneTaskEntity
 * objects that processAccept later reads into a CloneTaskParam for the presenter. Success posts
 * OnCloneTaskEvent and goes back; failure shows a toast.
 */
package vn.cyretro.task.gso.ui.clonetask

import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import kotlinx.android.synthetic.main.fragment_clone_task.*
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.business.UIBusiness
import vn.cyretro.task.gso.customview.dialog.AssignerDialog
import vn.cyretro.task.gso.entity.clonetask.CloneTaskEntity
import vn.cyretro.task.gso.entity.clonetask.CloneTaskParam
import vn.cyretro.task.gso.entity.clonetask.ECloneTask
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.events.OnCloneTaskEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.CloneTaskViewHolder

/**
 * description: màn nhân bản task
 * @see vn.cyretro.task.gso.ui.clonetask.ICloneTaskContact.ICloneTaskView
 */
class CloneTaskFragment :
    BaseFragment<CloneTaskPresenter>(),
    ICloneTaskContact.ICloneTaskView,
    View.OnClickListener {

    /**
     * Holds the same instances the adapter displays, so a toggle in the list is exactly what
     * processAccept sends; it is replaced once in initView with the default items.
     */
    private var cloneList = arrayListOf<CloneTaskEntity>()
    /**
     * The source task, which this screen also changes: initView and the assigner dialog overwrite
     * its assigner fields, and processAccept copies them into the request.
     */
    private var taskDetailEntity: TaskDetailEntity? = null
    private val adapter = MultiTypeAdapter()
    //người dùng đăng nhập hiện tại
    private val userLogin: User = GovCommon.cacheUser

    /**
     * description: lấy dữ liệu từ bundle
     */
    private fun getDataBundle() {
        // A missing argument becomes an empty string, so the parse below is skipped instead of
        // receiving null.
        val taskJson = arguments?.getString(KEY_TASK).orEmpty()
        if (taskJson.isNotEmpty()) {
            // A malformed JSON string leaves the entity null instead of throwing.
            taskDetailEntity = try {
                Gson().fromJson(taskJson, TaskDetailEntity::class.java)
            } catch (e: Exception) {
                null
            }
        }
        // Covers a missing argument, an unparseable one, and the literal JSON "null" that
        // newBundle writes for a null task; in each case the user sees an error and the host
        // activity is finished.
        if (taskDetailEntity == null) {
            showToastError(getString(R.string.ApplicationError))
            mActivity?.finish()
        }
    }

    /**
     * description: fake data các mục cho màn nhân bản task
     */
    private fun getDataDummy(): ArrayList<CloneTaskEntity> {
        // Eight items, all selected by default, so a plain confirm copies everything; each key is
        // an ECloneTask name that the when block in processAccept matches.
        return arrayListOf(
            CloneTaskEntity(
                ECloneTask.IMPORTANCE.name,
                getString(R.string.mark_priority),
                true
            ),
            CloneTaskEntity(
                ECloneTask.DESCRIPTION.name,
                getString(R.string.task_description),
                true
            ),
            CloneTaskEntity(
                ECloneTask.EXECUTOR.name,
                getString(R.string.unit),
                true
            ),
            CloneTaskEntity(
                ECloneTask.COMBINATION.name,
                getString(R.string.Coordinator),
                true
            ),
            CloneTaskEntity(
                ECloneTask.DEADLINE.name,
                getString(R.string.due_date),
                true
            ),
            CloneTaskEntity(
                ECloneTask.START_DATE.name,
                getString(R.string.start_date),
                true
            ),
            CloneTaskEntity(
                ECloneTask.ATTACHMENT.name,
                getString(R.string.attachment_file),
                true
            ),
            CloneTaskEntity(
                ECloneTask.TASK_CHILD.name,
                getString(R.string.sub_task),
                true
            )
        )
    }

    /**
     * description: init listener cho các view
     */
    private fun initListener() {
        // Every registered view routes to onClick, which dispatches on the view id.
        try {
            rlBack.setOnClickListener(this)
            flUnit.setOnClickListener(this)
            tvCancel.setOnClickListener(this)
            tvConfirm.setOnClickListener(this)
            rlCreateYourOwnTask.setOnClickListener(this)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * description: khởi tạo recyclerview
     */
    private fun initRecyclerview() {
        try {
            rvData.layoutManager = LinearLayoutManager(context)
            rvData.setHasFixedSize(true)
            // The click callback flips isSelect on the shared entity and redraws every row; the
            // order of cloneList sets the order of the rows.
            adapter.register(
                CloneTaskEntity::class.java,
                CloneTaskViewHolder {
                    it.isSelect = !it.isSelect
                    adapter.notifyDataSetChanged()
                }
            )
            adapter.items = cloneList
            rvData.adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Thực hiện nhân bản công việc
     */
    private fun processAccept() {
        try {
            // The assigner fields come from taskDetailEntity, so they carry either the logged-in
            // user set in initView or the person picked in the dialog.
            val dataPost = CloneTaskParam()
            dataPost.duplicateTaskName = edtTaskName.text.toString()
            dataPost.taskID = taskDetailEntity?.taskID
            dataPost.duplicateAssignerID = taskDetailEntity?.assignerID
            dataPost.duplicateAssignerName = taskDetailEntity?.assignerName
            dataPost.duplicateAssignerOrganization = taskDetailEntity?.assignerDepartment
            dataPost.duplicateAssignerPosition = taskDetailEntity?.assignerPosition

            // With no authorized persons the field is an empty string; otherwise it holds each
            // authorized person's non-null createUserID followed by the current userID.
            if (userLogin.authorizedPerson.isNullOrEmpty()) {
                dataPost.authorizedIDs = ""
            } else {
                val listIDs = arrayListOf<String>()
                userLogin.authorizedPerson?.forEach {
                    if (it.createUserID != null) {
                        listIDs.add(it.createUserID.toString())
                    }
                }
                if (userLogin.userID != null) {
                    listIDs.add(userLogin.userID.toString())
                }
                // Turns the list's toString into a semicolon-joined string, e.g. [12, 34, 7]
                // becomes "12, 34, 7" and then "12;34;7". replaceAfterLast leaves the text
                // unchanged when it holds no ";".
                dataPost.authorizedIDs = listIDs.toString().replace("[", "").replace("]", "")
                    .replaceAfterLast(";", "")
                    .replace(", ", ";")
            }

            // Each known key sets its matching flag; keys outside these eight cases leave the
            // param's defaults untouched.
            cloneList.forEach {
                when (it.key) {
                    ECloneTask.COMBINATION.name -> {
                        dataPost.isDuplicateCombination = it.isSelect
                    }
                    ECloneTask.TASK_CHILD.name -> {
                        dataPost.isDuplicateTaskChild = it.isSelect
                    }
                    ECloneTask.ATTACHMENT.name -> {
                        dataPost.isDuplicateAttachment = it.isSelect
                    }
                    ECloneTask.START_DATE.name -> {
                        dataPost.isDuplicateStartDate = it.isSelect
                    }
                    ECloneTask.DEADLINE.name -> {
                        dataPost.isDuplicateEndDate = it.isSelect
                    }
                    ECloneTask.EXECUTOR.name -> {
                        dataPost.isDuplicateExecutor = it.isSelect
                    }
                    ECloneTask.DESCRIPTION.name -> {
                        dataPost.isDuplicateDescription = it.isSelect
                    }
                    ECloneTask.IMPORTANCE.name -> {
                        dataPost.isDuplicatePriority = it.isSelect
                    }
                }
            }

            // A task without parentID is never sent as create-new. Otherwise the flag is the
            // inverse of the switch, e.g. parentID set and switch on gives isCreateNew false.
            when (taskDetailEntity?.parentID) {
                null -> {
                    dataPost.isCreateNew = false
                }
                else -> {
                    dataPost.isCreateNew = !swCreateYourOwnTask.isChecked
                }
            }
            // The presenter answers through onSuccessCloneTaskParam or onFail.
            mPresenter.cloneTask(dataPost)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * description: chọn người giao việc
     */
    private fun selectAssigner() {
        try {
            // The dialog gets the current assignerID. Its callback writes the chosen person into
            // taskDetailEntity and redraws the block, so the next confirm sends the new assigner.
            val assignerDialog =
                AssignerDialog.newInstance(taskDetailEntity?.assignerID) { authorizedPerson ->
                    //update các view
                    taskDetailEntity?.setAssigner(authorizedPerson)
                    setUpViewAssigner()
                }
            assignerDialog.show(childFragmentManager)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * description: cập nhật view composite người thực hiện
     */
    private fun setUpImplementer() {
        // Uses the same selected-person views as setUpViewAssigner but fills them from the
        // executor fields; without an executorID it shows the empty lnUnit placeholder instead.
        try {
            if (taskDetailEntity?.executorID == null) {
                lnUnitSelectedBound.visibility = View.GONE
                lnUnit.visibility = View.VISIBLE
            } else {
                lnUnitSelectedBound.visibility = View.VISIBLE
                lnUnit.visibility = View.GONE
                avImplementer.setTextAvatar(
                    taskDetailEntity?.executorName,
                    ContextCompat.getColor(mActivity, R.color.textGray)
                ).setAvatarFromId(
                    taskDetailEntity?.executorID
                )
                tvImplementerName.text = taskDetailEntity?.executorName ?: ""
                // Builds "position - unit" from the executor position and unit name, with a blank
                // for each missing part.
                val executorAssignCoordinator = String.format(
                    "%s - %s",
                    taskDetailEntity?.executorPosition ?: "",
                    taskDetailEntity?.executorOrganizationUnitName ?: ""
                )
                tvImplementerJobPosition.text = executorAssignCoordinator

                // When either part is empty the separator is dropped, e.g. "" and "Sales" give " -
                // Sales" and then "Sales"; "Lead" and "Sales" stay "Lead - Sales".
                if (taskDetailEntity?.executorPosition.isNullOrEmpty()
                    || taskDetailEntity?.executorOrganizationUnitName.isNullOrEmpty()
                ) {
                    tvImplementerJobPosition.text = executorAssignCoordinator.replace(" - ", "")
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * description: cập nhật view composite người giao việc
     */
    private fun setUpViewAssigner() {
        try {
            // A null assignerID shows the placeholder; initView sets it from userLogin, so this
            // branch depends on the cached user having an ID.
            if (taskDetailEntity?.assignerID == null) {
                lnUnitSelectedBound.visibility = View.GONE
                lnUnit.visibility = View.VISIBLE
            } else {
                lnUnitSelectedBound.visibility = View.VISIBLE
                lnUnit.visibility = View.GONE
                avImplementer.setTextAvatar(
                    taskDetailEntity?.assignerName,
                    ContextCompat.getColor(mActivity, R.color.textGray)
                ).setAvatarFromId(
                    taskDetailEntity?.assignerID
                )
                tvImplementerName.text = taskDetailEntity?.assignerName ?: ""
                // Same joining as in setUpImplementer, e.g. position "Lead" with no department
                // shows "Lead".
                val assignerAssignCoordinator = String.format(
                    "%s - %s",
                    taskDetailEntity?.assignerPosition ?: "",
                    taskDetailEntity?.assignerDepartment ?: ""
                )
                tvImplementerJobPosition.text = assignerAssignCoordinator
                if (taskDetailEntity?.assignerPosition.isNullOrEmpty()
                    || taskDetailEntity?.assignerDepartment.isNullOrEmpty()
                ) {
                    tvImplementerJobPosition.text = assignerAssignCoordinator.replace(" - ", "")
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The order matters: the bundle is parsed first, cloneList is filled before the adapter takes
     * it, and the assigner fields are overwritten before setUpViewAssigner draws them.
     */
    override fun initView(view: View) {
        try {
            isHideKeyBroadWhenTouchOutSiteEditText = true
            getDataBundle()
            // The copy's default name is the source name followed by " [Copy]".
            edtTaskName.setText("${taskDetailEntity?.taskName} [Copy]")
            //data fake các mục
            cloneList = getDataDummy()
            tvTitleExecutor.text = "${getString(R.string.assigner)}:"
            //set người AssignerID
            taskDetailEntity?.assignerID = userLogin.userID
            taskDetailEntity?.assignerName = userLogin.fullName
            taskDetailEntity?.assignerDepartment = userLogin.organizationUnitName
            taskDetailEntity?.assignerPosition = userLogin.jobPositionName
            // Receives the assigner and executor IDs only after the assigner has been replaced
            // with the logged-in user.
            UIBusiness.checkAssigner(
                flUnit, taskDetailEntity?.assignerID, taskDetailEntity?.executorID, false
            )
            ivRight.visibility = View.VISIBLE
            initRecyclerview()
            setUpViewAssigner()
            initListener()
            // A task without parentID hides the create-own row, matching processAccept, which
            // forces isCreateNew to false for such tasks.
            if (taskDetailEntity?.parentID == null) {
                rlCreateYourOwnTask.visibility = View.GONE
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onClick(view: View?) {
        try {
            when (view?.id) {
                R.id.flUnit -> {
                    selectAssigner()
                }
                R.id.rlBack, R.id.tvCancel -> {
                    onBackPressed()
                }
                R.id.tvConfirm -> {
                    processAccept()
                }
                R.id.rlCreateYourOwnTask -> {
                    // Tapping anywhere on the row flips the switch, and processAccept reads the
                    // switch when confirming.
                    swCreateYourOwnTask.isChecked = !swCreateYourOwnTask.isChecked
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onFail(error: String?) {
        try {
            showToastError(error)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * The event is posted only for a non-null result, but the screen closes in both cases.
     */
    override fun onSuccessCloneTaskParam(taskDetailEntity: TaskDetailEntity?) {
        try {
            taskDetailEntity?.let { EventBus.getDefault().post(OnCloneTaskEvent(it)) }
            onBackPressed()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    companion object {
        const val KEY_TASK = "KEY_TASK"

        /**
         * Serializes with Gson under KEY_TASK, the key getDataBundle reads; a null task is written
         * as the JSON text "null".
         */
        fun newBundle(taskDetail: TaskDetailEntity?): Bundle {
            return bundleOf(KEY_TASK to Gson().toJson(taskDetail))
        }
    }

    /**
     * Gives the presenter this fragment as its view and the base fragment's compositeDisposable.
     */
    override fun getPresenter(): CloneTaskPresenter {
        return CloneTaskPresenter(
            this,
            compositeDisposable
        )
    }

    /**
     * The layout supplies the synthetic view references, such as rvData and edtTaskName, used
     * throughout this class.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_clone_task
    }
}
