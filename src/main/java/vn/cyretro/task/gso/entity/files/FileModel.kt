/*
 * Holds one attachment's metadata and local state so it can be shown in lists, passed between
 * Android components and filled from JSON. Gson fills the server fields through the SerializedName
 * keys, while path, file, bitmap and selection are set on the device. Instances cross a Parcel
 * through writeToParcel and the Parcel constructor, which must handle fields in exactly the same
 * order. The file category is worked out on each read: extension text picks office and PDF types
 * first, then the MIME type picks images.
 */
package vn.cyretro.task.gso.entity.files

import com.google.gson.annotations.SerializedName

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable
import java.io.File
import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.entity.task.SaveFileObject
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.enums.ModelSateEnum
import vn.cyretro.task.gso.utils.GovCommon

/**
 * A new record starts with orderNumber -1, fileType set to the FILE code and state set to the
 * Insert code. The nullable boxed fields let a missing value be told apart from zero.
 */
data class FileModel(
    var selected: Boolean = false,

    /**
     * đường dẫn thư mục chứa file
     */
    var bucketName: String? = null,
    /**
     * mô tả file
     */
    var description: String? = null,

    /**
     * số thứ tự file trong CSDL
     */
    var orderNumber: Int = -1,
    /**
     * Tên file ngắn
     */
    var fileName: String? = null,

    /**
     * uuid file
     */
    var fileId: String? = null,
    /**
     * bitmap lưu ảnh bitmap
     */
    var bitmapImage: Bitmap? = null,


    /**
     * loại file
     * ảnh (scan, ảnh người dùng chụp, ảnh cắt)
     */
    var fileType: Int = EFileType.FILE.code,
    var taskName: String? = null,
    var taskID: Int? = null,
    var timeUpload: String? = null,
    var userID: String? = null,
    var uploadUserName: String? = null,
    @SerializedName("AttachmentID") var attachmentID: String? = null,
    @SerializedName("FileSize") var fileSize: Long? = null,
    @SerializedName("FileType") var fileExtension: String? = null,
    @SerializedName("MasterID") var masterID: Int? = null,
    @SerializedName("MasterType") var masterType: Int? = null,
    @SerializedName("TenantID") var tenantID: String? = null,
    @SerializedName("EditVersion") var editVersion: String? = null,
    @SerializedName("CreatedDate") var createdDate: String? = null,
    var CreatedBy: String? = null,
    @SerializedName("ModifiedDate") var modifiedDate: String? = null,
    var ModifiedBy: String? = null,
    var linkImageComment: String? = null,
    @SerializedName("FullName") var fullName: String? = null,
    @SerializedName("State") var state: Int? = ModelSateEnum.Insert.code
) : Model(), Parcelable {

    /**
     * file hiện tại đang mở hoặc mới copy về
     */
    var file: File? = null

    /**
     * file mime type
     */
    var fileMimeType: FileMimeTypeEnum? = null
        get() {
            // Recomputed from mimeTypeEnum on every read, so any value assigned earlier is
            // overwritten and the result follows the current fileExtension and fileName.
            field = mimeTypeEnum
            return field
        }

    /**
     * file tải về lưu xuống
     */
    var saveFileObject: SaveFileObject? = null

    var path: String? = null
        /**
         * đường dẫn file
         */
        set(value) {
            // Every assignment, including null, replaces file with a new File object, so file
            // always follows the latest path and is no longer null once path has been set.
            file = File(value ?: "")
            field = value
        }

    /**
     * Reads with the same methods and in the same order that writeToParcel writes. Using readValue
     * with a safe cast lets a null Int or Long come back as null. Body properties such as file,
     * path, fileMimeType and saveFileObject are not read and keep their defaults.
     */
    constructor(parcel: Parcel) : this(
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readInt(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readValue(Int::class.java.classLoader) as? Int,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    ) {
    }

    /**
     * Writes all 27 constructor properties by position. Adding, removing or reordering one needs
     * the same change in the Parcel constructor, or every later field is read into the wrong slot.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Stored as one byte, 1 or 0. The reader treats any non-zero byte as true.
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeString(bucketName)
        parcel.writeString(description)
        parcel.writeInt(orderNumber)
        parcel.writeString(fileName)
        parcel.writeString(fileId)
        parcel.writeParcelable(bitmapImage, flags)
        parcel.writeInt(fileType)
        parcel.writeString(taskName)
        parcel.writeValue(taskID)
        parcel.writeString(timeUpload)
        parcel.writeString(userID)
        parcel.writeString(uploadUserName)
        parcel.writeString(attachmentID)
        parcel.writeValue(fileSize)
        parcel.writeString(fileExtension)
        parcel.writeValue(masterID)
        parcel.writeValue(masterType)
        parcel.writeString(tenantID)
        parcel.writeString(editVersion)
        parcel.writeString(createdDate)
        parcel.writeString(CreatedBy)
        parcel.writeString(modifiedDate)
        parcel.writeString(ModifiedBy)
        parcel.writeString(linkImageComment)
        parcel.writeString(fullName)
        parcel.writeValue(state)

    }

    /**
     * Zero says the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android's Parcelable machinery looks this object up by the name CREATOR. newArray returns an
     * array of nulls for the caller to fill.
     */
    companion object CREATOR : Parcelable.Creator<FileModel> {
        override fun createFromParcel(parcel: Parcel): FileModel {
            return FileModel(parcel)
        }

        override fun newArray(size: Int): Array<FileModel?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * @return loại tập tin
     */
    val mimeTypeEnum: FileMimeTypeEnum?
        get() {
            // Returns null only when both sources are missing. An empty but non-null fileExtension
            // still goes on to the checks below.
            if (this.fileExtension == null && this.fileName.isNullOrEmpty()) return null
            val extensionFile =
                GovCommon.getExtensionFile(this.fileExtension ?: this.fileName ?: return null)
            if (extensionFile.isEmpty()) return FileMimeTypeEnum.UNKNOWN

            // These are case-insensitive substring checks, and the first match wins. For example,
            // extension text "PPTX" contains "ppt" and maps to POWERPOINT.
            if (extensionFile.contains("doc", true)) return FileMimeTypeEnum.DOC
            if (extensionFile.contains("docx", true)) return FileMimeTypeEnum.DOC
            if (extensionFile.contains("pdf", true)) return FileMimeTypeEnum.PDF
            if (extensionFile.contains("xls", true)) return FileMimeTypeEnum.EXCEL
            if (extensionFile.contains("xlsx", true)) return FileMimeTypeEnum.EXCEL
            if (extensionFile.contains("ppt", true)) return FileMimeTypeEnum.POWERPOINT

            // Images are recognised from the MIME string instead, with case-sensitive matches. A
            // null MIME type gives UNKNOWN.
            val mimeType = GovCommon.getMimeType(this.fileExtension ?: this.fileName)
                ?: return FileMimeTypeEnum.UNKNOWN
            if (mimeType.contains("jpg")) return FileMimeTypeEnum.IMAGE
            if (mimeType.contains("png")) return FileMimeTypeEnum.IMAGE
            if (mimeType.contains("jpeg")) return FileMimeTypeEnum.IMAGE
            if (mimeType.contains("gif")) return FileMimeTypeEnum.IMAGE
            if (mimeType.contains("tiff")) return FileMimeTypeEnum.IMAGE
            if (mimeType.contains("bmp")) return FileMimeTypeEnum.IMAGE

            // Any extension or MIME type that matches none of the checks above ends here.
            return FileMimeTypeEnum.UNKNOWN
        }

}
