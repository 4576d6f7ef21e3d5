package vn.cyretro.task.gso.utils

import androidx.fragment.app.Fragment
import java.io.File

/**
 * được cấp quyền camera thì mở camera chụp ảnh vào file
 */
class CameraPermissionCallback(private val file: File?, private val fragment: Fragment) : () -> Unit {
    override fun invoke() {
        GovCommon.captureImage(fragment, file)
    }
}
