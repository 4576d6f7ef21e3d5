/*
 * Contract between the child-task proportion screen and its presenter: the presenter loads a
 * parent's child tasks and saves weights, and the view receives the results.
 */
package vn.cyretro.task.gso.ui.childtaskproportion

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.param.SaveTaskWeightParam

interface IChildTaskProportionContract {
    interface IChildTaskProportionView : IBaseView {
        /**
         * ChildTaskProportionPresenter calls this only with a non-empty list.
         */
        fun onGetChildTaskSuccess(list: ArrayList<TaskDetailEntity>)
        fun onSaveTaskWeightSuccess()
    }

    interface IChildTaskProportionPresenter : IBasePresenter {
        fun getListChildTask(parentId: Int)
        fun saveTaskWeight(body: SaveTaskWeightParam)
    }
}
