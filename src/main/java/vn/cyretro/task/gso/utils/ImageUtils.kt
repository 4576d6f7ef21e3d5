/*
 * Loads images into AppCompatImageView instances through Glide, from URLs, bitmaps, resource ids
 * or drawables. Each method builds its own RequestOptions, then hands the request to
 * Glide.with(context), which ties the load to that context and delivers the result to the view
 * asynchronously. The round variants decode to a Bitmap and replace Glide's default view update
 * with a circular RoundedBitmapDrawable. No state is kept between calls, so the methods can be
 * called in any order. Loading a new request into a view that already has one replaces the earlier
 * request for that view.
 */
package vn.cyretro.task.gso.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.BitmapImageViewTarget

/**
 * Being a Kotlin object, the utility has a single instance, and Kotlin callers reach its methods
 * without creating it.
 */
object ImageUtils {

    fun displayImageFromUrl(context: Context?, url: String?, imageView: AppCompatImageView?) {
        // dontAnimate removes Glide's transition, so the image appears at once instead of
        // cross-fading. AUTOMATIC lets Glide choose what to store on disk based on where the data
        // comes from.
        val requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // A null context or view makes the call return silently and start no load.
        if (context != null && imageView != null) {
            Glide.with(context).load(url).apply(requestOptions).into(imageView)
        }
    }

    /**
     * This overload also lets the caller observe success or failure of the Drawable load through a
     * RequestListener.
     */
    fun displayImageFromUrl(
        context: Context?, url: String?,
        imageView: AppCompatImageView?,
        listener: RequestListener<Drawable>?
    ) {
        val requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        if (listener != null) {
            if (context != null && imageView != null) {

                Glide.with(context).load(url).apply(requestOptions).listener(listener)
                    .into(imageView)
            }
        } else {
            if (context != null && imageView != null) {
                Glide.with(context).load(url).apply(requestOptions).listener(listener)
                    .into(imageView)
            }
        }
    }

    fun displayRoundImageFromUrlWithoutCache(
        context: Context, url: String?,
        imageView: AppCompatImageView
    ) {
        // This overload passes a null listener, so it follows the no-listener branch below.
        displayRoundImageFromUrlWithoutCache(context, url, imageView, null)
    }

    fun displayRoundImageFromUrlWithoutCache(
        context: Context,
        url: String?,
        imageView: AppCompatImageView,
        listener: RequestListener<Bitmap>?
    ) {
        // Disabling both the disk cache and the memory cache makes every call fetch and decode the
        // URL again. centerCrop fills the target area before the bitmap is made round.
        val requestOptions = RequestOptions()
            .centerCrop()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .skipMemoryCache(true)

        // The two branches build the same bitmap request and differ only in whether the listener
        // is attached.
        if (listener != null) {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .listener(listener)
                .into(object : BitmapImageViewTarget(imageView) {
                    // This override replaces the default bitmap setter, so the view receives the
                    // circular drawable instead of the raw bitmap.
                    override fun setResource(resource: Bitmap?) {
                        val bitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.resources, resource)
                        // Setting isCircular makes the corner radius half the bitmap's smaller
                        // side. For example, a 200x120 bitmap gets a radius of 60.
                        bitmapDrawable.isCircular = true
                        imageView.setImageDrawable(bitmapDrawable)
                    }
                })
        } else {
            Glide.with(context)
                .asBitmap()
                .load(url)
                .apply(requestOptions)
                .into(object : BitmapImageViewTarget(imageView) {
                    override fun setResource(resource: Bitmap?) {
                        val bitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.resources, resource)
                        bitmapDrawable.isCircular = true
                        imageView.setImageDrawable(bitmapDrawable)
                    }
                })
        }


    }

    fun displayGifImageFromUrl(
        context: Context?,
        url: String?,
        imageView: AppCompatImageView?
    ) {
        // Only the disk strategy is set here, so Glide's default transition still applies to GIF
        // loads.
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        if (context != null && imageView != null) {
            // asGif makes Glide decode the data as an animated GIF rather than a static image.
            Glide.with(context)
                .asGif()
                .load(url)
                .apply(requestOptions).into(imageView)
        }
    }

    fun displayGifImageFromUrl(
        context: Context?,
        url: String?,
        imageView: AppCompatImageView?,
        thumbnailUrl: String?
    ) {
        val requestOptions = RequestOptions()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        // With a thumbnail URL, a second GIF request runs alongside the main one. It shows in the
        // view until the full GIF is ready, and it is ignored if it finishes after the full GIF.
        if (thumbnailUrl != null) {
            if (context != null && imageView != null) {
                Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .thumbnail(Glide.with(context).asGif().load(thumbnailUrl))
                    .into(imageView)
            }
        } else {
            if (context != null && imageView != null) {
                Glide.with(context)
                    .asGif()
                    .load(url)
                    .apply(requestOptions)
                    .into(imageView)
            }
        }
    }

    fun displayImageFromUrlWithPlaceHolder(
        context: Context?,
        url: String?,
        imageView: AppCompatImageView?,
        placeholderResId: Int
    ) {
        // The placeholder resource is shown in the view while the request is in flight.
        val requestOptions = RequestOptions()
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .placeholder(placeholderResId)
        if (context != null && imageView != null) {
            Glide.with(context)
                .load(url)
                .apply(requestOptions)
                .into(imageView)
        }
    }

    fun displayRoundImageFromUrl(
        context: Context, url: String?,
        imageView: AppCompatImageView
    ) {
        // Unlike the no-cache variant, this variant leaves Glide's default memory and disk caching
        // in place, so repeated URLs can be served from cache.
        val options = RequestOptions()
            .centerCrop()
            .dontAnimate()

        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(url)
            .into(object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.resources, resource)
                    circularBitmapDrawable.isCircular = true
                    imageView.setImageDrawable(circularBitmapDrawable)
                }
            })
    }

    fun displayRoundImageFromBitmap(
        context: Context,
        imageView: AppCompatImageView?,
        bitmap: Bitmap?
    ) {
        // Only the view is checked here. The context is non-null by type, and a null bitmap still
        // goes to Glide.
        imageView ?: return

        val options = RequestOptions()
            .centerCrop()
            .dontAnimate()

        // Routing an in-memory bitmap through Glide applies the same centerCrop and circular
        // drawing as the URL variant.
        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(bitmap)
            .into(object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.resources, resource)
                    circularBitmapDrawable.isCircular = true
                    imageView.setImageDrawable(circularBitmapDrawable)
                }
            })
    }

    fun displayRoundImageFromResource(
        context: Context,
        imageView: AppCompatImageView?,
        resource: Int?
    ) {
        // A null resource id is passed on to Glide as the model rather than causing an early
        // return.
        imageView ?: return

        val options = RequestOptions()
            .centerCrop()
            .dontAnimate()

        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(resource)
            .into(object : BitmapImageViewTarget(imageView) {
                // Inside this override, resource names the decoded Bitmap, not the Int resource id
                // passed to the outer method.
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.resources, resource)
                    circularBitmapDrawable.isCircular = true
                    imageView.setImageDrawable(circularBitmapDrawable)
                }
            })
    }

    fun displayRoundImageFromDrawable(
        context: Context, imageView: AppCompatImageView?,
        drawable: Drawable?
    ) {
        // Without a view the method returns before any request is built.
        imageView ?: return
        val options = RequestOptions()
            .centerCrop()
            .dontAnimate()
        // asBitmap makes Glide draw the given drawable into a Bitmap, which can then be wrapped in
        // a RoundedBitmapDrawable.
        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(drawable)
            .into(object : BitmapImageViewTarget(imageView) {
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.resources, resource)
                    circularBitmapDrawable.isCircular = true
                    imageView.setImageDrawable(circularBitmapDrawable)
                }
            })
    }

}
