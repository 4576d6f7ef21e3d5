/*
 * Describes a bottom-sheet option by id, title and drawable resource id so that it can be
 * parceled. It becomes a displayable Option once a Context is available to load the icon.
 * Parceling writes id, title and icon in that order, and the Parcel constructor reads them back in
 * the same order.
 */
package vn.cyretro.task.gso.base.view.bottomsheet

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat
import kotlin.jvm.JvmField

class OptionRequest : Parcelable {
    val id: Int
    val title: String
    val icon: Int?

    constructor(id: Int, title: String, @DrawableRes icon: Int?) {
        this.id = id
        this.title = title
        this.icon = icon
    }

    /**
     * A null icon gives a null drawable without touching resources. Otherwise the drawable is
     * loaded with the context's theme, so themed attributes resolve for that context.
     */
    internal fun toOption(context: Context): Option {
        val drawable = if (icon == null) null else ResourcesCompat.getDrawable(context.resources,
            icon, context.theme)
        return Option(id, title, drawable)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(this.id)
        dest.writeString(this.title)
        dest.writeValue(this.icon)
    }

    /**
     * A null title read from the parcel becomes an empty string, because title is non-null.
     */
    constructor(source: Parcel) : this(source.readInt(), source.readString() ?: "",
        source.readValue(Int::class.java.classLoader) as Int?)


    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OptionRequest> = object : Parcelable.Creator<OptionRequest> {
            override fun createFromParcel(source: Parcel): OptionRequest {
                return OptionRequest(source)
            }

            override fun newArray(size: Int): Array<OptionRequest?> {
                return arrayOfNulls(size)
            }
        }
    }
}
