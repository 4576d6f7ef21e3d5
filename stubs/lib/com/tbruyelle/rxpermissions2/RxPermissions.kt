// Stand-in for RxPermissions (not served by any registry here): requests Android permissions through the Activity and answers with an Observable.
package com.tbruyelle.rxpermissions2

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

class RxPermissions private constructor(
    private val context: () -> Context,
    private val fragmentManager: () -> FragmentManager
) {
    constructor(activity: FragmentActivity) : this({ activity }, { activity.supportFragmentManager })

    constructor(fragment: Fragment) : this({ fragment.requireContext() }, { fragment.childFragmentManager })

    /** Asks for all [permissions] at once (only the ones not yet granted); emits one Permission, granted if all are. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> =
        Observable.create<Permission> { emitter ->
            val name = permissions.joinToString(", ")
            val missing = permissions.filter {
                ContextCompat.checkSelfPermission(context(), it) != PackageManager.PERMISSION_GRANTED
            }
            if (missing.isEmpty()) {
                // The Permission emitted here has no shouldShowRequestPermissionRationale flag,
                // which RxPermissions' Permission also carries; the same holds for the one sent
                // after the request.
                emitter.onNext(Permission(name, true))
                emitter.onComplete()
            } else {
                requestFragment().request(missing.toTypedArray()) { granted ->
                    emitter.onNext(Permission(name, granted))
                    emitter.onComplete()
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread())

    private fun requestFragment(): RxPermissionsFragment {
        val manager = fragmentManager()
        return manager.findFragmentByTag(TAG) as? RxPermissionsFragment
            ?: RxPermissionsFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    companion object {
        private const val TAG = "RxPermissions"
    }
}
