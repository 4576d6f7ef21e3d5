/*
 * Binds a caller-owned list of Contact entries to rows inflated from item_contact, showing the
 * name, a combined position and unit line, an avatar and a call icon. A tap on the row passes the
 * bound Contact to clickConsumer, and a tap on the call icon passes it to callConsumer. The
 * adapter reads the list it was given directly, so the caller must notify it after changing that
 * list. Any exception while binding goes to GovCommon.handleException, which can leave that row
 * partly updated.
 */
package vn.cyretro.task.gso.ui.main.contact

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.utils.GovCommon

class ContactAdapter(
    val list: ArrayList<Contact>,
    val clickConsumer: (Contact) -> Unit,
    val callConsumer: (Contact) -> Unit
) : RecyclerView.Adapter<ContactAdapter.ViewHolder>() {
    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val data = list[position]
            val itemView = holder.itemView
            itemView.findViewById<AppCompatTextView>(R.id.tvName).text = data.fullName
            val jobPositionName = data.jobPositionName
            val organizationUnitName = data.organizationUnitName
            val tvPosition = itemView.findViewById<AppCompatTextView>(R.id.tvPosition)
            // The line is chosen from which of the two names are non-empty. For example, "Dev" and
            // "IT" give "Dev - IT " with a trailing space, "Dev" alone gives "Dev", and null or
            // empty for both gives "--".
            when {
                !jobPositionName.isNullOrEmpty() && !organizationUnitName.isNullOrEmpty() -> {
                    tvPosition.text = String.format("%s - %s ", jobPositionName, organizationUnitName)
                }
                !jobPositionName.isNullOrEmpty() && organizationUnitName.isNullOrEmpty() -> {
                    tvPosition.text = jobPositionName
                }
                jobPositionName.isNullOrEmpty() && !organizationUnitName.isNullOrEmpty() -> {
                    tvPosition.text = organizationUnitName
                }
                else -> {
                    tvPosition.text = "--"
                }
            }
            // The text avatar, in textGray, is set first, and the id-based avatar is then set on
            // the same returned view.
            itemView.findViewById<AvatarView>(R.id.ivAvatar)
                .setTextAvatar(data.fullName, ContextCompat.getColor(itemView.context, R.color.textGray))
                .setAvatarFromId(data.misaid)
            // Listeners are reassigned on every bind, so a recycled row reports its current
            // Contact, not the one it showed before.
            itemView.setOnClickListener { clickConsumer.invoke(data) }
            itemView.findViewById<AppCompatImageView>(R.id.ivCall).setOnClickListener { callConsumer.invoke(data) }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false)
        )
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
