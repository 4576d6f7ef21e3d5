package vn.cyretro.task.gso.entity.files

import com.google.gson.annotations.SerializedName

/**
 * Model file
 *
 */
class FileEntity(

    /**
     * Tên file
     */
    @SerializedName("FileName") var fileName: String? = null,

    /**
     * ID file
     */
    @SerializedName("AttachmentID") var attachmentID: Long? = null,

    /**
     * ID user
     */
    @SerializedName("UserID") var userID: String? = null,

    /**
     * ID file (GUID)
     */
    @SerializedName("FileID") var fileID: String? = null,

    /**
     * Đuôi file
     */
    @SerializedName("FileType") var fileType: String? = null,

    /**
     * Kích thước file
     */
    @SerializedName("FileSize") var fileSize: Long? = null,

    /**
     * Tên đầy đủ của file
     */
    @SerializedName("FullName") var fullName: String? = null,

    /**
     * ID đối tượng
     */
    @SerializedName("MasterID") var masterID: Int? = null,

    /**
     * Mã nguồn của file
     */
    @SerializedName("MasterType") var masterType: Int? = null,

    /**
     * Ngày chỉnh sửa
     */
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,

    /**
     * Danh sách ID User được chia sẻ
     */
    @SerializedName("ShareUserIDs") var shareUserIDs: String? = null,

    /**
     * Trạng thái
     */
    @SerializedName("State") var state: Int? = null,

    /**
     * Tên người tải lên
     */
    @SerializedName("Uploader") var uploader: String? = null,

    /**
     * Ngày tải lên
     */
    @SerializedName("UploadDate") var uploadDate: String? = null,

    /**
     * Ngày tải lần cuối
     */
    @SerializedName("LastDownloadDate") var lastDownloadDate: Any? = null,

    /**
     * Mã nguồn ứng dụng
     */
    @SerializedName("ApplicationCode") var applicationCode: Any? = null,

    /**
     * Mã enum của loại file
     */
    @SerializedName("EnumTypeFile") var enumTypeFile: Int? = null,

    /**
     * Id task chứa file
     */
    @SerializedName("TaskID") var taskID: Int? = null
)
