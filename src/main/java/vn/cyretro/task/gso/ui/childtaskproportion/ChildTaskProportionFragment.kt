/*
 * Lets the user review the child tasks of one parent task and save a weight for each. The parent
 * id comes from the fragment arguments, the presenter loads the children into listSubTask, and
 * that same list backs the vertical child adapter. The selected child's weight drives a horizontal
 * strip in listItemProportion: one cell per unit of total weight, with the first N cells marked
 * selected, where N is that child's weight. Any selection or weight change reported by the child
 * adapter rebuilds the strip and attaches a new ProportionAdapter. Confirming sends every child's
 * weight to the presenter, and the activity closes once the save succeeds.
 */
package vn.cyretro.task.gso.ui.childtaskproportion

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlinx.android.synthetic.main.fragment_child_task_proportion.*
import vn.cyretro.task.R
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.ItemDecorator
import vn.com.cyretro.tms.viewcontroller.main.tasks.taskdetails.childtaskproportion.ProportionAdapter
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.SaveTaskWeightParam
import vn.cyretro.task.gso.ui.childtaskproportion.proportionObject.ProportionEnum
import vn.cyretro.task.gso.ui.childtaskproportion.proportionObject.ProportionItem
import vn.cyretro.task.gso.ui.childtaskproportion.proportionObject.SubTaskItemWithProportion
import vn.cyretro.task.gso.utils.GovCommon

class ChildTaskProportionFragment : BaseFragment<IChildTaskProportionContract.IChildTaskProportionPresenter>() ,
    IChildTaskProportionContract.IChildTaskProportionView{

    /**
     * Assigned in initRvChildTask and given the same listSubTask reference, so changes to either
     * are seen by both.
     */
    lateinit var childTaskAdapter: ChildTaskAdapter
    var parentTaskId = 0
    /**
     * Index into listSubTask of the selected child; it starts at 0, matching the first child that
     * onGetChildTaskSuccess marks selected.
     */
    private var selectedProportionPostionOnListSubTask = 0
    /**
     * Replaced with a fresh instance on every rebuild in reinitProportionAdapterAndNotifyAll.
     */
    private var proportionAdapter = ProportionAdapter()
    /**
     * Rebuilt in place and handed to each proportion adapter by reference.
     */
    private val listItemProportion = arrayListOf<ProportionItem>()

    /**
     * For example, weights 3 and 2 sum to 5, giving LEFT, three MIDDLE and RIGHT cells; selecting
     * the weight-3 child then marks cells 0 to 2.
     */
    private fun initDataListProportion(selectProportion: Int) {
        listItemProportion.clear()
        // With zero or one child the strip stays empty, so no cell gets selected.
        if (listSubTask.size > 1) {

            listItemProportion.add(
                ProportionItem(
                    false,
                    listSubTask[0].subTask,
                    ProportionEnum.LEFT_ITEM
                )
            )
            // A null weight counts as 1; if the sum is below 2 the range is empty and no middle
            // cells are added.
            val numberOfMiddleItem = listSubTask.sumOf { it.subTask?.weight ?: 1 } - 2
            for (i in 0 until numberOfMiddleItem) {
                listItemProportion.add(ProportionItem(false, null, ProportionEnum.MIDDLE_ITEM))
            }
            listItemProportion.add(
                ProportionItem(
                    false,
                    listSubTask[listSubTask.size - 1].subTask,
                    ProportionEnum.RIGHT_ITEM
                )
            )

        }
        if(selectProportion > 0)
        {
            // Capped at the list size so a weight above the total cannot index past the end.
            for (i in 0 until selectProportion.coerceAtMost(listItemProportion.size))
            {
                listItemProportion[i].isSelected = true
            }
        }
    }

    var listSubTask = arrayListOf<SubTaskItemWithProportion>()

    private fun initRvChildTask() {
        rvChildTask.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
        // The selection callback flags only the tapped row and records its index before
        // rebuilding; the weight-change callback only rebuilds.
        childTaskAdapter = ChildTaskAdapter(itemSelectedConsumer = {selectedPos ->
            selectedProportionPostionOnListSubTask = selectedPos
            listSubTask.forEachIndexed { index, data ->
                data.isSelected = index == selectedPos
            }
            reinitProportionAdapterAndNotifyAll()
        }, itemChangeProportionConsumer = {
            reinitProportionAdapterAndNotifyAll()
        })
        rvChildTask.adapter = childTaskAdapter
        childTaskAdapter.listSubTask = listSubTask
    }

    private fun initRvProportion() {
        try {

            rvProportion.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
            proportionAdapter.list = listItemProportion
            rvProportion.adapter = proportionAdapter
            // The decoration is added only here; rebuilds swap just the adapter, so decorations do
            // not stack up.
            rvProportion.addItemDecoration(ItemDecorator(mActivity))
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    private fun reinitProportionAdapterAndNotifyAll() {
        // Posted to run later on the view's message queue instead of inside the adapter callback
        // that started this rebuild.
        rvChildTask.post {
            childTaskAdapter.notifyDataSetChanged()
        }
        if(selectedProportionPostionOnListSubTask > -1)
        {
            // If the selected child's weight is null, the strip is not rebuilt and keeps its
            // previous cells.
            listSubTask[selectedProportionPostionOnListSubTask].subTask?.weight?.let {
                initDataListProportion(
                    it
                )
            }
        }else
            initDataListProportion(0)
        // A new adapter is attached and given the list each time instead of reusing the old one.
        proportionAdapter = ProportionAdapter()
        rvProportion.adapter = proportionAdapter
        proportionAdapter.list = listItemProportion
        proportionAdapter.notifyDataSetChanged()
    }

    override fun getPresenter(): IChildTaskProportionContract.IChildTaskProportionPresenter {
        return ChildTaskProportionPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_child_task_proportion
    }

    companion object {
        private const val TASK_ID = "TASK_ID"

        /**
         * The key is left out when taskId is null, so getDataBundle then reads 0.
         */
        fun newBundle(taskId: Int?): Bundle {
            val bundle = Bundle()
            if (taskId != null) {
                bundle.putInt(TASK_ID, taskId)
            }
            return bundle
        }
    }


    fun getDataBundle() {
        // getInt yields 0 when the key is missing, and the elvis covers null arguments.
        parentTaskId = arguments?.getInt(TASK_ID) ?: 0
    }
    override fun initView(view: View) {
        try {
            val params = toolbar.layoutParams as RelativeLayout.LayoutParams
            // Pushes the toolbar down by the status bar height.
            params.topMargin = GovCommon.getHeightStatusBar(context!!)
            toolbar.layoutParams = params
            ivBack.setOnClickListener {
                mActivity.finish()
            }
            tvCancel.setOnClickListener {
                mActivity.finish()
            }
            tvConfirm.setOnClickListener {
                showDialogLoading()
                val list = arrayListOf<TaskDetailEntity>()
                // Missing ids default to 0 and a missing weight to 1, the same default the strip
                // uses.
                list.addAll(listSubTask.map { taskProportion ->
                    TaskDetailEntity(taskID = taskProportion.subTask?.taskID?:0, parentID = taskProportion.subTask?.parentID ?:0,
                    weight = taskProportion.subTask?.weight?:1)
                })
                mPresenter.saveTaskWeight(SaveTaskWeightParam(parentTaskId, IsUpdateProcessByChild = true, TaskChilds = list))

            }
            //load danh sach task con
            getDataBundle()
            showDialogLoading()
            // Relies on getDataBundle having just set parentTaskId from the arguments.
            mPresenter.getListChildTask(parentTaskId)
            //init du lieu va view
            initRvProportion()
            initRvChildTask()
            // Builds the strip from whatever listSubTask holds now; the isNotEmpty check avoids
            // indexing into an empty list.
            if (selectedProportionPostionOnListSubTask > -1) {
                if (listSubTask.isNotEmpty()) {
                    listSubTask[selectedProportionPostionOnListSubTask].subTask?.weight?.let {
                        initDataListProportion(
                            it
                        )
                    }
                }
            }
            else
                initDataListProportion(0)
            proportionAdapter.notifyDataSetChanged()
            childTaskAdapter.notifyDataSetChanged()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onGetChildTaskSuccess(list: ArrayList<TaskDetailEntity>) {
        try {
            hideDialogLoading()
            // Results are appended to listSubTask, which the child adapter already references, so
            // no reassignment is needed.
            listSubTask.addAll(list.map {
                SubTaskItemWithProportion(subTask = it)
            })
            if(listSubTask.size > 0)
                // Marks the first child selected to agree with
                // selectedProportionPostionOnListSubTask starting at 0.
                listSubTask[0].isSelected = true
            reinitProportionAdapterAndNotifyAll()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onSaveTaskWeightSuccess() {
        // Closes the screen once the presenter reports that the weights were saved.
        mActivity.finish()
    }
}
