/*
 * Pairs an add-task view and presenter: the presenter receives a task with optional files to save,
 * and the view receives the created task or an error message.
 */
package vn.cyretro.task.gso.ui.main.add

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

interface IAddTaskContract {
    interface IAddTaskView : IBaseView {
        /**
         * Both parameters are nullable, and error defaults to null, so a caller may pass only the
         * task.
         */
        fun createTaskDone(taskItem: TaskDetailEntity?, error: String? = null)
    }

    interface IAddTaskPresenter : IBasePresenter {
        fun saveTask(taskItemLocal: TaskDetailEntity, files: ArrayList<FileModel>?)
    }
}
