/*
 * Creates a task through the model, then creates its child tasks one at a time once the server
 * returns the created parent. saveTask resets the shared counters and parent reference.
 * setUpChildTasks links each pending child to the server's parent, and saveChildTasks sends each
 * next child from inside the previous call's callback.
 */
package vn.cyretro.task.gso.ui.main.add

import io.reactivex.disposables.CompositeDisposable
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.entity.task.TaskModel
import vn.cyretro.task.gso.utils.GovCommon

class AddTaskPresenter(viewContract: IAddTaskContract.IAddTaskView, compositeDisposable: CompositeDisposable) :
    BasePresenter<IAddTaskContract.IAddTaskView, TaskModel>(
        viewContract,
        compositeDisposable
    ), IAddTaskContract.IAddTaskPresenter {

    /**
     * Server copy of the parent task, kept so the final callback can report it after the children
     * are saved.
     */
    private var parentTask: TaskDetailEntity? = null
    private var totalTaskChildCount: Int = 0
    /**
     * Index of the next child to send and count already saved; saveTask resets it before each run.
     */
    private var taskChildCountSuccess: Int = 0
    private var totalFileNeedUpload: Int = 0

    override fun createModel() = TaskModel(apiService)

    /**
     * Lưu lần lượt các công việc con
     * @param tasks
     */
    private fun saveChildTasks(tasks: ArrayList<TaskDetailEntity>) {
        try {
            if (taskChildCountSuccess < tasks.size) {
                view.showDialogLoading()
                // The counter doubles as the list index, so children go out strictly in list
                // order. With three children it moves 0, 1, 2, 3, and only at 3 does the view get
                // the parent and the last child's message.
                model?.createTask(tasks[taskChildCountSuccess], {

                }, { _, message ->
                    taskChildCountSuccess++
                    if (taskChildCountSuccess == totalTaskChildCount) {
                        view.hideDialogLoading()
                        view.createTaskDone(parentTask, message)
                    } else {
                        saveChildTasks(tasks)
                    }
                })
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Chuẩn bị dữ liệu task con
     * @param taskItemLocal
     */
    private fun setUpChildTasks(taskItemLocal: TaskDetailEntity, taskItemServer: TaskDetailEntity) {
        try {
            taskItemLocal.listTaskChildForAdd?.forEach {
                it.setParentTask(taskItemServer)
            }
            // The children are linked to the parent first, so listTaskChild gets entries that
            // already carry the parent reference.
            taskItemLocal.listTaskChild = taskItemLocal.listTaskChildForAdd
            // lưu công việc con từng công việc
            saveChildTasks(taskItemLocal.listTaskChild ?: arrayListOf())
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Lưu công việc và các công việc con
     * @param taskItemLocal
     */
    override fun saveTask(taskItemLocal: TaskDetailEntity, files: ArrayList<FileModel>?) {
        totalTaskChildCount = 0
        taskChildCountSuccess = 0
        parentTask = null
        view.showDialogLoading()
        // Loading is hidden here only when there are no children; otherwise saveChildTasks keeps
        // it up until the last child returns.
        model?.createTask(taskItemLocal, {
            if (taskItemLocal.listTaskChildForAdd.isNullOrEmpty()) {
                view.hideDialogLoading()
            }
        }, { taskDetailEntity, message ->
            parentTask = taskDetailEntity
            // Child saving is skipped when the result is null or there are no children, and the
            // parent result is reported directly.
            if (!taskItemLocal.listTaskChildForAdd.isNullOrEmpty() && taskDetailEntity != null) {
                totalTaskChildCount = taskItemLocal.listTaskChildForAdd?.size ?: 0
                setUpChildTasks(taskItemLocal, taskDetailEntity)
            } else {
                view.createTaskDone(taskDetailEntity, message)
            }
        })
    }
}
