// Stand-in for RxPermissions' headless fragment (not served by any registry here): asks the system for permissions and hands the result back.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment

class RxPermissionsFragment : Fragment() {

    private val pending = HashMap<Int, (Boolean) -> Unit>()
    private var nextRequestCode = 1

    /** Requests [permissions]; [onResult] hears whether all were granted. */
    fun request(permissions: Array<String>, onResult: (Boolean) -> Unit) {
        val requestCode = nextRequestCode++
        pending[requestCode] = onResult
        @Suppress("DEPRECATION")
        requestPermissions(permissions, requestCode)
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        pending.remove(requestCode)?.invoke(
            grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        )
    }
}
