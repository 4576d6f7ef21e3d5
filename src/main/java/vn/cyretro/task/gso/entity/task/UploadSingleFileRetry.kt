/*
 * Packages a call to TaskModel.uploadSingleFile with fixed arguments as a no-argument function, so
 * it can be passed wherever a () -> Unit action is taken; each invoke resends the part at the same
 * index with the same lists and callback.
 */
package vn.cyretro.task.gso.entity.task

import okhttp3.MultipartBody
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.files.FileModel

/**
 * upload lỗi (401): đăng nhập lại xong thì upload lại file đó (GovCommon.handleError)
 */
class UploadSingleFileRetry(
    private val model: TaskModel,
    private val view: IBaseView,
    private val multiParts: ArrayList<MultipartBody.Part>,
    private val fileNeedUpload: ArrayList<FileModel>,
    private val index: Int,
    private val uploadFileDone: (Boolean) -> Unit
) :
    () -> Unit {
    override fun invoke() {
        model.uploadSingleFile(view, multiParts, fileNeedUpload, index, uploadFileDone)
    }
}
