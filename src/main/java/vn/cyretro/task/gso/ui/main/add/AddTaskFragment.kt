/*
 * A bottom-sheet form for building a new task: its name, rich-text description, assigner,
 * implementer, coordinators, due date, priority, child tasks and attachments. Each picker dialog
 * writes its result into one TaskDetailEntity, mTaskItem. Its callback then calls the matching
 * setUp… method, which redraws that row of the form from the entity. initView must run before
 * anything else, because it creates the presenter and the adapters that onClick, saveTask and the
 * dialog callbacks use later. Saving copies the name, the HTML description and the child rows into
 * mTaskItem, validates them, and hands the task and its files to AddTaskPresenter, which answers
 * through createTaskDone.
 */
package vn.cyretro.task.gso.ui.main.add

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.AREditor
import com.chinalwb.are.styles.toolbar.ARE_Toolbar
import com.drakeet.multitype.MultiTypeAdapter
import com.thekhaeng.pushdownanim.PushDownAnim
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseBottomSheetDialogFragment
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.business.UIBusiness
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.calendar.FormDateDialog
import vn.cyretro.task.gso.customview.calendar.RangeDateTimeEntity
import vn.cyretro.task.gso.customview.dialog.AssignerDialog
import vn.cyretro.task.gso.customview.dialog.ChooseEmployeeDialog
import vn.cyretro.task.gso.customview.dialog.PriorityDialog
import vn.cyretro.task.gso.customview.dialog.WarningDialog
import vn.cyretro.task.gso.customview.recyclerviews.HorizSpaceLayoutDecorationForFileList
import vn.cyretro.task.gso.entity.ObjectPopup
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskBusiness
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.EventAddTask
import vn.cyretro.task.gso.ui.main.add.adapter.FileChooserAdapter
import vn.cyretro.task.gso.ui.main.add.adapter.TaskChildAdapter
import vn.cyretro.task.gso.ui.task.SubTaskActionEnum
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils
import vn.cyretro.task.gso.viewholder.task.CoordinatorViewHolder

/**
 * Serves as the add-task view of the contract and as the one click listener for every tappable row
 * of the form; onClick chooses the action by view id.
 */
@Suppress("DEPRECATED_IDENTITY_EQUALS")
class AddTaskFragment : BaseBottomSheetDialogFragment(), IAddTaskContract.IAddTaskView, View.OnClickListener {
    /**
     * Người dùng hiện tại
     */
    private var user: User = GovCommon.getCacheUser()

    /**
     * Replaces the user that was read from GovCommon's cache when the fragment was constructed.
     */
    fun setUser(value: User) {
        user = value
    }

    fun getUser(): User {
        return user
    }

    /**
     * Attachment counters by kind. The file adapter's delete callback lowers one of them per
     * removed row, chosen by file type, and setFileCount shows all three in the description
     * toolbar.
     */
    private var cameraCount = 0
    private var fileCount = 0
    private var imageCount = 0
    /**
     * Assigned in initView with this view and the base class's compositeDisposable; saveTask is
     * its only caller in this class.
     */
    lateinit var mPresenter: AddTaskPresenter

    /**
     * Built in setupAttachView. Its items are the list sent to the presenter on save, the list
     * summed by the size check and the list handed to the full-screen image viewer.
     */
    lateinit var fileAdapter: FileChooserAdapter

    /**
     * Null until initView applies the dialog default. setPriority keeps it in step with
     * mTaskItem.priority, which stores only the item's code.
     */
    private var priority: ObjectPopup? = null
    /**
     * The task under construction. Every picker for the main task writes here, and this same
     * instance is also given to employee dialogs as their taskDetailEntity.
     */
    private var mTaskItem = TaskDetailEntity().createDefaultTask()
    /**
     * Makes onResume report the screen only once for each fragment instance.
     */
    private var isLogFirebaseScreen = false
    /**
     * Dialog loading screen
     */
    override fun showDialogLoading() {
        // Delegates to the host activity's loading dialog, so this form has no dialog of its own.
        mActivity.showDialogLoading()
    }

    /**
     * Dialog hide load done
     */
    override fun hideDiaLogDone() {
        // The qualified super call runs the default body declared in the view contract interface
        // rather than one from the base fragment class.
        super<IAddTaskContract.IAddTaskView>.hideDiaLogDone()
    }

    /**
     * Dialog hide loading dialog
     */
    override fun hideDialogLoading() {
        mActivity.hideDialogLoading()
    }

    /**
     * Show toast error
     */
    override fun showToastError(error: String?) {
        // A null message is passed on as an empty string.
        GovCommon.showToastError(mActivity, error ?: "", 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_add_task
    }

    override fun initView(rootView: View) {
        // The presenter is rebuilt every time initView runs, bound to this view and the base
        // class's disposable container.
        mPresenter = AddTaskPresenter(this, compositeDisposable)
        // A priority chosen earlier on this instance is kept. Otherwise PriorityDialog's default
        // item is applied, which also writes its code into mTaskItem.
        if (this.priority == null) {
            this.setPriority(PriorityDialog.createDefaultItem(mActivity))
        }

        //Khởi tạo rv đính kèm vai trò phối hợp
        this.initRecyclerCoordinator()

        //Khởi tạo rv công việc con
        this.initRecyclerSubTask()

        //Kiểm tra ẩn hiện dòng cộng việc con
        this.setUpViewForTitleSubTask()

        //Gáng trạng thái enavle cho button
        enableBtnCreate(false)

        //Lấy tên người giao
        UIBusiness.checkAssigner(
            this.requireView().findViewById<LinearLayout>(R.id.lnPersonAssigning),
            mTaskItem.assignerID, isShowAssigner = true
        )
        // Writes mTaskItem.assignerName into the row after UIBusiness has prepared that row for
        // the current assignerID.
        setUpViewAssigner()

        //Khởi tạo hiển thị mặc định ưu tiên
        this.setUpViewPriority()
        //Khởi tạo hiển thị mặc định người thực hiện
        this.setUpImplementer()
        //Khởi tạo hiển thị mặc định phối hợp
        this.setUpCoordinator()
        //Row mô tả
        this.setUpDescRow()
        //View view đính kèm
        this.setupAttachView()
        //Bắt sự kiện
        this.initEvents()

        // The add-child-task row is made visible here whatever the layout declares.
        this.requireView().findViewById<LinearLayout>(R.id.lnAddChildTask).visibility = View.VISIBLE

        //Show bàn phím
        Handler(Looper.getMainLooper()).postDelayed({
            // Posted 300 ms later on the main looper instead of being run inside initView. The
            // nullable view lookup skips the call if the view is gone by then.
            view?.findViewById<EditText>(R.id.edtTaskName)?.let { KeyboardUtils.showKeyboardWithEditText(it) }
        }, 300L)
    }

    /**
     * Khởi tạo các sự kiện cho các button
     */
    private fun initEvents() {
        // Every listener sends its clicks to onClick; PushDownAnim wraps the rows with a 50 ms
        // press and a 125 ms release animation. All setup shares one try block, so an exception
        // stops the registration of every listener after it.
        try {
            //Set sự kiện click cho button back
            this.requireView().findViewById<AppCompatImageView>(R.id.ivCloseFragmentAddTask)
                .setOnClickListener(this)
            //Set sự kiện click cho button thêm phối hợp
            this.requireView().findViewById<AppCompatImageView>(R.id.ivAddCoordinator)
                .setOnClickListener(this)
            //Set sự kiện insert
            this.requireView().findViewById<TextView>(R.id.tvSave)
                .setOnClickListener(this)

            //Set sự kiện chọn đơn vị thực hiện
            PushDownAnim.setPushDownAnimTo(this.requireView().findViewById<FrameLayout>(R.id.flUnit))
                .setDurationPush(50).setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            //Set sự kiện chọn thời hạn
            PushDownAnim.setPushDownAnimTo(this.requireView().findViewById<FrameLayout>(R.id.flDueDate))
                .setDurationPush(50).setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            //Set sự kiện chọn vai trò phối hợp
            PushDownAnim.setPushDownAnimTo(this.requireView().findViewById<LinearLayout>(R.id.lnCoordinator))
                .setDurationPush(50).setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)
            //Set sự kiện chọn vai trò phối hợp khi đã có người phối hợp
            this.requireView().findViewById<AppCompatImageView>(R.id.ivAddCoordinator)
                .setOnClickListener(this)

            //Set sự kiện chọn độ ưu tiên
            PushDownAnim.setPushDownAnimTo(this.requireView().findViewById<RelativeLayout>(R.id.rlPriority))
                .setDurationPush(50).setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            //Set sự kiện thêm công việc con
            PushDownAnim.setPushDownAnimTo(this.requireView().findViewById<LinearLayout>(R.id.lnAddChildTask))
                .setDurationPush(50).setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            //Set sự kiện chọn người giao
            PushDownAnim.setPushDownAnimTo(this.requireView().findViewById<LinearLayout>(R.id.lnPersonAssigning))
                .setDurationPush(50).setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setOnClickListener(this)

            //Bắt sự kiện thay đổi text
            this.requireView().findViewById<EditText>(R.id.edtTaskName).addTextChangedListener(object :
                TextWatcher {
                // Left empty; the styling and the save-button state are updated in the two
                // callbacks around it.
                override fun afterTextChanged(p0: Editable?) {

                }

                // Style 1 is Typeface.BOLD and 0 is Typeface.NORMAL. Here s is the text before the
                // edit, so typing the first letter into an empty field first sets normal style,
                // then onTextChanged switches it to bold.
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    this@AddTaskFragment.requireView().findViewById<EditText>(R.id.edtTaskName)
                        .setTypeface(null, if (!s.toString().isEmpty()) 1 else 0)
                }

                // Runs with the text after the edit, so the bold style and the save button always
                // follow the current content of the field.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    this@AddTaskFragment.requireView().findViewById<EditText>(R.id.edtTaskName)
                        .setTypeface(null, if (!s.toString().isEmpty()) 1 else 0)
                    // Whitespace counts as content: typing "   " enables saving, but saveTask
                    // trims it to "" and validation then rejects it.
                    enableBtnCreate(s.toString().isNotEmpty())
                }

            })
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Khởi tạo recycler coordinators
     */
    private var adapterCoordinator = MultiTypeAdapter()
    /**
     * A horizontal list of coordinator avatars; tapping any avatar reopens the coordinator picker
     * through selectCoordinator.
     */
    private fun initRecyclerCoordinator() {
        try {
            this.requireView().findViewById<RecyclerView>(R.id.rvCoordinator).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapterCoordinator.register(
                EmployeeEntity::class.java,
                CoordinatorViewHolder(context!!) {
                    selectCoordinator()
                }
            )
            // The adapter holds the same itemsCoordinator list that setUpCoordinator clears and
            // refills. That list instance must therefore never be replaced, or the adapter would
            // keep showing the old one.
            adapterCoordinator.items = itemsCoordinator
            this.requireView().findViewById<RecyclerView>(R.id.rvCoordinator).adapter =
                adapterCoordinator
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm khởi tạo rv công việc con
     */
    lateinit var subTaskAdapter: TaskChildAdapter
    /**
     * Must run before setUpViewForTitleSubTask and addChildTask, since both read the lateinit
     * subTaskAdapter and neither guards against it being unset.
     */
    private fun initRecyclerSubTask() {
        // If the default task has no child list, an empty one is created so the adapter wraps a
        // real list.
        if (mTaskItem.listTaskChildForAdd === null) {
            mTaskItem.listTaskChildForAdd = arrayListOf()
        }

        this.requireView().findViewById<RecyclerView>(R.id.rvSubTask).layoutManager =
            LinearLayoutManager(context)
        subTaskAdapter = TaskChildAdapter(
            context!!,
            mTaskItem.listTaskChildForAdd
        ) { itemChildTask: TaskDetailEntity?, action: SubTaskActionEnum, position: Int ->
            when (action) {
                // Pressing the keyboard's done key on a child row appends another empty row, so
                // rows can be entered one after another. The title needs no update here, because
                // the row that raised the action already makes the list non-empty.
                SubTaskActionEnum.ACTION_IME_DONE -> {
                    this.addChildTask()
                }

                // First hides or shows the title for the new row count. 200 ms later, focus moves
                // to the last remaining row's edit text, if any row is left.
                SubTaskActionEnum.DELETE_TASK -> {
                    this.setUpViewForTitleSubTask()
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (subTaskAdapter.itemCount > 0) {
                            val last = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
                            last?.editText?.requestFocus()
                        }

                    }, 200L)
                }

                // Passes the row's entity and its adapter position to selectDueDate, which hands
                // both on to DueDateCallback; a null entity opens nothing.
                SubTaskActionEnum.CHOOSE_DUE_DATE -> {
                    itemChildTask?.let {
                        selectDueDate(itemChildTask, position)
                    }
                }

                // Same pattern as the due date: the row entity and its position go to
                // selectImplementer and from there to ImplementerCallback.
                SubTaskActionEnum.CHOOSE_IMPLEMENTER -> {
                    itemChildTask?.let {
                        selectImplementer(itemChildTask, position)
                    }
                }
                else -> {

                }
            }

        }
        this.requireView().findViewById<RecyclerView>(R.id.rvSubTask).adapter = subTaskAdapter
    }

    /**
     * Hàm thêm công việc
     */
    private fun addChildTask() {
        // Appends a fresh default task as a row. After 200 ms, the keyboard is shown on the new
        // last row, and the row before it is re-bound.
        try {
            val newTaskItem: TaskDetailEntity = TaskDetailEntity().createDefaultTask()
            subTaskAdapter.addItem(newTaskItem)

            Handler(Looper.getMainLooper()).postDelayed({

                val last = subTaskAdapter.getItem(subTaskAdapter.itemCount - 1)
                last?.editText?.let { KeyboardUtils.showKeyboardWithEditText(it) }
                // With a single row there is no previous row to refresh. For example, adding the
                // first row gives itemCount 1, and index -1 is skipped; going from 2 to 3 rows
                // re-binds index 1.
                if (subTaskAdapter.itemCount > 1) {
                    subTaskAdapter.notifyItemChanged(subTaskAdapter.itemCount - 2)
                }
            }, 200L)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm bật/tắt nút lưu công việc
     */
    private fun enableBtnCreate(isEnable: Boolean = false) {
        // Clickable state, enabled state and alpha always change together: 1f when enabled, 0.5f
        // when disabled. Called with false in initView and with the field's emptiness by the text
        // watcher.
        try {
            if (isEnable) {
                this.requireView().findViewById<TextView>(R.id.tvSave).isClickable = true
                this.requireView().findViewById<TextView>(R.id.tvSave).isEnabled = true
                this.requireView().findViewById<TextView>(R.id.tvSave).alpha = 1f
            } else {
                this.requireView().findViewById<TextView>(R.id.tvSave).isClickable = false
                this.requireView().findViewById<TextView>(R.id.tvSave).isEnabled = false
                this.requireView().findViewById<TextView>(R.id.tvSave).alpha = 0.5f
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Kiểm tra ẩn hiện tiêu đề dòng cộng việc con
     */
    private fun setUpViewForTitleSubTask() {
        // The child-task title is hidden only when the adapter has no rows; there is no try block,
        // so subTaskAdapter must already be initialized.
        if (this.subTaskAdapter.itemCount == 0)
            this.requireView().findViewById<AppCompatTextView>(R.id.tvSubTaskTitle).visibility =
                View.GONE
        else
            this.requireView().findViewById<AppCompatTextView>(R.id.tvSubTaskTitle).visibility =
                View.VISIBLE
    }

    /**
     * Toolbar trong AddTaskFragment
     */
    lateinit var toolAre: ARE_Toolbar

    /**
     * Hàm khởi tạo row mô tả
     */
    private fun setUpDescRow() {
        try {
            // The description editor's toolbar is detached into toolAre and added to lnContainer.
            // Its style buttons show only while the editor has focus, and the same toolbar shows
            // the attachment counts.
            requireView().findViewById<AREditor>(R.id.avDesc).mAre.setHint(R.string.input_description)
            this.toolAre = this.requireView().findViewById<AREditor>(R.id.avDesc).getmToolbar()
            // setFileCount uses toolAre, so this method must run before any attachment row can be
            // deleted; initView calls it ahead of setupAttachView.
            this.toolAre.useNormalStyle(false)
            this.requireView().findViewById<LinearLayout>(R.id.lnContainer).addView(this.toolAre)
            this.toolAre.showStyle(false)
            this.requireView().findViewById<AREditor>(R.id.avDesc).mAre.onFocusChangeListener =
                View.OnFocusChangeListener { view, hasFocus ->
                    this.toolAre.showStyle(hasFocus)
                }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Đếm số file, ảnh khi attach
     */
    private fun setFileCount() {
        // Arguments go in the order files, camera images, gallery images, matching the three
        // counters.
        toolAre.setTextCountAttach(fileCount, cameraCount, imageCount)
    }

    /**
     * Hàm hiển thị recyclerView file ảnh
     */
    private fun setupAttachView() {
        // The adapter starts with no items (null). The first lambda opens a preview and the
        // trailing lambda handles a deleted row.
        try {
            fileAdapter = FileChooserAdapter(
                context!!,
                null,
                onPreviewImage = { item ->
                    //Select file ảnh
                    this.fileAdapter.items?.let {
                        // The index is -1 when the item is not found or the list is null, and the
                        // range check then skips the viewer. With three items and the second
                        // tapped, the viewer opens at index 1 over the full attachment list, which
                        // includes non-image files.
                        val currentItemPreviewIndex =
                            this.fileAdapter.items?.indexOf(item) ?: -1
                        val images =
                            this.fileAdapter.items ?: arrayListOf()
                        if (currentItemPreviewIndex in 0 until images.size) {
                            ViewImageFullActivity.start(
                                mActivity, images,
                                currentItemPreviewIndex
                            )
                        }
                    }
                }
            ) { item ->
                //Delete row
                item?.let {
                    // FILE rows lower fileCount and CAMERA_IMAGE rows lower cameraCount; any other
                    // type lowers imageCount.
                    if (item.fileType == EFileType.FILE.code) {
                        fileCount--
                    } else if (item.fileType == EFileType.CAMERA_IMAGE.code) {
                        cameraCount--
                    } else {
                        imageCount--
                    }

                    //Cập nhật số lượng file đính kèm
                    setFileCount()
                }
            }
            requireView().findViewById<RecyclerView>(R.id.rvFile).adapter = fileAdapter
            requireView().findViewById<RecyclerView>(R.id.rvFile).layoutManager =
                LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            requireView().findViewById<RecyclerView>(R.id.rvFile).addItemDecoration(
                HorizSpaceLayoutDecorationForFileList(
                    context!!
                )
            )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm setup dữ liệu ưu tiên cho task
     */
    private fun setPriority(priority: ObjectPopup?) {
        // Updates both copies together; a null priority also clears the code stored on mTaskItem.
        this.priority = priority
        mTaskItem.priority = priority?.code
    }

    /**
     * Hàm xử lý sự kiện click
     */
    override fun onClick(view: View?) {
        // A null view is ignored before anything is disabled or hidden.
        if (view === null) {
            return
        }
        //Disable view
        GovCommon.disableView(view)
        //Ẩn bàn phím
        KeyboardUtils.hideSoftKeyboard(mActivity)
        // Every handled click first disables the tapped view through GovCommon and hides the
        // keyboard; an id not listed below does nothing more.
        when (view.id) {
            R.id.ivCloseFragmentAddTask -> {
                //Đóng form
                this.dismiss()
            }

            // The empty placeholder row and the plus icon shown beside existing coordinators open
            // the same multi-choice picker.
            R.id.ivAddCoordinator, R.id.lnCoordinator -> {
                //Action thêm phối hợp
                this.selectCoordinator()
            }

            R.id.lnAddChildTask -> {
                //Action thêm công việc con
                this.addChildTask()
                // The title is shown right away, because the new row is only known to be present
                // once addChildTask has added it.
                this.requireView().findViewById<AppCompatTextView>(R.id.tvSubTaskTitle).visibility =
                    View.VISIBLE
            }

            // Passes the main task with no position, unlike the child-row path, which also passes
            // an adapter position.
            R.id.flUnit -> {
                //Action thêm người thực hiện
                this.selectImplementer(mTaskItem)

            }

            R.id.flDueDate -> {
                //Action thêm thời hạn
                this.selectDueDate(mTaskItem)
            }

            R.id.rlPriority -> {
                //Action thêm mức độ ưu tiên
                this.processPriority()
            }

            R.id.tvSave -> {
                //Lưu công việc
                this.saveTask()
            }

            R.id.lnPersonAssigning -> {
                //Chọn người giao
                this.selectAssigner()
            }
        }
    }

    /**
     * Hàm lưu công việc
     */
    private fun saveTask() {
        try {
            // All fields are copied into mTaskItem before validation, so the check sees the
            // trimmed name as it is now, and the child list becomes the adapter's current rows.
            mTaskItem.taskName =
                this.requireView().findViewById<EditText>(R.id.edtTaskName).text.toString().trim()
            // The description is stored as the HTML produced by the rich-text editor, not as plain
            // text.
            mTaskItem.description = this.requireView().findViewById<AREditor>(R.id.avDesc).mAre.html
            mTaskItem.listTaskChildForAdd = this.subTaskAdapter.items
            // Nothing is sent when validation fails; the toast comes from validateTaskBeforeSave,
            // and the keyboard is hidden either way.
            if (this.validateTaskBeforeSave()) {
                mPresenter.saveTask(mTaskItem, this.fileAdapter.items)
            }
            KeyboardUtils.hideSoftKeyboard(mActivity)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý mở form dialog chọn assigner
     */
    private fun selectAssigner() {
        try {
            // The dialog opens with the current assignerID preselected; its callback writes the
            // assigner into mTaskItem and then refreshes the assigner text.
            val dialog = AssignerDialog.newInstance(mTaskItem.assignerID, { assigner ->
                mTaskItem.setAssigner(assigner)
                setUpViewAssigner()
            })
            dialog.show(childFragmentManager)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý mở form dialog chọn phối hợp
     */
    private fun selectCoordinator() {
        try {
            // Seeded with the current coordinators. An empty selection is ignored, so closing the
            // picker with nothing chosen keeps the existing coordinators.
            val dialog = ChooseEmployeeDialog(
                isChooseMulti = true,
                listSelectedBefore = mTaskItem.listCoordinator,
                consumer = { items ->
                    if (items.isNotEmpty()) {
                        mTaskItem.setCoordinator(items, true)
                        setUpCoordinator()
                    }
                }
            )
            dialog.taskDetailEntity = mTaskItem
            // A group selection is applied only if every member has a userID. Otherwise a warning
            // lists the units whose userID is null, and none of the selection is applied.
            dialog.callBackSelectGroup = { items ->
                val isNotExistUser = items.any {
                    it.userID === null
                }
                if (isNotExistUser) {
                    val arrUnitsAddName = arrayListOf<String>()
                    items.filter { it.userID === null }.forEach {
                        arrUnitsAddName.add(it.organizationUnitName ?: "")
                    }
                    // The list's toString has its brackets stripped and semicolons turned into
                    // commas. Units "A" and "B" give "[A, B]", which becomes "A, B" in the warning
                    // text.
                    val message =
                        getString(
                            R.string.description_warning, arrUnitsAddName.toString().replace("[", "")
                                .replace("]", "").replace(";", ",")
                        )
                    // The warning uses the parent fragment manager, not childFragmentManager, and
                    // is skipped when that manager is null.
                    fragmentManager?.let {
                        WarningDialog.newInstance(
                            null, message
                        ).show(
                            it
                        )
                    }
                } else {
                    if (items.isNotEmpty()) {
                        mTaskItem.setCoordinator(items, true)
                        setUpCoordinator()
                    }
                }
            }
            dialog.show(childFragmentManager)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý class dialog chọn thời gian
     */
    private fun selectDueDate(item: TaskDetailEntity?, positionItem: Int? = null) {
        // The dialog opens on the item's current range, or on an empty RangeDateTimeEntity when
        // the item or its range is null. DueDateCallback receives the item, the row position and
        // this fragment.
        try {
            val formDueDate = FormDateDialog()
            val dueDate = item?.timeRange ?: RangeDateTimeEntity()
            formDueDate.setCurrentTimeSelected(dueDate)
                .setConsumer(DueDateCallback(item, positionItem, this))
                .show(fragmentManager!!)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý mở form dialog chọn người thực hiện
     */
    private fun selectImplementer(itemTask: TaskDetailEntity, positionItem: Int? = null) {
        // Single-choice picker, preselected with the current executor when there is one.
        try {
            //Khởi tạo list
            val list =
                if (itemTask.executor === null) arrayListOf() else arrayListOf(itemTask.executor!!)
            //Khởi tạo sự kiện chọn người thực hiện
            val dialog = ChooseEmployeeDialog(
                isChooseMulti = false,
                list,
                ImplementerCallback(itemTask, positionItem, this)
            )
            // The dialog's taskDetailEntity is always the parent task, even when a child row's
            // implementer is being chosen.
            dialog.taskDetailEntity = mTaskItem
            dialog.show(childFragmentManager)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm xử lý mở form dialog chọn độ ưu tiên
     */
    private fun processPriority() {
        try {
            // Opens on the current priority; the callback stores the choice, then redraws the
            // priority text and colour.
            val priorityDialog = PriorityDialog.newInstance(this.priority, consumer = {
                //Setup lại giá trị cho priority và màu sắc priority
                setPriority(it)
                //setup view priority
                setUpViewPriority()
            })
            // Returns without showing anything when the fragment has no fragment manager.
            priorityDialog.show(fragmentManager ?: return)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm hiển thị tên người giao
     */
    private fun setUpViewAssigner() {
        try {
            this.requireView().findViewById<AppCompatTextView>(R.id.tvPersonAssign).text =
                mTaskItem.assignerName
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm setup dữ liệu view ưu tiên
     */
    private fun setUpViewPriority() {
        try {
            // The text comes from the item's option and the card background from its display
            // resource; with no priority, the normal-priority border drawable is used.
            this.requireView().findViewById<AppCompatTextView>(R.id.tvPriority).text =
                this.priority?.option
            //Set màu ưu tiên cho độ ưu tiên
            this.requireView().findViewById<CardView>(R.id.cardPriority)
                .setBackgroundResource(
                    this.priority?.display ?: R.drawable.bg_border_priority_normal
                )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hiển thị danh sách người phối hợp
     */
    private val itemsCoordinator = arrayListOf<EmployeeEntity>()
    /**
     * With no coordinators, only the placeholder row is shown. Otherwise the avatar strip is
     * shown, and its shared list is refilled from mTaskItem.
     */
    private fun setUpCoordinator() {
        try {
            if (mTaskItem.listCoordinator.isEmpty()) {
                this.requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility =
                    View.GONE
                this.requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility =
                    View.VISIBLE
            } else {
                this.requireView().findViewById<LinearLayout>(R.id.lnCoordinatorSelectedBound).visibility =
                    View.VISIBLE
                this.requireView().findViewById<LinearLayout>(R.id.lnCoordinator).visibility =
                    View.GONE
                // The list is cleared and refilled in place rather than reassigned, because the
                // coordinator adapter holds this exact instance.
                this.itemsCoordinator.clear()
                itemsCoordinator.addAll(mTaskItem.listCoordinator)
                adapterCoordinator.notifyDataSetChanged()
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm khởi tạo view khi chọn được người thực thực hiện
     */
    internal fun setUpImplementer() {
        // The selected-implementer view depends only on executorID. A null id shows the empty row
        // even if a name is set.
        try {
            if (mTaskItem.executorID == null) {
                this.requireView().findViewById<LinearLayout>(R.id.lnUnitSelectedBound).visibility =
                    View.GONE
                this.requireView().findViewById<LinearLayout>(R.id.lnUnit).visibility = View.VISIBLE
            } else {
                this.requireView().findViewById<LinearLayout>(R.id.lnUnitSelectedBound).visibility =
                    View.VISIBLE
                this.requireView().findViewById<LinearLayout>(R.id.lnUnit).visibility = View.GONE
                // The avatar first gets text from the executor's name in textGray, and is then
                // given the executor's id to load a picture from.
                this.requireView().findViewById<AvatarView>(R.id.avImplementer)
                    .setTextAvatar(
                        mTaskItem.executorName,
                        ContextCompat.getColor(mActivity, R.color.textGray)
                    )
                    .setAvatarFromId(mTaskItem.executorID)
                this.requireView().findViewById<AppCompatTextView>(R.id.tvImplementerName).text =
                    mTaskItem.executorName ?: ""
                val jobPosition =
                    String.format(
                        "%s - %s",
                        mTaskItem.executorPosition ?: "",
                        mTaskItem.executorOrganizationUnitName ?: ""
                    )
                this.requireView().findViewById<AppCompatTextView>(R.id.tvImplementerJobPosition).text =
                    jobPosition
                // If either part is missing, the separator is removed. "Manager - " becomes
                // "Manager", " - Sales" becomes "Sales", and " - " becomes "".
                if (mTaskItem.executorPosition.isNullOrEmpty() || mTaskItem.executorOrganizationUnitName.isNullOrEmpty()) {
                    this.requireView().findViewById<AppCompatTextView>(R.id.tvImplementerJobPosition).text =
                        jobPosition.replace(" - ", "")
                }
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Hàm hiển thị thời hạn của công việc
     */
    internal fun setupDueDateForTask(itemTask: TaskDetailEntity?) {
        // A null item or a null timeRange leaves the due-date views as they are. With an end date,
        // the selected view is shown, and the from-date line appears only when a start date
        // exists. Without an end date, the form goes back to the empty row. Whichever item is
        // passed, it updates the main task's due-date views.
        if (itemTask != null) {
            try {
                val timeRange = itemTask.timeRange
                if (timeRange != null) {
                    if (timeRange.endDate != null) {
                        if (timeRange.startDate == null) {
                            this.requireView().findViewById<LinearLayout>(R.id.lnFromDate).visibility =
                                View.GONE
                        } else {
                            this.requireView().findViewById<LinearLayout>(R.id.lnFromDate).visibility =
                                View.VISIBLE
                        }
                        TaskBusiness.setTextTimeColor(
                            mActivity,
                            this.requireView().findViewById<AppCompatTextView>(R.id.tvFromDate),
                            this.requireView().findViewById<AppCompatTextView>(R.id.tvToDate),
                            itemTask,
                            true,
                            this.requireView().findViewById<AppCompatImageView>(R.id.avDueDateSelected)
                        )
                        this.requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility =
                            View.VISIBLE
                        this.requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility =
                            View.GONE
                    } else {
                        this.requireView().findViewById<LinearLayout>(R.id.lnDueDateSelectedBound).visibility =
                            View.GONE
                        this.requireView().findViewById<LinearLayout>(R.id.lnDueDate).visibility =
                            View.VISIBLE
                    }
                }
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }
    }

    /**
     * Kiểm tra có file đủ đủ điều kiện để save hay không
     */
    private fun isFileAttachTooLarge(): Boolean {
        // Sums saveFileObject.fileSize over all attachments, counting null entries as 0, and
        // compares the total against 10240. For example, 6000 and 5000 give 11000, which counts as
        // too large. An exception is logged and treated as not too large.
        return try {
            var countFileSize = 0L
            fileAdapter.items?.forEach {
                countFileSize += it?.saveFileObject?.fileSize ?: 0L
            }
            countFileSize > 10240L
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
            false
        }
    }

    /**
     * Hàm kiểm tra task hợp lệ hay không
     */
    private fun validateTaskBeforeSave(): Boolean {
        // Checks run in order and stop at the first failure: an empty name reports only the name
        // error, even if the attachments are also too large.
        val taskName = mTaskItem.taskName
        return if (taskName.isNullOrEmpty()) {
            showToastError(getString(R.string.please_input_task_name))
            false
        } else {
            if (isFileAttachTooLarge()) {
                showToastError(getString(R.string.file_attach_too_large))
                false
            } else true
        }
    }

    /**
     * Tạo xong công việc, sẽ thực hiện hàm dưới này
     */
    override fun createTaskDone(taskItem: TaskDetailEntity?, mes: String?) {
        // On success, the form is dismissed, the new task is posted on the default EventBus as
        // EventAddTask, and its detail screen opens in a standalone activity by taskID. A null
        // task shows the presenter's message, or the generic application error when that is null.
        if (taskItem !== null) {
            //Đóng form
            this.dismiss()
            //Update danh sách công việc
            EventBus.getDefault().post(EventAddTask(taskItem))
            //Mở màn hình chi tiết công việc
            AloneFragmentActivity
                .with(context!!)
                .parameters(
                    TaskDetailFragment.newBundle(
                        taskID = taskItem.taskID
                    )
                )
                .start(TaskDetailFragment::class.java)
        } else {
            this.showToastError(mes ?: getString(R.string.ApplicationError))
        }
    }

    /**
     * Hàm log firebase current screen
     */
    override fun onResume() {
        // The flag is set before logging, so later resumes of this instance skip it. The screen
        // name is written to the error log under "CurrentScreen" and also sent to Firebase as the
        // current screen.
        super.onResume()
        if (!isLogFirebaseScreen) {
            isLogFirebaseScreen = true
            Log.e("CurrentScreen", AddTaskFragment::class.java.simpleName)
            GovCommon.setFirebaseCurrentScreen(mActivity, AddTaskFragment::class.java)
        }
    }
}
