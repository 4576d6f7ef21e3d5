/*
 * Holds one file or image entry (path, selection flag, bucket, description, order number, name,
 * optional bitmap, type code, uri string) and lets it be sent between Android components as a
 * Parcelable. The parcel constructor must read fields in exactly the order writeToParcel writes
 * them.
 */
package vn.cyretro.task.gso.entity.files

import android.graphics.Bitmap
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable

import java.io.File

import vn.cyretro.task.gso.customview.recyclerviews.Model
import vn.cyretro.task.gso.utils.StringUtility

data class ImageModel(
    var path: String? = null,
    var isSelected: Boolean = false,
    var bucketName: String? = null,
    var description: String? = null,
    var orderNumber: Int = -1,
    var fileName: String? = null,
    var bitmapImage: Bitmap? = null,
    /**
     * Loại file
     */
    var fileType: Int = EFileType.FILE.code,
    /**
     * Đường dẫn uri file
     */
    var uri : String? = null,
    /**
     * File
     */
    var file: File? = null
) : Model(), Parcelable {
    /**
     * The file field is never written to the parcel, so an instance rebuilt here always has file =
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readByte() != 0.toByte(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readParcelable(Bitmap::class.java.classLoader),
        parcel.readInt(),
        parcel.readString()
    ) {
    }


    /**
     * Trả về đường dẫn uri của file
     */
    fun getUri() : Uri? {
        // Returns null for a null or empty path; otherwise builds a file-scheme Uri from path,
        // ignoring the uri string field.
        return  if(StringUtility.isNullOrEmpty(path)) null else Uri.fromFile(File(path!!))
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        // The Boolean is stored as one byte; the constructor reads any nonzero byte as true.
        parcel.writeByte(if (isSelected) 1 else 0)
        parcel.writeString(bucketName)
        parcel.writeString(description)
        parcel.writeInt(orderNumber)
        parcel.writeString(fileName)
        // The bitmap may be null.
        parcel.writeParcelable(bitmapImage, flags)
        parcel.writeInt(fileType)
        parcel.writeString(uri)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ImageModel> {
        override fun createFromParcel(parcel: Parcel): ImageModel {
            return ImageModel(parcel)
        }

        override fun newArray(size: Int): Array<ImageModel?> {
            return arrayOfNulls(size)
        }
    }
}
