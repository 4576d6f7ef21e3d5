/*
 * Handles the file attach screen. It checks the selection and builds semicolon-joined ID strings
 * for the chosen sub-tasks and coordinators. It then sends either one share request or one batch
 * save request through the model's async helper, and reports the outcome to the view. Both
 * requests show the loading dialog first and hide it in onFinish and onError. Any exception thrown
 * while building or sending is caught and passed to GovCommon.handleException.
 */
package vn.cyretro.task.gso.ui.task.attach

import io.reactivex.disposables.CompositeDisposable

import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.BasePresenter
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.task.ObjectFileConfig
import vn.cyretro.task.gso.entity.task.SaveListFileParam
import vn.cyretro.task.gso.entity.task.ShareFileParam
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.service.ServiceRetrofit
import vn.cyretro.task.gso.utils.GovCommon

/**
 * description: đây là class xử lí chính của màn hình đính kèm file
 */
class FileAttachPresenter(view: IFileAttachContract.IFileAttachView, disposable: CompositeDisposable) :
    BasePresenter<IFileAttachContract.IFileAttachView, BaseModel>(view, disposable),
    IFileAttachContract.IFileAttachPresenter {
    /**
     * Supplies the BaseModel whose async method runs both requests in saveListFile.
     */
    override fun createModel(): BaseModel {
        return BaseModel()
    }

    /**
     * description: chia sẻ file hoặc tải file lên cho công việc
     * taskID : id công việc cần upload
     * isUseForAllChild: có sử dụng cho công việc con hay không
     * listTaskItem: danh sách công việc con được select
     * listCoordinator: danh sách người phối hợp
     * listItems: danh sách file cần upload
     * isShareFile: chia sẻ file hay tải file lên
     */
    override fun saveListFile(isUseForAllChild:Boolean,taskID: Int, listTaskItem: ArrayList<TaskDetailEntity>?,listCoordinator:ArrayList<EmployeeEntity>?, listItems: ArrayList<FileModel>?,isShareFile:Boolean) {
        try {
            // A null or empty file list stops here, so no request is made and no loading dialog is
            // shown.
            if (listItems.isNullOrEmpty()){
                view.notFileSelected()
                return
            }
            var taskIdShare = ""
            var listCoordinateShare = ""
            if (!listTaskItem.isNullOrEmpty()){
                listTaskItem.forEach {
                    // A null taskID is written as 0. For example, sub-tasks with IDs 5 and null
                    // build "5;0;", which becomes "5;0" after the trim below.
                    taskIdShare += it.taskID ?: 0
                    taskIdShare += ";"
                }
            }
            // The trailing separator is dropped only when something was appended, so an empty
            // selection stays an empty string.
            if (taskIdShare.isNotEmpty()){
                //remove di ky tu cuoi cung
                taskIdShare = taskIdShare.dropLast(1)
            }
            //build data gui len
            if (!listCoordinator.isNullOrEmpty()) {
                listCoordinator.forEach {
                    // A null userID appends nothing, but the separator is still added. For
                    // example, users "a" and null give "a;;", which is trimmed to "a;".
                    listCoordinateShare += it.userID ?: ""
                    listCoordinateShare += ";"
                }
            }
            if (listCoordinateShare.isNotEmpty()){
                listCoordinateShare = listCoordinateShare.dropLast(1)
            }
            if (isShareFile) {
                // share file
                //is use for all child item
                if (taskIdShare.isEmpty() && !isUseForAllChild){
                    // Sharing needs at least one selected sub-task unless the file is meant for
                    // all child tasks.
                    view.notSelectTaskForUse()
                    return
                }
                // Only the first file's fileId is sent. A null first item or a null id becomes an
                // empty string.
                val param = ShareFileParam(listItems[0]?.fileId ?: "",taskIdShare,isUseForAllChild,listCoordinateShare,taskID)
                // The dialog shown here is hidden by onFinish, or by onError when the call throws.
                view.showDialogLoading()
                model?.async(this, ServiceRetrofit.newInstance().shareFile(param),
                    object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {
                            // Share and upload report through the same view callbacks, so the view
                            // cannot tell which action succeeded.
                            view.uploadFileSuccess()
                        }

                        override fun onFail(error: String?) {
                            view.uploadFileFailed()
                        }

                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            view.hideDialogLoading()
                        }
                        override fun onErrorNetwork() {
                            super.onErrorNetwork()
                        }

                        override fun onFail(error: Int) {
                            super.onFail(error)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view.hideDialogLoading()
                        }

                        override fun onStart() {
                            super.onStart()
                        }
                    })
            }else {
                // upload file
                val listFileUpload = arrayListOf<SaveListFileParam>()
                // When the file applies to all child tasks, the sub-task list is sent empty and
                // only the flag in ObjectFileConfig carries the choice.
                val listTaskItemSelected = if (isUseForAllChild){
                    ""
                }else{
                    taskIdShare
                }
                listItems.forEach {
                    // Items without a fileId are skipped, and the remaining fields come from
                    // saveFileObject. If every item is skipped, the request is still sent with an
                    // empty list.
                    if (!it?.fileId.isNullOrEmpty()){
                        // Each file gets one entry marked with the Insert state code. The same
                        // coordinator string is shared by all entries.
                        listFileUpload.add(
                            SaveListFileParam(
                                // task item attach
                                ObjectFileConfig(listTaskItemSelected,isUseForAllChild),
                                it?.saveFileObject?.fileID,
                                it?.saveFileObject?.fileName,
                                it?.saveFileObject?.fileSize,
                                it?.saveFileObject?.fileType,
                                1,
                                taskID,
                                taskID,
                                ModelSateEnum.Insert.code,
                                listCoordinateShare,
                                it?.saveFileObject?.fullName,
                                it?.saveFileObject?.modifiedDate
                            )
                        )
                    }
                }
                view.showDialogLoading()
                // Only one request is sent for the whole batch, not one per file.
                model?.async(this, ServiceRetrofit.newInstance().saveListFile(listFileUpload),
                    object : ICallbackResponse<ArrayList<Int>> {
                        override fun onError(throwable: Throwable) {
                            super.onError(throwable)
                            view.hideDialogLoading()
                        }
                        override fun onErrorNetwork() {
                            super.onErrorNetwork()
                        }

                        override fun onFail(error: Int) {
                            super.onFail(error)
                        }

                        override fun onFinish() {
                            super.onFinish()
                            view.hideDialogLoading()
                        }

                        override fun onStart() {
                            super.onStart()
                        }
                        // The returned list of integers is not read; only the fact of success
                        // reaches the view.
                        override fun onSuccess(response: ArrayList<Int>?) {
                            view.uploadFileSuccess()
                        }

                        override fun onFail(error: String?) {
                            view.uploadFileFailed()
                        }
                    })
            }
        } catch (e: Exception) {
            // Errors thrown before async is called, such as while building parameters, end here
            // without a view callback.
            GovCommon.handleException(e)
        }
    }
}
