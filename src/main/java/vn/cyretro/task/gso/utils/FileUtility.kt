package vn.cyretro.task.gso.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import java.io.File
import java.io.FileOutputStream
import vn.cyretro.task.gso.GovApplication

/**
 * tiện ích cho file
 */
object FileUtility {

    private const val IMAGE_EXTENSIONS = "png;jpg;jpeg;gif;bmp"

    /**
     * chép nội dung của uri (file chọn từ thư mục) ra một file trong cache để upload
     */
    fun getFile(context: Context, uri: Uri): File? {
        val fileName = getFileName(uri, context) ?: return null
        // Only the last name part is kept, so the copy always lands directly in cacheDir. A second
        // file with the same name overwrites the first.
        val file = File(context.cacheDir, File(fileName).name)
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { output ->
                input.copyTo(output)
            }
        } ?: return null
        return file
    }

    /**
     * tên file của uri (content:// đọc từ DISPLAY_NAME, file:// lấy tên cuối đường dẫn)
     */
    fun getFileName(uri: Uri, context: Context): String? {
        var fileName: String? = null
        try {
            if (uri.scheme == "content") {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    if (cursor.moveToFirst()) {
                        fileName = cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        // Only the text after the last '/' is kept, in case the decoded segment still holds one.
        return fileName ?: uri.lastPathSegment?.substringAfterLast('/')
    }

    /**
     * file có phải ảnh không (theo phần mở rộng)
     */
    fun isImageType(fileName: String): Boolean {
        val extension = GovCommon.getExtensionFile(fileName)
        return extension.isNotEmpty() && IMAGE_EXTENSIONS.split(";").contains(extension)
    }

    /**
     * thư mục lưu ảnh của app
     */
    fun getPathImageProject(): File {
        val context = GovApplication.mInstance
        // getExternalFilesDir gives null when shared storage is not available, so internal storage
        // is used instead.
        val directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
            ?: File(context.filesDir, Environment.DIRECTORY_PICTURES)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        return directory
    }
}
