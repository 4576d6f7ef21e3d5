/*
 * A search bar that inflates a text field with clear and cancel controls and passes user input to
 * callbacks registered through chainable setters. Typing is debounced by a java.util.Timer that
 * each keystroke replaces, and the pending task is handed this view. An explicit search comes from
 * the keyboard's search, done or Enter action, and clearing reports an empty query at once. The
 * timer is cancelled when the view leaves the window.
 */
package vn.cyretro.task.gso.customview

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import io.reactivex.disposables.CompositeDisposable
import java.util.Timer
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

class SearchView : LinearLayout {
    lateinit var etSearch: EditText
    lateinit var ivClear: AppCompatImageView
    /**
     * Never invoked in this class; internal visibility lets other code in the same module reach
     * it.
     */
    internal var onTextChangeConsumer: ((String?) -> Unit)? = null
    private var onSearchConsumer: ((String) -> Unit)? = null
    private var onCancelConsumer: (() -> Unit)? = null
    private val mCompositeDisposable = CompositeDisposable()
    private var timer: Timer? = null
    /**
     * Delay in milliseconds, read each time a timer is scheduled, so a change takes effect from
     * the next keystroke.
     */
    var timeSearchDelay = 500L

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    /**
     * All three constructors call this; inflating with this view as root attaches the layout's
     * children here, so they exist before any setter runs.
     */
    private fun initViews(context: Context) {
        val mInflater = LayoutInflater.from(context)
        val view = mInflater.inflate(R.layout.view_search, this)
        etSearch = view.findViewById(R.id.etSearch)
        ivClear = view.findViewById(R.id.ivClear)

        ivClear.setOnClickListener {
            onClickClear()
        }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Debounce: the text change is delivered once typing pauses for timeSearchDelay
                timer = Timer()
                // With 500 ms, typing 'a' at 0 ms schedules for 500; typing 'b' at 200 ms cancels
                // that timer in onTextChanged and schedules for 700, so only one task fires.
                timer?.schedule(SearchViewTimerTask(context, this@SearchView), timeSearchDelay)
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // TextWatcher calls this before afterTextChanged, so the previous timer is stopped
                // before it is replaced.
                if (timer != null)
                    timer?.cancel()
            }
        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(p0: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // When event is null this is false, and only actionId decides.
                val isEnterKeyPressed = event?.keyCode == KeyEvent.KEYCODE_ENTER
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || isEnterKeyPressed
                ) {
                    GovCommon.hideKeyboard(etSearch, context)
                    onSearchConsumer?.invoke(etSearch.text.toString())
                    return true
                }
                return false
            }
        })
        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            onCancelConsumer?.invoke()
        }
    }

    public val query: String
        public get() {
            return etSearch.text.toString()
        }

    fun onClickClear() {
        etSearch.setText("")
        // Setting empty text also fires the text watcher, so a debounced task is scheduled in
        // addition to this immediate empty search.
        if (onSearchConsumer != null) onSearchConsumer?.invoke("")
    }

    override fun onDetachedFromWindow() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        // Stops a pending debounced task from running after the view is detached.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    fun setCancelButtonColor(@ColorRes color: Int) {
        findViewById<TextView>(R.id.tvCancel).setTextColor(
            ContextCompat.getColor(
                context,
                color
            )
        )
    }

    /**
     * hint is a string resource id; failures go to GovCommon.handleException instead of
     * propagating.
     */
    fun setHint(hint: Int) {
        try {
            etSearch.setHint(hint)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Returns this so registrations can be chained; passing null removes the callback.
     */
    fun setOnCancelConsumer(consumer: (() -> Unit)?): SearchView {
        this.onCancelConsumer = consumer
        return this
    }

    fun setOnSearchConsumer(consumer: ((String) -> Unit)?): SearchView {
        this.onSearchConsumer = consumer
        return this
    }

    fun setOnTextChangeConsumer(consumer: ((String?) -> Unit)?): SearchView {
        this.onTextChangeConsumer = consumer
        return this
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no layout space.
     */
    fun setVisibleCancelButton(isVisible: Boolean) {
        if (isVisible)
            findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
        else
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
    }
}
