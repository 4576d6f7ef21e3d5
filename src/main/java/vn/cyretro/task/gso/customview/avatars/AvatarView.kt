/*
 * Shows a circular avatar as either a loaded image or a text badge on a tinted circle, plus a
 * separate status icon. Each constructor inflates the layout and applies XML attributes once, so
 * the three lateinit views are set before any setter runs. The private setupView keeps exactly one
 * of the image and the text badge visible. URL loads are asynchronous, and their Glide listener
 * picks the mode when the load ends, so a failed load falls back to whatever badge text was set
 * earlier. Setters return this so calls can be chained, and resetState restores the empty text
 * mode.
 */
package vn.cyretro.task.gso.customview.avatars

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import vn.cyretro.task.R
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.PreferenceHelper

/**
 * The type Avatar view.
 */
class AvatarView : ConstraintLayout {
    /**
     * The Iv image avatar.
     */
    lateinit var ivImageAvatar: AppCompatImageView

    /**
     * The Tv text.
     */
    lateinit var tvTextAvatar: TextView

    /**
     * The Iv avatar status.
     */
    lateinit var ivAvatarStatus: AppCompatImageView

    constructor(context: Context) : super(context) {
        initViews(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context, attrs)
    }

    @SuppressLint("Recycle")
    private fun initViews(context: Context, attrs: AttributeSet?) {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // the lookups below search this view's own children.
        val view: View = LayoutInflater.from(context).inflate(R.layout.view_avatar, this)
        ivImageAvatar = view.findViewById(R.id.ivImageAvatar)
        tvTextAvatar = view.findViewById(R.id.tvTextAvatar)
        ivAvatarStatus = view.findViewById(R.id.ivAvatarStatus)
        // The attributes are read once here and recycled at the end of this method, so every read
        // must stay above the recycle call.
        val styledAttrs = context.obtainStyledAttributes(attrs, R.styleable.AvatarView)
        tvTextAvatar.text = styledAttrs.getString(R.styleable.AvatarView_avText)
        // If avTextBackground is absent, the red circle drawable is used, and setTextAvatar later
        // replaces it with a tinted copy.
        tvTextAvatar.background =
            styledAttrs.getDrawable(R.styleable.AvatarView_avTextBackground)
                ?: ContextCompat.getDrawable(
                    context,
                    R.drawable.bg_circle_red
                )

        // The default is true, so an avatar without this attribute uses the large text style.
        val isBigAvatar = styledAttrs.getBoolean(R.styleable.AvatarView_avIsBigAvatar, true)
        TextViewCompat.setTextAppearance(
            tvTextAvatar, if (isBigAvatar) {
                R.style.TextLargeWhiteBold
            } else {
                R.style.TextNormalWhiteBold
            }
        )
        // The value -1 marks the attribute as absent, and any declared size, including 0,
        // overrides the size from the text appearance set above.
        val textSize =
            styledAttrs.getDimension(R.styleable.AvatarView_avTextSize, -1f)
        if (textSize > -1f) {
            tvTextAvatar.textSize = textSize
        }
        val colorNameRes =
            styledAttrs.getResourceId(R.styleable.AvatarView_avTextColor, 0)
        // A resource id of 0 means no color was given, so the text keeps the color from the chosen
        // text appearance.
        if (colorNameRes > 0) {
            tvTextAvatar.setTextColor(
                ContextCompat.getColor(
                    context, colorNameRes,
                )
            )
        }
        styledAttrs.recycle()
    }

    /**
     * INVISIBLE rather than GONE keeps both views in the layout, so the avatar's size does not
     * change when it switches mode.
     */
    private fun setupView(isVisibleImage: Boolean) {
        if (isVisibleImage) {
            ivImageAvatar.visibility = View.VISIBLE
            tvTextAvatar.visibility = View.INVISIBLE
        } else {
            ivImageAvatar.visibility = View.INVISIBLE
            tvTextAvatar.visibility = View.VISIBLE
        }
    }

    /**
     * Gets drawable.
     *
     * @return the drawable
     */
    fun getDrawable(): Drawable? {
        // This can be null after resetState, or it can hold an older image while the text badge is
        // showing.
        return ivImageAvatar.drawable
    }

    /**
     * Gets link avatar.
     *
     * @return the link avatar
     */
    fun getLinkAvatar(): String {
        // Passes the stored USER_ID preference to the one-argument overload, which builds the link
        // from that id or, if it is null, from the cached user.
        return getLinkAvatar(PreferenceHelper.getInstance().get("USER_ID", String::class.java))
    }

    /**
     * Reset state avatar view.
     *
     * @return the avatar view
     */
    fun resetState(): AvatarView {
        // Returns to text mode with empty text, no image and a hidden status icon, as in a freshly
        // reused item.
        setupView(false)
        tvTextAvatar.text = ""
        ivImageAvatar.setImageDrawable(null)
        ivAvatarStatus.visibility = View.INVISIBLE
        return this
    }

    /**
     * Sets avatar from id.
     *
     * @param id the id
     * @return the avatar from id
     */
    fun setAvatarFromId(id: String?): AvatarView {
        // A null id shows the text badge instead of falling through to the cached-user link that
        // getLinkAvatar(null) would build.
        if (id == null) {
            setupView(false)
            return this
        }
        return setAvatarFromUrl(getLinkAvatar(id))
    }

    /**
     * Sets avatar from url.
     *
     * @param url the url
     * @return the avatar from url
     */
    fun setAvatarFromUrl(url: String?): AvatarView {
        // A null url only switches to text mode and leaves any earlier drawable in the image view.
        if (url == null) {
            setupView(false)
            return this
        }
        val glideUrl = GlideUrl(url, LazyHeaders.Builder().build())
        // The load runs asynchronously and crops the image to a circle, and the listener decides
        // which view is visible once it ends.
        Glide
            .with(context)
            .load(glideUrl)
            .apply(RequestOptions.circleCropTransform())
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide go on with its normal failure handling, while the
                    // text badge becomes visible, so badge text should be set before loading.
                    setupView(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false lets Glide place the resource into ivImageAvatar itself, and
                    // this call only switches to image mode.
                    setupView(true)
                    return false
                }
            })
            .into(ivImageAvatar)
        // Returns before the image has loaded, so the visible mode may change later.
        return this
    }

    /**
     * Set image bitmap.
     *
     * @param bitmap the bitmap
     */
    fun setImageBitmap(bitmap: Bitmap) {
        try {
            // This does not call setupView, so the bitmap only shows if the view is already in
            // image mode.
            ivImageAvatar.setImageBitmap(bitmap)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Set image check avatar view.
     *
     * @param resource the drawable resource
     * @return the avatar view
     */
    fun setImageCheck(@DrawableRes resource: Int?): AvatarView {
        // A null resource hides the status icon and leaves its old image in place.
        if (resource == null) {
            ivAvatarStatus.visibility = View.INVISIBLE
        } else {
            ivAvatarStatus.visibility = View.VISIBLE
            ivAvatarStatus.setImageResource(resource)
        }
        return this
    }

    /**
     * Sets avatar from drawable.
     *
     * @param drawable the drawable
     * @return the avatar from drawable
     */
    fun setImageDrawable(drawable: Drawable?): AvatarView {
        // A null drawable changes nothing, not even the current mode.
        if (drawable == null) {
            return this
        }
        setupView(true)
        ivImageAvatar.setImageDrawable(drawable)
        return this
    }

    /**
     * Sets avatar from drawable.
     *
     * @param drawable the drawable
     * @return the avatar from drawable
     */
    fun setImageResource(drawable: Int): AvatarView {
        setupView(true)
        ivImageAvatar.setImageResource(drawable)
        return this
    }

    /**
     * Sets avatar from text.
     *
     * @param text the text
     * @return the avatar from text
     */
    fun setTextAvatar(
        text: String?,
        colorString: String?,
        shouldCutText: Boolean = true
    ): AvatarView {
        try {
            // A null or empty color string, such as "", picks a random color. A parse failure is
            // caught and returns this without changing the text or background.
            val color = if (colorString.isNullOrEmpty()) {
                GovCommon.getRandomColor(context)
            } else {
                GovCommon.parseColor(colorString)
            }
            return setTextAvatar(text, color, shouldCutText)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return this
    }

    /**
     * Sets avatar from text.
     *
     * @param text the text
     * @return the avatar from text
     */
    fun setTextAvatar(
        text: String?,
        colorInt: Int,
        shouldCutText: Boolean = true
    ): AvatarView {
        // A fresh drawable is loaded on each call and tinted with colorInt. This method never
        // calls setupView, so the badge only shows while in text mode.
        val drawable = ContextCompat.getDrawable(context, R.drawable.bg_circle_red)
        try {
            drawable?.setColorFilter(colorInt, PorterDuff.Mode.SRC)
            tvTextAvatar.background = drawable
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        try {
            // Null or empty text clears the badge and leaves it as a plain colored circle.
            if (text.isNullOrEmpty()) {
                tvTextAvatar.text = ""
                return this
            }
            if (!shouldCutText) {
                tvTextAvatar.text = text
                return this
            }
            // With cutting on, GovCommon.getShortName decides what is shown, and any exception it
            // throws leaves the previous text in place.
            tvTextAvatar.text = GovCommon.getShortName(text)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

        return this
    }

    /**
     * Gets link avatar.
     *
     * @param idAvatar the user id
     * @return the link avatar
     */
    fun getLinkAvatar(idAvatar: String?): String {
        // A non-null id builds a 500 by 500 image link keyed by that user id. A null id uses the
        // cached user's misaid, or an empty string if that is null.
        return if (idAvatar != null) {
            "https://id.example/image/getavatar?userId=%s&height=500&width=500".format(idAvatar)
        } else {
            val user = GovCommon.getCacheUser()
            "https://api.example/APIS/TaskgovmobileAPI/api/Avatar?avatarID=%s&height=500&width=500"
                .format(user.misaid ?: "")
        }
    }
}
