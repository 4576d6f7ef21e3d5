/*
 * Defines the contract between the clone-task screen and its presenter. The view asks the
 * presenter to clone with a CloneTaskParam, and the presenter answers with the resulting task
 * detail (possibly null) on success or an error text on failure.
 */
package vn.cyretro.task.gso.ui.clonetask

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.clonetask.CloneTaskParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

interface ICloneTaskContact {
    interface ICloneTaskView : IBaseView {
        fun onSuccessCloneTaskParam(taskDetailEntity: TaskDetailEntity?)

        fun onFail(error: String?)
    }

    interface ICloneTaskPresenter : IBasePresenter {
        fun cloneTask(param: CloneTaskParam)
    }
}
