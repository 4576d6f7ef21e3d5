/*
 * Handles the result of deleting one attachment. On success the file is removed from the
 * fragment's file list and from the comments. On failure an error toast is shown.
 */
package vn.cyretro.task.gso.ui.task

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.files.FileModel

class FileDeleteCallback(
    private val fragment: TaskDetailFragment,
    private val model: FileModel
) : (Boolean) -> Unit {

    override fun invoke(isSuccess: Boolean) {
        if (isSuccess) {
            fragment.fileAdapter.removeItem(model)
            fragment.findFileInCommentToRemoveLocal(model)
        } else {
            fragment.showToastError(fragment.getString(R.string.ApplicationError))
        }
    }
}
