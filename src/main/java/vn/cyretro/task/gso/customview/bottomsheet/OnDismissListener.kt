/*
 * Callback contract with a single no-argument method for dismissal.
 */
package vn.cyretro.task.gso.customview.bottomsheet

interface OnDismissListener {
    fun onDismiss()
}
