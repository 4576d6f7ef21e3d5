package vn.cyretro.task.gso.entity.files

/**
 * Model file
 *
 */
class FileEntity(

    /**
     * Tên file
     */
    var FileName: String? = null,

    /**
     * ID file
     */
    var AttachmentID: Long? = null,

    /**
     * ID user
     */
    var UserID: String? = null,

    /**
     * ID file (GUID)
     */
    var FileID: String? = null,

    /**
     * Đuôi file
     */
    var FileType: String? = null,

    /**
     * Kích thước file
     */
    var FileSize: Long? = null,

    /**
     * Tên đầy đủ của file
     */
    var FullName: String? = null,

    /**
     * ID đối tượng
     */
    var MasterID: Int? = null,

    /**
     * Mã nguồn của file
     */
    var MasterType: Int? = null,

    /**
     * Ngày chỉnh sửa
     */
    var ModifiedDate: String? = null,

    /**
     * Danh sách ID User được chia sẻ
     */
    var ShareUserIDs: String? = null,

    /**
     * Trạng thái
     */
    var State: Int? = null,

    /**
     * Tên người tải lên
     */
    var Uploader: String? = null,

    /**
     * Ngày tải lên
     */
    var UploadDate: String? = null,

    /**
     * Ngày tải lần cuối
     */
    var LastDownloadDate: Any? = null,

    /**
     * Mã nguồn ứng dụng
     */
    var ApplicationCode: Any? = null,

    /**
     * Mã enum của loại file
     */
    var EnumTypeFile: Int? = null,

    /**
     * Id task chứa file
     */
    var TaskID: Int? = null
)
