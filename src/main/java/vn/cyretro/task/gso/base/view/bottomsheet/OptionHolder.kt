/*
 * Wraps an optional resource id and an optional OptionRequest so both can travel through a Parcel
 * together. CREATOR rebuilds it by reading the fields back in the same order writeToParcel wrote
 * them.
 */
package vn.cyretro.task.gso.base.view.bottomsheet

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

class OptionHolder : Parcelable {
    val resource: Int?
    val optionRequest: OptionRequest?


    constructor(resource: Int?, optionRequest: OptionRequest?) {
        this.resource = resource
        this.optionRequest = optionRequest
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes resource with writeValue so that null is kept, then writes optionRequest. The Parcel
     * constructor must read the fields in exactly this order.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(this.resource)
        dest.writeParcelable(this.optionRequest, 0)
    }

    /**
     * Reads the boxed Int back with readValue, which gives null when null was written, then reads
     * the nested OptionRequest with its own class loader.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readParcelable<OptionRequest>(OptionRequest::class.java.classLoader))

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<OptionHolder> = object : Parcelable.Creator<OptionHolder> {
            override fun createFromParcel(source: Parcel): OptionHolder {
                return OptionHolder(source)
            }

            override fun newArray(size: Int): Array<OptionHolder?> {
                return arrayOfNulls(size)
            }
        }
    }
}
