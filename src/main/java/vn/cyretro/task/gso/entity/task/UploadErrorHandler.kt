package vn.cyretro.task.gso.entity.task

/**
 * upload lỗi (401): đăng nhập lại xong thì upload lại file đó (GovCommon.handleError)
 */
typealias UploadErrorHandler = UploadSingleFileRetry
