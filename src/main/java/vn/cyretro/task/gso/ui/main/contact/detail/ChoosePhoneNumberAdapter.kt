/*
 * Shows phone number strings from the base adapter's mData and reports the tapped number to
 * consumer. Each row's TextView displays the trimmed number and holds the raw string as its tag.
 * One click listener, shared by all rows, reads that tag back, so binData must run before a click
 * can resolve a number. On a click, the view is first passed to GovCommon.disableView and only
 * then handed to consumer.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.TextView
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseListViewHolder
import vn.cyretro.task.gso.base.adapters.BaseListAdapter
import vn.cyretro.task.gso.utils.GovCommon

class ChoosePhoneNumberAdapter(
    context: Context, val consumer: (phone: String) -> Unit
) : BaseListAdapter<String, ChoosePhoneNumberAdapter.ViewHolder>(context) {
    /**
     * The number is identified through the clicked view's tag rather than the adapter position,
     * which is why a single instance can serve every row.
     */
    private var clickListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            consumer.invoke(it.tag as String)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun getFilter(): Filter {
        TODO("not implemented")
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.item_choose_phone_number, viewGroup, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            holder.binData(mData[position], position)
            holder.tvPhone.setOnClickListener(clickListener)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    class ViewHolder(itemView: View) : BaseListViewHolder<String>(itemView) {
        lateinit var tvPhone: TextView
        override fun findViewByID(itemView: View) {
            try {
                tvPhone = itemView.findViewById(R.id.tvPhone)
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }

        override fun binData(entity: String, position: Int) {
            try {
                // The text is trimmed but the tag is not. For example, " 0901 " displays as
                // "0901", but consumer receives " 0901 ".
                tvPhone.text = entity.trim()
                tvPhone.tag = entity
            } catch (ex: Exception) {
                GovCommon.handleException(ex)
            }
        }
    }
}
