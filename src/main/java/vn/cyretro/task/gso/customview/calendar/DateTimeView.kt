/*
 * A compound input row: it inflates a content field with a clear icon and sets the field's hint
 * from styled attributes. Callers can set the text, the container background, the clear icon's
 * visibility and a callback. Tapping the clear icon empties the field first and only then runs the
 * callback, so the callback sees an empty field.
 */
package vn.cyretro.task.gso.customview.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.view_date_time_input.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

class DateTimeView : LinearLayout {
    private val mCompositeDisposable = CompositeDisposable()

    private var consumer: (() -> Unit)? = null

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(
        context: Context, attrs: AttributeSet
    ) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context, attrs, defStyle
    ) {
        initViews(context, attrs)
    }

    /**
     * init views
     */
    private fun initViews(context: Context, attrs: AttributeSet?) {
        val rootView = LayoutInflater.from(context).inflate(R.layout.view_date_time_input, this)
        // The hint comes from the CustomSearchView styleable's svHint; with null attrs or no such
        // attribute, getString returns null and no hint shows.
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.CustomSearchView)
        val hint = typeArray.getString(R.styleable.CustomSearchView_svHint)
        tvContent.hint = hint

        ivClear.setOnClickListener {
            rootView.tvContent.text = null
            consumer?.invoke()
        }
        // Recycling returns the TypedArray to the shared pool, so it must not be read after this.
        typeArray.recycle()
    }

    /**
     * dispose subscriptions when the view is detached
     */
    override fun onDetachedFromWindow() {
        if (!mCompositeDisposable.isDisposed) {
            mCompositeDisposable.dispose()
        }
        super.onDetachedFromWindow()
    }

    fun setBackground(resource: Int) {
        lnContainer.setBackgroundResource(resource)
    }


    fun setConsumer(consumer: (() -> Unit)?) {
        this.consumer = consumer
    }

    fun setText(text: String?) {
        // Exceptions thrown while setting the text go to GovCommon.handleException instead of
        // reaching the caller.
        try {
            tvContent.setText(text)

        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }

    }

    /**
     * Expects View.VISIBLE, INVISIBLE or GONE.
     */
    fun setVisibleClear(visibility: Int) {
        ivClear.visibility = visibility
    }
}
