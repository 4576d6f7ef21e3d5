/*
 * Pairs a view and presenter for forwarding a task: forwardTask takes a ForwardTaskParam, and the
 * view has separate callbacks for failure and success.
 */
package vn.cyretro.task.gso.ui.forwardtask

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.forwardtask.ForwardTaskParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

interface IForwardTaskContact {
    interface IForwardTaskView : IBaseView {
        fun onFail(error: String?)
        /**
         * The task detail is nullable, so a success may arrive without one.
         */
        fun onSuccessForwardTask(taskDetailEntity: TaskDetailEntity?)

    }

    interface IForwardTaskPresenter : IBasePresenter {
        fun forwardTask(param: ForwardTaskParam)

    }
}
