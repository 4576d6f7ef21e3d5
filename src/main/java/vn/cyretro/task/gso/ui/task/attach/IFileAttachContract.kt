/*
 * Pairs a presenter that saves attached files for a task with the view it reports to. saveListFile
 * is the request declared here, and the view methods are the outcomes it can signal.
 */
package vn.cyretro.task.gso.ui.task.attach

import vn.cyretro.task.gso.base.presenter.IBasePresenter
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.TaskDetailEntity

/**
 * Description: Interface Contract cho màn hình đính kèm file
 */
interface IFileAttachContract {
    interface IFileAttachPresenter : IBasePresenter {
        /**
         * The lists are nullable, so callers may pass no child tasks, coordinators or files.
         */
        fun saveListFile(isUseForAllChild:Boolean,taskID: Int, listTaskItem: ArrayList<TaskDetailEntity>?, listCoordinator:ArrayList<EmployeeEntity>?, listItems: ArrayList<FileModel>?, isShareFile:Boolean)
    }

    interface IFileAttachView : IBaseView {
        fun uploadFileDone()
        fun nothingTaskChildSelected()
        fun notFileSelected()
        fun notSelectTaskForUse()
        fun uploadFileSuccess()
        fun uploadFileFailed()

    }
}
