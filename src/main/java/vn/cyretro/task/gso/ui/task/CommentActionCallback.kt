/*
 * Handles the action picked for one comment entry of TaskDetailFragment. Reply and edit
 * reconfigure the fragment's comment input, while copy and delete are passed to fragment methods
 * along with the same entity. The class is itself a function from CommentActionEnum to Unit, so it
 * can be used wherever such a lambda is expected. Action values without a branch do nothing.
 */
package vn.cyretro.task.gso.ui.task

import android.view.View
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.text.HtmlCompat
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.comment.TaskActivityLogEntity
import vn.cyretro.task.gso.enums.CommentActionEnum
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

class CommentActionCallback(
    private val fragment: TaskDetailFragment,
    private val entity: TaskActivityLogEntity
) : (CommentActionEnum) -> Unit {

    override fun invoke(action: CommentActionEnum) {
        when (action) {
            CommentActionEnum.REPLY -> {
                // Reply mode clears the edit flag so the input counts as a new comment, then shows
                // the input bar and focuses its text field.
                fragment.isEditComment = false
                fragment.requireView().findViewById<RelativeLayout>(R.id.rlComment).visibility =
                    View.VISIBLE
                KeyboardUtils.setFocusDelay(
                    fragment.mActivity,
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment)
                )
                fragment.resetTextWatcher()
                fragment.setViewComment(entity, true)
            }
            CommentActionEnum.EDIT -> {
                // Edit mode resets the text watcher first. It then stores the entity as the
                // comment being edited and drops any mentions left from earlier input.
                fragment.resetTextWatcher()
                fragment.requireView().findViewById<RelativeLayout>(R.id.rlComment).visibility =
                    View.VISIBLE
                fragment.mCommentEntity = entity
                fragment.listMentionTemp.clear()
                fragment.setViewComment(entity, false)
                fragment.isEditComment = true
                fragment.checkAttachComment(entity)
                // A null or empty comment leaves the text field as it is. Text with mentions is
                // rebuilt through buildMention, and its result replaces listMentionTemp.
                val comment = entity.commentContent ?: ""
                if (comment.isNotEmpty()) {
                    if (GovCommon.hasMention(comment)) {
                        val edText = fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment)
                        fragment.listMentionTemp = GovCommon.buildMention(
                            edText,
                            comment,
                            fragment.mActivity,
                            null,
                            isAppendSpaceAtLast = true
                        )
                    } else {
                        // Plain text is HTML-decoded and each "\n\n" pair is removed from left to
                        // right. For example, "a\n\nb" becomes "ab", and "a\n\n\nb" keeps one
                        // newline as "a\nb".
                        fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment).setText(
                            HtmlCompat.fromHtml(comment, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
                                .replace(
                                    "\n\n", "", false
                                )
                        )
                    }
                }
                KeyboardUtils.setFocusDelay(
                    fragment.mActivity,
                    fragment.requireView().findViewById<AppCompatEditText>(R.id.edComment)
                )
            }
            CommentActionEnum.COPY -> {
                fragment.copyCommentContent(entity)
            }
            CommentActionEnum.DELETE -> {
                fragment.deleteComment(entity)
            }
            else -> {}
        }
    }
}
