/*
 * Runs the task screen's network work: saving a task, and uploading, deleting and downloading
 * attachments, reporting through IBaseView loading and error calls or through Kotlin callbacks.
 * Most requests go through apiService on the io scheduler with results on the main thread, and
 * their errors go to GovCommon.handleError with a lambda that repeats the same call. A download
 * first fetches a token by fileId, then startDownload saves the file under the app folder and
 * opens it with a view intent. An upload sends one multipart part at a time: uploadFile builds
 * matching lists of parts and models, resets uploadCount and starts uploadSingleFile at index 0.
 */
package vn.cyretro.task.gso.entity.task

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.downloader.Error
import com.downloader.OnDownloadListener
import com.downloader.PRDownloader
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.model.BaseAppResponse
import vn.cyretro.task.gso.base.model.BaseModel
import vn.cyretro.task.gso.base.presenter.IBaseView
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.service.IApiService
import vn.cyretro.task.gso.ui.viewimagefulls.ViewImageFullActivity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

/**
 * Extends BaseModel, whose async helper createTask uses to run saveTask.
 */
class TaskModel(private val apiService: IApiService) : BaseModel() {
    /**
     * hàm để download file về máy
     * */
    internal fun startDownload(
        context: Context,
        view: IBaseView,
        token: String,
        fileModel: FileModel?
    ) {
        // A failure while building the request hides the loading dialog and goes to
        // GovCommon.handleException instead of reaching the caller's thread.
        try {
            val downloadFolder = GovCommon.getRootDirPath(context)
            val downloadUrlEndpoint = GovCommon.downloadFile(token)
            // A missing fileID or fileType falls back to an empty string, and the saved name is
            // their plain concatenation, e.g. fileID "a1" with fileType ".pdf" gives "a1.pdf"
            // inside downloadFolder.
            val fileID = fileModel?.saveFileObject?.fileID ?: ""
            val fileType = (fileModel?.saveFileObject?.fileType ?: "")
            // The x-sessionid header carries the stored COOKIE preference passed through
            // GovCommon.decrypt, or the decrypt of an empty string when nothing is stored.
            val downloadRequest = PRDownloader.download(downloadUrlEndpoint, downloadFolder, fileID + fileType)
                .setHeader(
                    "x-sessionid",
                    GovCommon.decrypt(
                        PreferenceHelper.getInstance().get<String>("COOKIE", String::class.java)
                            ?: ""
                    )
                )
                .build()
                .setOnStartOrResumeListener {
                    // The dialog shown on start or resume is hidden again in onDownloadComplete or
                    // onError.
                    view.showDialogLoading()
                }
                .setOnPauseListener {
                }
                .setOnCancelListener {
                }
                .setOnProgressListener {
                }

            downloadRequest.start(object : OnDownloadListener {
                override fun onDownloadComplete() {
                    view.hideDialogLoading()

                    // The path is rebuilt with the same fallbacks as the download name, so it
                    // points at the file just written.
                    val path =
                        "$downloadFolder/${fileModel?.saveFileObject?.fileID ?: ""}${fileModel?.saveFileObject?.fileType ?: ""}"
                    val file = File(path)
                    val intent = GovCommon.getIntentViewFile(context, file)
                    // startActivity throws when no installed app can handle the view intent; that
                    // case becomes the no_app_view toast instead of a crash.
                    try {
                        context.startActivity(intent)
                    } catch (ex: Exception) {
                        view.showToastError(context.getString(R.string.no_app_view))
                    }
                }

                override fun onError(error: Error) {
                    view.hideDialogLoading()
                    view.showToastError(context.getString(R.string.ApplicationError))
                }
            })

        } catch (e: Exception) {
            view.hideDialogLoading()
            GovCommon.handleException(e)
        }
    }

    /**
     * Public counter that uploadFile resets to 0 before each batch; this model is handed to
     * UploadSingleFileObserver, which can reach it.
     */
    var uploadCount = 0

    /**
     * Uploads only multiParts[index] and pairs it with fileNeedUpload[index], so both lists must
     * keep the same length and order. The observer gets this model, both lists, the index and
     * uploadFileDone, the same values UploadSingleFileRetry holds to call this method again.
     */
    internal fun uploadSingleFile(
        view: IBaseView,
        multiParts: ArrayList<MultipartBody.Part>,
        fileNeedUpload: ArrayList<FileModel>,
        index: Int,
        uploadFileDone: (Boolean) -> Unit
    ) {
        // An index past either list throws IndexOutOfBoundsException, which lands in the catch;
        // uploadFileDone is not called here in that case.
        try {
            val fileModel = fileNeedUpload[index]
            val disposable = CompositeDisposable()
            // subscribeOn applies wherever it sits in the chain, so the request runs on the io
            // scheduler while results arrive on the main thread.
            apiService.uploadFile(multiParts[index])
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    UploadSingleFileObserver(
                        disposable,
                        view,
                        this,
                        fileModel,
                        multiParts,
                        uploadFileDone,
                        fileNeedUpload,
                        index
                    )
                )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * dataCallBack gets (data, null) on success, (null, message) on a failed response and (null,
     * null) on an error or a thrown exception; completion comes from onFinish or from the catch.
     */
    fun createTask(
        taskItem: TaskDetailEntity,
        completion: () -> Unit,
        dataCallBack: (TaskDetailEntity?, String?) -> Unit
    ) {
        try {
            async(
                CompositeDisposable(),
                apiService.saveTask(taskItem),
                object : ICallbackResponse<TaskDetailEntity> {
                    override fun onError(throwable: Throwable) {
                        super.onError(throwable)
                        // The error is reported first; the lambda given to GovCommon.handleError
                        // reruns createTask with the same arguments, so a retry calls dataCallBack
                        // and completion again.
                        dataCallBack.invoke(null, null)
                        GovCommon.handleError(throwable) {
                            createTask(taskItem, completion, dataCallBack)
                        }
                    }

                    override fun onErrorNetwork() {
                        super.onErrorNetwork()
                    }

                    override fun onFail(statusCode: Int) {
                        super.onFail(statusCode)
                    }

                    override fun onFinish() {
                        completion.invoke()
                    }

                    override fun onStart() {
                        super.onStart()
                    }

                    override fun onFail(message: String?) {
                        dataCallBack.invoke(null, message)
                    }

                    override fun onSuccess(data: TaskDetailEntity?) {
                        dataCallBack.invoke(data, null)
                    }
                })
        } catch (e: Exception) {
            // Both callbacks are invoked here so the caller is not left waiting when async itself
            // throws.
            GovCommon.handleException(e)
            dataCallBack.invoke(null, null)
            completion.invoke()
        }
    }

    /**
     * hàm xóa file đã upload lên server nhưng không confirm
     * */
    fun deleteFile(
        view: IBaseView,
        fileModel: FileModel?,
        deleteFileComplete: (Boolean) -> Unit
    ) {
        try {
            // When fileModel or its fileId is null nothing happens and deleteFileComplete is never
            // called; the request sends saveFileObject's attachmentID, not fileId.
            if (fileModel?.fileId != null) {
                view.showDialogLoading()
                apiService.deleteFile(fileModel.saveFileObject?.attachmentID)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : Observer<BaseAppResponse<Any>> {
                        override fun onSubscribe(d: Disposable) {}

                        override fun onNext(t: BaseAppResponse<Any>) {
                            if (t.success) {
                                deleteFileComplete.invoke(true)
                            } else {
                                deleteFileComplete.invoke(false)
                            }
                        }

                        override fun onComplete() {
                            view.hideDialogLoading()
                        }

                        // RxJava calls either onComplete or onError, not both, so each path hides
                        // the loading dialog itself.
                        override fun onError(e: Throwable) {
                            deleteFileComplete.invoke(false)
                            view.hideDialogLoading()
                            GovCommon.handleError(e) {
                                deleteFile(view, fileModel, deleteFileComplete)
                            }
                        }
                    })
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * hàm xử lý get token file và download về máy
     * */
    fun downloadFile(
        activity: AppCompatActivity,
        view: IBaseView,
        fileModel: FileModel?
    ) {
        try {
            view.showDialogLoading()
            // A null fileModel or fileId asks for a token for the empty string.
            apiService.tokenFile(fileModel?.fileId ?: "")
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : Observer<BaseAppResponse<String>> {
                    override fun onSubscribe(d: Disposable) {}

                    override fun onNext(t: BaseAppResponse<String>) {
                        // An empty token skips the download; onComplete still hides the dialog.
                        if (t.data.isNullOrEmpty()) return
                        // startDownload runs on a new thread, so exceptions there are only
                        // printed; the outer try covers only building the subscription.
                        Thread(
                            Runnable {
                                try {
                                    // Runtime storage permission exists only from API 23 (M);
                                    // below that the download starts directly. Both API 23
                                    // branches end in startDownload with the same token, the
                                    // second after requesting WRITE_EXTERNAL_STORAGE under
                                    // ViewImageFullActivity.REQUEST_DOWNLOAD.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            startDownload(
                                                activity,
                                                view,
                                                t.data ?: "",
                                                fileModel
                                            )
                                        } else {
                                            //Quyền truy cập vào ổ nhớ
                                            ActivityCompat.requestPermissions(
                                                activity,
                                                arrayOf(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                ),
                                                ViewImageFullActivity.REQUEST_DOWNLOAD
                                            )
                                            startDownload(
                                                activity,
                                                view,
                                                t.data ?: "",
                                                fileModel
                                            )
                                        }
                                    } else {
                                        startDownload(
                                            activity,
                                            view,
                                            t.data ?: "",
                                            fileModel
                                        ) //Start download
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }).start()
                    }

                    override fun onComplete() {
                        view.hideDialogLoading()
                    }

                    // The lambda given to handleError repeats the whole token request and the
                    // download after it.
                    override fun onError(e: Throwable) {
                        view.hideDialogLoading()
                        GovCommon.handleError(e) {
                            downloadFile(activity, view, fileModel)
                        }
                    }
                })
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun uploadFile(
        view: IBaseView,
        files: ArrayList<FileModel?>?,
        uploadFileDone: (Boolean) -> Unit
    ) {
        try {
            // Counts entries whose fileId is null or empty, null entries included since their
            // fileId reads as null; a count of 0 or a null list returns before the dialog is
            // shown.
            val fileUploadCount = files?.count { it?.fileId.isNullOrEmpty() } ?: 0
            if (fileUploadCount <= 0) {
                return
            }
            view.showDialogLoading()
            val multiParts = ArrayList<MultipartBody.Part>()
            val fileNeedUpload = ArrayList<FileModel>()
            // Entries are skipped when null, when saveFileObject already has a fileID, or when no
            // local file is set; each kept entry adds a model and a part together, so both lists
            // stay index-aligned.
            files?.forEachIndexed { index, fileModel ->
                if (fileModel == null) {
                    return@forEachIndexed
                }
                val saveObject = fileModel.saveFileObject
                if (!saveObject?.fileID.isNullOrEmpty()) {
                    return@forEachIndexed
                }
                fileModel.file?.let { file ->
                    val requestFile =
                        file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
                    // Keys use the position in files, not in the filtered lists: with files [A,
                    // null, B] the parts are named file0 and file2.
                    val keyName = "file$index"
                    // The display name falls back from fileName to bucketName to a random UUID
                    // string.
                    val fileName = fileModel.fileName ?: fileModel.bucketName ?: UUID.randomUUID()
                        .toString()
                    val part = MultipartBody.Part.createFormData(keyName, fileName, requestFile)
                    fileNeedUpload.add(fileModel)
                    multiParts.add(part)
                }
            }
            // Since both lists grow together, this branch is taken when no part was built; the
            // dialog is hidden and uploadFileDone is not called here.
            if (multiParts.isEmpty() || multiParts.size != fileNeedUpload.size) {
                view.hideDialogLoading()
            } else {
                uploadCount = 0
                uploadSingleFile(view, multiParts, fileNeedUpload, 0, uploadFileDone)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
