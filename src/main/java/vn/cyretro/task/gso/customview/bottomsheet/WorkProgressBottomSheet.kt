/*
 * A bottom sheet where the user picks a work-progress percentage by typing it, dragging a seek bar
 * or tapping one of the 25, 50, 75 and 100 shortcuts, then saves it. The edit field and the seek
 * bar keep each other in step through their listeners. Save passes the typed number to the
 * consumer callback. Callers chain setCurrentProcess and setConsumer before the sheet is shown,
 * because initView reads currentProcess only once, when the view is built. onDismiss must also be
 * assigned before the sheet closes.
 */
package vn.cyretro.task.gso.customview.bottomsheet

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.thekhaeng.pushdownanim.PushDownAnim
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.keyboard.KeyboardUtils

class WorkProgressBottomSheet : BottomSheetDialogFragment(), View.OnClickListener {
    /**
     * Starting percentage, read only by initView. A null passed to setCurrentProcess becomes 0.
     */
    private var currentProcess: Int = 0
    lateinit var edProgress: AppCompatEditText
    lateinit var tv25: AppCompatTextView
    lateinit var tv50: AppCompatTextView
    lateinit var tv75: AppCompatTextView
    lateinit var tv100: AppCompatTextView
    lateinit var tvSave: AppCompatTextView
    lateinit var seekBar: AppCompatSeekBar
    /**
     * Receives the saved percentage. If it is never set, Save just closes the sheet.
     */
    private var consumer: ((Int) -> Unit)? = null
    /**
     * Read without a check in onDismiss, so it must be assigned before any dismissal or an
     * UninitializedPropertyAccessException is thrown.
     */
    lateinit var onDismiss: OnDismissListener

    fun setConsumer(consumer: (Int) -> Unit): WorkProgressBottomSheet {
        this.consumer = consumer
        return this
    }

    /**
     * Returns this so the setup calls can be chained. A call made after the view exists does not
     * change what is shown.
     */
    fun setCurrentProcess(current: Int?): WorkProgressBottomSheet {
        currentProcess = current ?: 0
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val inflate =  LayoutInflater.from(context).inflate(R.layout.bottom_sheet_work_progress_layout, container, false)
        initView(inflate)
        return inflate
    }

    private fun initView(view: View) {
        try {
            // ADJUST_RESIZE shrinks the activity window while the soft keyboard is open.
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            edProgress = view.findViewById(R.id.edProgress)
            seekBar = view.findViewById(R.id.seekBar)
            tv25 = view.findViewById(R.id.tv25)
            tv50 = view.findViewById(R.id.tv50)
            tv75 = view.findViewById(R.id.tv75)
            tv100 = view.findViewById(R.id.tv100)
            tvSave = view.findViewById(R.id.tvSave)

            edProgress.setText(currentProcess.toString())
            seekBar.progress = currentProcess
            // Moves the cursor to the end of the prefilled value so typing appends to it.
            edProgress.text?.length?.let {
                edProgress.setSelection(it)
            }
            // The keyboard request is posted to the current thread's looper and runs 100 ms later.
            Handler().postDelayed({
                activity?.let {
                    KeyboardUtils.showKeyboard(it)
                }
            }, 100)

            edProgress.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    try {
                        // Empty or non-numeric text makes toInt throw, and the catch below
                        // swallows it. Clearing the field therefore leaves the seek bar where it
                        // was.
                        seekBar.progress = "$s".toInt()

                        // Drop the last typed digit when the value exceeds 100 or reads "00"
                        if ("$s".toInt() > 100) {
                            s?.let {
                                s.replace(0, s.length, s.toString().substring(0, s.length - 1))
                            }
                        }
                        // A second leading zero is refused, so "00" becomes "0".
                        if ("$s" == "00") {
                            s?.let {
                                s.replace(0, s.length, s.toString().substring(0, s.length - 1))
                            }
                        }
                        // Puts the cursor back at the end after any trimming.
                        edProgress.setSelection(s?.length!!)
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                }
            })
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // Runs for drags and for programmatic changes alike. The new text runs
                    // afterTextChanged, which sets the seek bar to the same value again.
                    edProgress.setText("$progress")
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {

                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {

                }

            })

            initListener(view)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initListener(view: View) {
        try {
            // All five buttons get the same press animation (50 ms down, 125 ms release), and each
            // sends its click to onClick.
            PushDownAnim.setPushDownAnimTo(tv25).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(tv50).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(tv75).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(tv100).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
            PushDownAnim.setPushDownAnimTo(tvSave).setDurationPush(50)
                .setDurationRelease(125)
                .setInterpolatorPush(PushDownAnim.DEFAULT_INTERPOLATOR)
                .setInterpolatorRelease(PushDownAnim.DEFAULT_INTERPOLATOR).setOnClickListener(this)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onClick(p0: View?) {
        p0?.let {
            GovCommon.disableView(it)
        }
        try {
            when (p0?.id) {
                R.id.tv25 -> {
                    // Each shortcut sets both the seek bar and the text directly, then moves the
                    // cursor to the end.
                    seekBar.progress = 25
                    edProgress.setText("25")
                    edProgress.text?.length?.let {
                        edProgress.setSelection(it)
                    }
                }
                R.id.tv50 -> {
                    seekBar.progress = 50
                    edProgress.setText("50")
                    edProgress.text?.length?.let {
                        edProgress.setSelection(it)
                    }
                }
                R.id.tv75 -> {
                    seekBar.progress = 75
                    edProgress.setText("75")
                    edProgress.text?.length?.let {
                        edProgress.setSelection(it)
                    }
                }
                R.id.tv100 -> {
                    seekBar.progress = 100
                    edProgress.setText("100")
                    edProgress.text?.length?.let {
                        edProgress.setSelection(it)
                    }
                }
                R.id.tvSave -> {
                    try {
                        // The value comes from the text, not the seek bar. An empty field throws,
                        // the consumer is skipped, and the sheet still closes on the next line.
                        consumer?.invoke("${edProgress.text}".toInt())
                    } catch (e: Exception) {
                        GovCommon.handleException(e)
                    }
                    dismissAllowingStateLoss()
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Passes the dismissal on to the listener the caller assigned.
        onDismiss.onDismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
