/*
 * Lets the user edit a task's description in a rich-text editor and save it to the server.
 * initView reads the task id and the current HTML from the arguments built by newBundle. It loads
 * that HTML into the editor, moves the cursor after a short delay and hosts the editor's
 * formatting toolbar. Tapping save sends the editor's HTML through ServiceBusiness.updateField. On
 * success it posts an UpdateDescriptionEvent on the default EventBus and leaves the screen. Cancel
 * just goes back.
 */
package vn.cyretro.task.gso.ui.adddescriptions

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.core.os.bundleOf
import com.chinalwb.are.AREditor
import com.thekhaeng.pushdownanim.PushDownAnim
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.entity.task.param.FieldNameAndValue
import vn.cyretro.task.gso.entity.task.param.UpdateFieldParams
import vn.cyretro.task.gso.events.UpdateDescriptionEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

class AddDescriptionFragment : BaseFragment<IAddDesciptionPresenter>(), IAddDescriptionView, View.OnClickListener {

    /**
     * Both fields stay null until getDataBundle runs at the start of initView. taskId stays null
     * only when there are no arguments at all, because Bundle.getInt returns 0 for a missing key.
     */
    private var taskId: Int? = null
    private var description: String? = null

    private fun getDataBundle() {
        taskId = arguments?.getInt(KEY_TASK_ID)
        description = arguments?.getString(KEY_TASK_DES)
    }

    override fun getLayoutId() = R.layout.fragment_task_detail_add_description

    override fun initView(view: View) {
        try {
            getDataBundle()
            // Pushes the toolbar below the status bar by setting its top margin to the status bar
            // height. The cast expects rlToolbar to sit inside a LinearLayout; otherwise the
            // exception is caught at the end of initView.
            val mLayoutParams = (requireView().findViewById(R.id.rlToolbar) as RelativeLayout).layoutParams as LinearLayout.LayoutParams
            mLayoutParams.topMargin = GovCommon.getHeightStatusBar(requireContext())
            requireView().findViewById<RelativeLayout>(R.id.rlToolbar).layoutParams = mLayoutParams
            // With adjust-resize, the window shrinks above the soft keyboard, so the editor is not
            // hidden behind it.
            mActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.rlCancel)).setScale(0, 0.89f).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(requireView().findViewById<RelativeLayout>(R.id.rlSave)).setScale(0, 0.89f).setOnClickListener(this)

            requireView().findViewById<AREditor>(R.id.areEditor).mAre.setHint(R.string.type_desc)
            // A null description loads as empty text; otherwise the trimmed HTML is parsed into
            // the editor.
            requireView().findViewById<AREditor>(R.id.areEditor).fromHtml(description?.trim() ?: "")
            // Replaces the text with its trimmed string form with every blank-line pair removed,
            // so "a\n\nb" becomes "ab".
            requireView().findViewById<AREditor>(R.id.areEditor).mAre.setText(
                requireView().findViewById<AREditor>(R.id.areEditor).mAre.text?.toString()?.trim()?.replace("\n\n", "")
            )

            // After 300 ms, puts the cursor at the length of the editor text as returned by
            // GovCommon.replaceHtml.
            Handler().postDelayed({
                view.findViewById<AREditor>(R.id.areEditor).mAre.setSelection(
                    GovCommon.replaceHtml(
                        view.findViewById<AREditor>(
                            R.id.areEditor
                        ).mAre.text.toString()
                    ).length
                )
            }, 300)
            // The formatting toolbar belongs to the editor but is added to lnAreToolBar, so it
            // shows in this screen's layout.
            val mToolbar = requireView().findViewById<AREditor>(R.id.areEditor).getmToolbar()
            requireView().findViewById<LinearLayout>(R.id.lnAreToolBar).addView(mToolbar)
            subscribeWithDelay {
                KeyboardUtils.showKeyboardWithEditText(view.findViewById<AREditor>(R.id.areEditor).mAre)
            }

        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onClick(p0: View?) {
        if (p0 != null) {
            // Each tapped view goes to GovCommon.disableView before the click is handled.
            GovCommon.disableView(p0)
        }
        when (p0?.id) {
            R.id.rlCancel -> {
                onBackPressed()
            }
            R.id.rlSave -> {
                // The loading dialog stays up until a callback hides it. onSuccess, onFail and
                // onFinish each hide it.
                showDialogLoading()
                ServiceBusiness.updateField(
                    UpdateFieldParams(
                        ValueKey = taskId,
                        FieldNameAndValue = FieldNameAndValue(
                            Description = requireView().findViewById<AREditor>(R.id.areEditor).mAre.html.trim()
                        )
                    ),
                    object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {
                            hideDialogLoading()
                            // The event carries the HTML with "\n\n" removed and is not trimmed,
                            // so it can differ from the value that was saved.
                            EventBus.getDefault()
                                .post(
                                    UpdateDescriptionEvent(
                                        requireView().findViewById<AREditor>(R.id.areEditor).mAre.html
                                            .replace("\n\n", "")
                                    )
                                )
                            // The screen closes only after a successful save. On failure the text
                            // stays, so the user can tap save again.
                            onBackPressed()
                        }

                        override fun onFail(error: String?) {
                            showToastError(getString(R.string.ApplicationError))
                            hideDialogLoading()
                        }

                        override fun onFinish() {
                            super.onFinish()
                            hideDialogLoading()
                        }
                    }
                )
            }
            else -> {
            }
        }
    }

    override fun getPresenter(): IAddDesciptionPresenter {
        return AddDesciptionPresenter(this, compositeDisposable)
    }

    companion object {
        /**
         * Builds the arguments that getDataBundle reads back; a null id or description is stored
         * as null.
         */
        fun newBundle(taskID: Int?, description: String?): Bundle {
            return bundleOf(
                KEY_TASK_ID to taskID,
                KEY_TASK_DES to description
            )
        }

        const val KEY_TASK_ID = "KEY_TASK_ID"
        const val KEY_TASK_DES = "KEY_TASK_DES"
    }
}
