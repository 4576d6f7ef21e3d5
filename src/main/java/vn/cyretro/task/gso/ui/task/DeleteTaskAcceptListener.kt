/*
 * Dialog accept handler that calls the fragment presenter's deleteTask once the user confirms.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.gso.customview.dialog.DialogMessage

class DeleteTaskAcceptListener(private val fragment: TaskDetailFragment) : DialogMessage.OnClickAccept {

    override fun onClickAccept() {
        fragment.mPresenter.deleteTask()
    }
}
