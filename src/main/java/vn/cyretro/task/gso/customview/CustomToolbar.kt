/*
 * Builds a reusable toolbar as a FrameLayout that inflates its own layout, styles it from XML
 * attributes and forwards taps on its icons, texts and title area to one listener. Every
 * constructor calls initView, which inflates the layout first, then applies attributes when there
 * are any, and finally wires the click handlers. The click handlers read onClickListener only when
 * a tap happens, so a listener set later through setOnClickListener still receives events. Any
 * exception during setup is passed to GovCommon.handleException instead of escaping the
 * constructor.
 */
package vn.cyretro.task.gso.customview

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Custom view dùng chung cho toolbar
 */

@SuppressLint("SetTextI18n")
class CustomToolbar : FrameLayout {

    /**
     * Created from code with no attributes, so the layout keeps its own defaults and only the
     * click handlers are wired.
     */
    constructor(context: Context) : super(context) {
        initView(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView(attrs)
    }


    /**
     * The layout is inflated with attachToRoot false and then added, so its root becomes this
     * view's child. The whole attribute block runs only when attrs is non-null.
     */
    private fun initView(attrs: AttributeSet?) {
        try {
            addView(
                LayoutInflater.from(context)
                    .inflate(R.layout.custom_toolbar_layout, this, false)
            )
            attrs?.let {
                val typedArray =
                    context.obtainStyledAttributes(it, R.styleable.CustomToolbar)

                val title = typedArray.getString(R.styleable.CustomToolbar_tbTitle)
                val textRight = typedArray.getString(R.styleable.CustomToolbar_tbTextRight)
                val ivLeft = typedArray.getDrawable(R.styleable.CustomToolbar_tbIconLeft)
                val ivLeftSecond = typedArray.getDrawable(R.styleable.CustomToolbar_tbIconLeftSecond)
                val ivRight = typedArray.getDrawable(R.styleable.CustomToolbar_tbIconRight)
                val ivRightSecond = typedArray.getDrawable(R.styleable.CustomToolbar_tbIconRightSecond)
                val ivCircle = typedArray.getDrawable(R.styleable.CustomToolbar_tbIconCircle)
                typedArray.getBoolean(R.styleable.CustomToolbar_tbShowLeft, true)
                typedArray.getBoolean(R.styleable.CustomToolbar_tbShowRight, true)
                // The background falls back to colorPrimary when the attribute is absent.
                val backgroundToolbar = typedArray.getColor(
                    R.styleable.CustomToolbar_tbBackgroundToolbar,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )
                val textRightColor = typedArray.getColor(
                    R.styleable.CustomToolbar_tbTextRightColor,
                    ContextCompat.getColor(context, R.color.colorPrimary)
                )
                val textTitleColor = typedArray.getColor(
                    R.styleable.CustomToolbar_tbTextTitleColor,
                    ContextCompat.getColor(context, R.color.white)
                )
                val isShowChoose =
                    typedArray.getBoolean(R.styleable.CustomToolbar_tbIsShowChoose, false)
                val textChoose = typedArray.getString(R.styleable.CustomToolbar_tbTextChoose)
                // A tint of 0 counts as unset, so no colour filter is applied. A fully transparent
                // tint therefore cannot be requested this way.
                val leftIconTintColor = typedArray.getColor(
                    R.styleable.CustomToolbar_tbLeftIconTint, 0
                )
                val rightIconTintColor = typedArray.getColor(
                    R.styleable.CustomToolbar_tbRightIconTint, 0
                )
                val titleColor = typedArray.getColor(
                    R.styleable.CustomToolbar_tbBackgroundToolbar, 0
                )
                findViewById<LinearLayoutCompat>(R.id.lnChoose).isVisible = isShowChoose
                findViewById<AppCompatTextView>(R.id.tvChoose).text = textChoose
                if (titleColor != 0) {
                    findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(titleColor)
                }
                if (leftIconTintColor != 0) {
                    findViewById<AppCompatImageView>(R.id.ivLeft).setColorFilter(
                        leftIconTintColor, PorterDuff.Mode.SRC_IN
                    )
                }
                if (rightIconTintColor != 0) {
                    findViewById<AppCompatImageView>(R.id.ivRight).setColorFilter(
                        rightIconTintColor, PorterDuff.Mode.SRC_IN
                    )
                }
                findViewById<AppCompatTextView>(R.id.tvTitle).text = title
                // The same title colour, white by default, is also applied to the choose text and
                // the drop-down arrow, so these three always match.
                findViewById<AppCompatTextView>(R.id.tvTitle).setTextColor(textTitleColor)
                findViewById<AppCompatTextView>(R.id.tvChoose).setTextColor(textTitleColor)
                findViewById<AppCompatImageView>(R.id.ivDropDown).setColorFilter(textTitleColor)
                // A missing left icon is made INVISIBLE rather than GONE, so its space is kept.
                if (ivLeft != null) {
                    findViewById<AppCompatImageView>(R.id.ivLeft).setImageDrawable(ivLeft)
                    findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.ivLeft).visibility = View.INVISIBLE
                }
                // The two secondary icons are kept in balance. If only one drawable is given, the
                // other slot is made INVISIBLE so space stays reserved on both sides. Both are
                // GONE only when neither is given. For example, with a left-second drawable and no
                // right-second one, the left slot is VISIBLE and the right slot INVISIBLE, and the
                // else-if at the bottom is skipped.
                if (ivLeftSecond != null) {
                    findViewById<AppCompatImageView>(R.id.ivLeftSecond).setImageDrawable(
                        ivLeftSecond
                    )
                    findViewById<AppCompatImageView>(R.id.ivLeftSecond).visibility = View.VISIBLE
                    if (ivRightSecond == null) {
                        findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.INVISIBLE
                    }
                } else {
                    findViewById<AppCompatImageView>(R.id.ivLeftSecond).visibility = View.GONE
                }
                if (ivRightSecond != null) {
                    findViewById<AppCompatImageView>(R.id.ivRightSecond).setImageDrawable(
                        ivRightSecond
                    )
                    findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.VISIBLE
                    if (ivLeftSecond == null) {
                        findViewById<AppCompatImageView>(R.id.ivLeftSecond).visibility = View.INVISIBLE
                    }
                } else if (ivLeftSecond == null) {
                    findViewById<AppCompatImageView>(R.id.ivRightSecond).visibility = View.GONE
                }
                if (ivRight != null) {
                    findViewById<AppCompatImageView>(R.id.ivRight).setImageDrawable(ivRight)
                    findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.VISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.ivRight).visibility = View.INVISIBLE
                }
                // Without a circle drawable, the whole avatar container is hidden, not just the
                // image.
                if (ivCircle != null) {
                    findViewById<AppCompatImageView>(R.id.ivCircle).setImageDrawable(ivCircle)
                } else {
                    findViewById<RelativeLayout>(R.id.rlAvatar).visibility = View.INVISIBLE
                }
                findViewById<AppCompatTextView>(R.id.tvRight).setTextColor(
                    textRightColor
                )
                findViewById<RelativeLayout>(R.id.rlBackground).setBackgroundColor(backgroundToolbar)
                findViewById<AppCompatTextView>(R.id.tvRight).text = textRight

                typedArray.recycle()
            }

            // Each handler except the circle first passes the tapped view to GovCommon.disableView
            // and then notifies the listener. With no listener set, the tap does nothing further.
            findViewById<AppCompatImageView>(R.id.ivLeft).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickLeft()
            }
            findViewById<AppCompatImageView>(R.id.ivRight).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickRight()
            }
            findViewById<AppCompatImageView>(R.id.ivLeftSecond).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickLeftSecond()
            }
            findViewById<AppCompatImageView>(R.id.ivRightSecond).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickRightSecond()
            }
            // This is the only handler that does not call GovCommon.disableView before forwarding.
            findViewById<AppCompatImageView>(R.id.ivCircle).setOnClickListener {
                onClickListener?.actionClickCircle()
            }
            findViewById<AppCompatTextView>(R.id.tvRight).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickTextRight()
            }
            // Taps on the choose row and on the title area both report actionClickChooseOption, so
            // callers cannot tell them apart.
            findViewById<LinearLayoutCompat>(R.id.lnChoose).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickChooseOption()
            }
            findViewById<RelativeLayout>(R.id.rlTitle).setOnClickListener {
                GovCommon.disableView(it)
                onClickListener?.actionClickChooseOption()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun setTextRight(text: String) {
        findViewById<AppCompatTextView>(R.id.tvRight).text = text
    }

    /**
     * Expects a View visibility constant such as View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    fun setVisibilityIvLeft(visibility: Int) {
        findViewById<AppCompatImageView>(R.id.ivLeft).visibility = visibility
    }

    /**
     * It is read at tap time by the lambdas set up in initView, and null means taps are ignored.
     */
    private var onClickListener: OnClickListener? = null

    /**
     * The parameter type is this class's own OnClickListener, so this is an overload and does not
     * replace View.setOnClickListener for the whole toolbar.
     */
    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    /**
     * Returns whatever the title view currently shows, including text set through setTitle or from
     * the tbTitle attribute.
     */
    fun getTitle(): String = this.findViewById<AppCompatTextView>(R.id.tvTitle).text.toString()

    fun setTitle(text: String) {
        this.findViewById<AppCompatTextView>(R.id.tvTitle).text = text
    }

    /**
     * Every method has an empty default body, so an implementer overrides only the actions it
     * handles.
     */
    interface OnClickListener {
        fun actionClickLeft() {}
        fun actionClickRight() {}
        fun actionClickLeftSecond() {}
        fun actionClickRightSecond() {}
        fun actionClickCircle() {}
        fun actionClickTextRight() {}
        fun actionClickChooseOption() {}
    }
}
