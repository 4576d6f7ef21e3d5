/*
 * Renders authorized-person rows in a MultiType RecyclerView list. onCreateViewHolder inflates the
 * employee row, and onBindViewHolder fills it through Holder.bindData and routes row clicks to the
 * optional consumer. The selection mark only reflects isItemSelected at bind time, so a row must
 * be rebound after that flag changes.
 */
package vn.cyretro.task.gso.viewholder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import kotlinx.android.synthetic.main.item_employee.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.utils.GovCommon

class AuthorizedPersonViewHolder(
    val consumer: ((AuthorizedPersonEntity) -> Unit)? = null
) :
    ItemViewBinder<AuthorizedPersonEntity, AuthorizedPersonViewHolder.Holder>() {

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindData(item: AuthorizedPersonEntity) {
            itemView.run {
                ivAvatar.setTextAvatar(
                    item.createUserName,
                    ContextCompat.getColor(context, R.color.textGray)
                )
                    .setAvatarFromId(item.createUserID)

                tvName.text = item.createUserName ?: ""
                // Title and unit are joined as "title - unit" only when both are non-empty. For
                // example, "Manager" with "Finance" shows "Manager - Finance", an empty title
                // shows just the unit, and both missing shows blank.
                if (item.createJobTitleName.isNullOrEmpty()) {
                    tvPosition.text = item.createOrganizationUnitName ?: ""
                } else {
                    if (item.createOrganizationUnitName.isNullOrEmpty()) {
                        tvPosition.text = item.createJobTitleName ?: ""
                    } else {
                        tvPosition.text = String.format(
                            "%s - %s",
                            item.createJobTitleName ?: "",
                            item.createOrganizationUnitName ?: ""
                        )
                    }
                }

                // caculation if this object selected
                ivSelected.isVisible = item.isItemSelected
            }
        }
    }

    /**
     * Mô tả : bind item to view holder
     * */
    override fun onBindViewHolder(holder: Holder, item: AuthorizedPersonEntity) {
        try {
            holder.bindData(item)
            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows. With no consumer, a click does nothing.
            holder.itemView.setOnClickListener {
                consumer?.invoke(item)
            }
        } catch (e: Exception) {
            // Exceptions from binding or listener setup are handed to GovCommon.handleException.
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // The row is not attached to the parent here, because RecyclerView adds it itself.
        val view = inflater.inflate(R.layout.item_employee, parent, false)
        return Holder(view)
    }

}
