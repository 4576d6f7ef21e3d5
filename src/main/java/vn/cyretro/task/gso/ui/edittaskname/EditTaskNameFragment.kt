/*
 * Shows a full-screen editor for a task's name and saves it. The task id and current name come in
 * through the fragment arguments, built with newBundle. On save it calls
 * ServiceBusiness.updateField directly rather than going through its presenter. On success it
 * posts an UpdateTaskNameEvent on the default EventBus with the new text so other screens can pick
 * it up, then closes itself.
 */
package vn.cyretro.task.gso.ui.edittaskname

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.thekhaeng.pushdownanim.PushDownAnim
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.ICallbackResponse
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.business.ServiceBusiness
import vn.cyretro.task.gso.entity.task.param.FieldNameAndValue
import vn.cyretro.task.gso.entity.task.param.UpdateFieldParams
import vn.cyretro.task.gso.events.UpdateTaskNameEvent
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

class EditTaskNameFragment : BaseFragment<IEditTaskNamePresenter>(),
    IEditTaskNameView, View.OnClickListener {
    /**
     * Read from the arguments in getDataBundle; stays null only when the fragment has no
     * arguments.
     */
    private var taskId: Int? = null
    private var taskName: String? = null

    companion object {
        const val KEY_TASK_ID = "KEY_TASK_ID"
        const val KEY_TASK_NAME = "KEY_TASK_NAME"
        /**
         * Passing a null id still stores the key, and Bundle.getInt then reads it back as 0.
         */
        fun newBundle(taskID: Int?, taskName: String?): Bundle =
            bundleOf(KEY_TASK_ID to taskID, KEY_TASK_NAME to taskName)
    }

    /**
     * Must run before the edit field is filled, since initView uses taskName right after calling
     * it.
     */
    private fun getDataBundle() {
        taskId = arguments?.getInt(KEY_TASK_ID)
        taskName = arguments?.getString(KEY_TASK_NAME)
    }

    override fun getLayoutId(): Int = R.layout.fragment_task_detail_edit_name


    override fun initView(view: View) {
        getDataBundle()
        // The toolbar is pushed below the status bar by its measured height, which assumes its
        // parent is a LinearLayout.
        val lp = requireView().findViewById<RelativeLayout>(R.id.rlToolbar).layoutParams as LinearLayout.LayoutParams
        lp.topMargin = GovCommon.getHeightStatusBar(context!!)
        requireView().findViewById<RelativeLayout>(R.id.rlToolbar).setLayoutParams(lp)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rlCancel))
            .setScale(0, 0.89.toFloat())
            .setOnClickListener(this@EditTaskNameFragment)
        PushDownAnim.setPushDownAnimTo(requireView().findViewById(R.id.rlSave))
            .setScale(0, 0.89.toFloat())
            .setOnClickListener(this@EditTaskNameFragment)
        requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).setText(taskName)
        // The listener is attached after setText, so filling in the starting name does not toggle
        // the save button; only later edits do.
        requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).addTextChangedListener(object :
            TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // An empty name disables save and greys its label, so the server is never sent a
                // blank name from this button.
                if (s != null && s.length > 0) {
                    requireView().findViewById<RelativeLayout>(R.id.rlSave).isEnabled = true
                    requireView().findViewById<AppCompatTextView>(R.id.tvSave).setTextColor(
                        ContextCompat.getColor(context!!, R.color.textBlue)
                    )
                } else {
                    requireView().findViewById<RelativeLayout>(R.id.rlSave).isEnabled = false
                    requireView().findViewById<AppCompatTextView>(R.id.tvSave).setTextColor(
                        ContextCompat.getColor(
                            context!!,
                            R.color.textGray
                        )
                    )
                }
            }

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

        })
        // The keyboard is opened after a delay, presumably once the view is laid out, so the field
        // can take focus.
        subscribeWithDelay {
            KeyboardUtils.showKeyboardWithEditText(requireView().findViewById(R.id.edtTaskName))
        }
    }

    override fun onClick(p0: View?) {
        try {
            // GovCommon.disableView is called on the tapped view before the action is dispatched.
            p0?.let { GovCommon.disableView(it) }
            when (p0?.id) {
                R.id.rlCancel -> {
                    onBackPressed()
                }
                R.id.rlSave -> {
                    showDialogLoading()
                    // The request body sends only TaskName, keyed by taskId under ValueKey.
                    val fieldNameAndValue =
                        FieldNameAndValue(TaskName = requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).text.toString())
                    val updateFieldParams =
                        UpdateFieldParams(ValueKey = taskId, FieldNameAndValue = fieldNameAndValue)
                    ServiceBusiness.updateField(updateFieldParams, object : ICallbackResponse<Any> {
                        override fun onSuccess(response: Any?) {
                            // The event carries the text read from the field at reply time, not
                            // the text that was sent.
                            EventBus.getDefault().post(
                                UpdateTaskNameEvent(
                                    requireView().findViewById<AppCompatEditText>(R.id.edtTaskName).text.toString()
                                )
                            )
                            onBackPressed()
                            hideDialogLoading()
                        }

                        // hideDialogLoading is called here as well as in onSuccess and onFail, so
                        // the loader is hidden whichever path ends the call.
                        override fun onFinish() {
                            super.onFinish()
                            hideDialogLoading()
                        }

                        // The server's error text is not shown; the user always sees the generic
                        // application error.
                        override fun onFail(error: String?) {
                            showToastError(getString(R.string.ApplicationError))
                            hideDialogLoading()
                        }
                    })

                }
            }
        } catch (e: Exception) {
            // Any exception thrown while handling the click is passed to GovCommon.handleException
            // instead of crashing the screen.
            GovCommon.handleException(e)
        }
    }

    /**
     * Hands the presenter this view and the fragment's compositeDisposable.
     */
    override fun getPresenter(): IEditTaskNamePresenter {
        return EditTaskNamePresenter(
            this,
            compositeDisposable
        )
    }
}
