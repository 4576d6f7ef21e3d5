/*
 * Shows a dialog where the user picks employees from up to three tabs and returns the picks
 * through callbacks. initViewPager builds the tabs from the constructor flags: the first tab is
 * always added, the organization tab only outside local-only mode, and the group tab only in
 * multi-select. In single-select, each tab's own lambda reports the choice, calls consumer and
 * closes the dialog. In multi-select, the accept button merges every tab's selection and, when
 * groups are chosen, fetches their members from the API before calling back. Public flags and
 * taskDetailEntity must be set before initView runs.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.PagerAdapter
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.GroupEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.GetEmployeesOfGroupParam
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.ui.main.add.executor.ExecutorFragment
import vn.cyretro.task.gso.ui.main.add.group.GroupFragment
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationFragment
import vn.cyretro.task.gso.utils.GovCommon

/**
 * isChooseMulti decides whether the accept button and the group tab exist; listSelectedBefore is
 * handed, as a clone, to the executor and group tabs as the starting selection.
 */
class ChooseEmployeeDialog(
    private var isChooseMulti: Boolean,
    private val listSelectedBefore: ArrayList<EmployeeEntity> = arrayListOf(),
    var consumer: ((list: ArrayList<EmployeeEntity>) -> Unit)? = null
) :
    BaseDialogFragment() {

    /**
     * Supplies the assigner ID, the task ID and the coordinator list; when null, the task ID
     * becomes -1 and local-only mode has no data.
     */
    var taskDetailEntity: TaskDetailEntity? = null
    /**
     * Used only on the group-fetch path, where it takes precedence over consumer.
     */
    var callBackSelectGroup: ((list: ArrayList<EmployeeEntity>) -> Unit)? = null
    /**
     * When true, the organization tab is left out and the first tab shows only the task's
     * coordinators.
     */
    var isOnlySelectPersonWithListLocal = false

    private lateinit var pagerAdapter: PagerAdapter

    /**
     * Overwritten by the single-select callbacks of the executor and organization tabs.
     */
    private var listEmployee = arrayListOf<EmployeeEntity>()
    /**
     * Read from the cache when the dialog is constructed; local-only mode uses it to drop the
     * logged-in user from the list.
     */
    var userLogin: User = GovCommon.getCacheUser()

    //tránh việc truyền tham chiếu và mất các dữ liệu trước.
    private var selectedListBeforeCopy = listSelectedBefore.clone() as ArrayList<EmployeeEntity>
    override fun getLayoutId() = R.layout.dialog_choose_employee

    override fun initView(view: View) {
        try {
            initViewPager()
            // Single-select needs no button because the tabs report a pick straight away.
            view.findViewById<AppCompatTextView>(R.id.btnAccept).visibility = if (isChooseMulti) View.VISIBLE else View.GONE
            view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener(closeClickListener)
            view.findViewById<AppCompatTextView>(R.id.btnAccept).setOnClickListener(acceptClickListener)

            // Selected and unselected tab text share one colour here, so the selected tab gets no
            // distinct text styling.
            if (isOnlySelectPersonWithListLocal) {
                view.findViewById<TabLayout>(R.id.tabLayout).setSelectedTabIndicatorColor(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.white
                    )
                )
                view.findViewById<TabLayout>(R.id.tabLayout).setTabTextColors(
                    ContextCompat.getColor(
                        mActivity,
                        R.color.textBlack
                    ), ContextCompat.getColor(mActivity, R.color.textBlack)
                )
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * Also used by onStart to size the dialog window.
     */
    override fun getLayoutWidth(): Int {
        return (GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.dimen_50))
    }

    private val acceptClickListener =
        View.OnClickListener {
            try {
                // Index 0 is always the executor tab because initViewPager adds it first.
                val listSelected = (pagerAdapter.fragmentList[0] as ExecutorFragment).listSelected

                // Index 1 is the organization tab only when local-only mode is off; otherwise that
                // tab does not exist.
                val listEmployee =
                    if (!isOnlySelectPersonWithListLocal)
                        (pagerAdapter.fragmentList[1] as OrganizationFragment).listEmployee
                    else arrayListOf()

                // The group tab is added last and only in multi-select.
                val listGroupEntity =
                    if (isChooseMulti)
                        (pagerAdapter.fragmentList.last() as GroupFragment).getListSelected()
                    else arrayListOf()

                if (listSelected.isNullOrEmpty() && listEmployee.isNullOrEmpty() && listGroupEntity.isNullOrEmpty()) {
                    showToastError(getString(R.string.please_select_at_least_coordinator))
                } else {
                    val selectedEmployees = arrayListOf<EmployeeEntity>()
                    selectedEmployees.addAll(listSelected!!)

                    // Add organization employees not already selected
                    for (employee in listEmployee) {
                        // Duplicates are matched by userID: executor picks 5 and 7 plus
                        // organization picks 7 and 9 give 5, 7 and 9, keeping the executor's entry
                        // for 7.
                        if (selectedEmployees.none { it.userID == employee.userID }) {
                            selectedEmployees.add(employee)
                        }
                    }

                    if (listGroupEntity.isNullOrEmpty()) {
                        // map is used only for its side effect of marking each entry as an insert;
                        // the group path below passes the list on without setting this state.
                        selectedEmployees.map { it.state = ModelSateEnum.Insert.code }
                        consumer?.invoke(selectedEmployees)
                        dismiss()
                    } else {
                        getEmployeeFromGroupIDs(selectedEmployees, listGroupEntity)
                    }
                }
            } catch (ex: java.lang.Exception) {
                GovCommon.handleException(ex)
            }
        }

    /**
     * Joins the group IDs with semicolons, so groups 3, null and 8 become "3;0;8" once dropLast
     * removes the trailing separator.
     */
    private fun getEmployeeFromGroupIDs(
        listEmployee: ArrayList<EmployeeEntity>,
        listGroupEntity: ArrayList<GroupEntity>
    ) {
        try {
            showDialogLoading()
            var ids = ""
            for (groupEntity in listGroupEntity) {
                ids += "${groupEntity.groupID ?: 0};"
            }
            ids = ids.dropLast(1)
            // Failures only hide the loader and leave the dialog open; on success, group members
            // are appended to the merged list without the userID check used above.
            model.async(
                compositeDisposable,
                apiService.getEmployeesOfGroup(GetEmployeesOfGroupParam(ids)),
                object : ICallbackResponse<ArrayList<EmployeeEntity>> {
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        hideDialogLoading()
                    }

                    override fun onFail(error: String?) {
                        hideDialogLoading()
                    }

                    override fun onSuccess(response: java.util.ArrayList<EmployeeEntity>?) {
                        response?.run { listEmployee.addAll(this) }

                        (callBackSelectGroup ?: consumer)?.invoke(listEmployee)

                        hideDialogLoading()
                        // Allowing state loss avoids an exception when the response arrives after
                        // the host has saved its state.
                        dismissAllowingStateLoss()
                    }
                })
        } catch (ex: java.lang.Exception) {
            GovCommon.handleException(ex)
        }
    }

    private val closeClickListener = View.OnClickListener {
        GovCommon.disableView(it)
        dismiss()
    }

    /**
     * The order of the addFragment calls fixes the tab indices that acceptClickListener relies on.
     */
    private fun initViewPager() {
        try {
            pagerAdapter = PagerAdapter(childFragmentManager)

            val userIDAssign = taskDetailEntity?.assignerID
            val taskID = taskDetailEntity?.taskID ?: -1
            pagerAdapter.addFragment(
                ExecutorFragment(isChooseMulti, userIDAssign, taskID, selectedListBeforeCopy) {
                    listEmployee = it
                    consumer?.invoke(it)
                    dismiss()
                }.apply {
                    if (isOnlySelectPersonWithListLocal) {
                        this.isUsingDataLocal = true

                        // Nếu là nhân viên phối hợp trong task thì loại bỏ dữ liệu user đăng nhập
                        val data: ArrayList<EmployeeEntity>? = taskDetailEntity?.getCombination()?.filter { it.userID != userLogin.userID }?.toCollection(ArrayList())
                        this.dataLocal = data
                    }

                },
                getString(if (isOnlySelectPersonWithListLocal) R.string.coordinator_title else R.string.employee)
            )
            if (!isOnlySelectPersonWithListLocal) pagerAdapter.addFragment(
                OrganizationFragment(isChooseMulti, taskDetailEntity?.assignerID) {
                    listEmployee = it
                    consumer?.invoke(it)
                    dismiss()
                }, getString(R.string.organization)
            )
            if (isChooseMulti) pagerAdapter.addFragment(
                GroupFragment(
                    selectedListBeforeCopy
                ), getString(R.string.group_title)
            )
            this.requireView().findViewById<ViewPager>(R.id.vpData).adapter = pagerAdapter
            requireView().findViewById<TabLayout>(R.id.tabLayout)
                .setupWithViewPager(requireView().findViewById<ViewPager>(R.id.vpData))
            // A limit of 3 covers every possible page, so each tab keeps its view, and the
            // selection in it, while the user moves to other tabs.
            requireView().findViewById<ViewPager>(R.id.vpData).offscreenPageLimit = 3
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }


    /**
     * The window is set in onStart; its height is the screen height minus the avatar_medium
     * dimension.
     */
    override fun onStart() {
        super.onStart()
        try {
            this.dialog?.window?.setLayout(
                getLayoutWidth(),
                GovCommon.getScreenHeight(mActivity)
                        - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
            )
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
