/*
 * Uploads files one at a time, starting each request from the previous response. A success stores
 * the returned id, saved-file object and type on the current FileModel and bumps TaskModel's
 * shared uploadCount, which also serves as the next index. Other responses report false, and
 * errors go to a retry.
 */
package vn.cyretro.task.gso.entity.task

import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import okhttp3.MultipartBody
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.utils.GovCommon

class UploadSingleFileObserver(
    private val disposable: CompositeDisposable,
    private val view: IBaseView,
    private val model: TaskModel,
    private val fileUpload: FileModel,
    private val multiParts: ArrayList<MultipartBody.Part>,
    private val uploadFileDone: ((Boolean) -> Unit),
    /**
     * Danh sách file cần upload
     */
    private val fileNeedUpload: ArrayList<FileModel>,
    /**
     * Chỉ số của file hiện tại trong danh sách cần upload
     */
    private val index: Int
) :
    Observer<BaseAppResponse<ArrayList<SaveFileObject>>> {
    override fun onComplete() {
        // Disposes the whole shared CompositeDisposable, not only this subscription.
        disposable.dispose()
    }

    override fun onError(e: Throwable) {
        view.hideDialogLoading()
        // The retry receives the same parts, file list, index and callback as this observer.
        GovCommon.handleError(
            e,
            UploadSingleFileRetry(model, view, multiParts, fileNeedUpload, index, uploadFileDone)
        )
    }

    override fun onSubscribe(d: Disposable) {
        view.showDialogLoading()
    }

    override fun onNext(t: BaseAppResponse<ArrayList<SaveFileObject>>) {
        if (t.success) {
            if (!t.data.isNullOrEmpty()) {
                model.uploadCount += 1
                fileUpload.fileId = t.data?.get(0)?.fileID
                fileUpload.saveFileObject = t.data?.get(0)
                fileUpload.fileExtension = fileUpload.saveFileObject?.fileType
                // uploadCount is never reset here; with three parts, counts 1 and 2 start the next
                // upload and 3 reports true.
                if (model.uploadCount == multiParts.size) {
                    uploadFileDone(true)
                } else {
                    this.model.uploadSingleFile(
                        view,
                        multiParts,
                        fileNeedUpload,
                        model.uploadCount,
                        uploadFileDone
                    )
                }
            } else {
                // An empty data list is treated as a failure, the same as success being false.
                uploadFileDone(false)
            }
        } else {
            uploadFileDone(false)
        }
    }
}
