/*
 * Renders one approval-history entry per list row: the binder inflates the row layout and hands
 * each ReasonApprovalEntity to its Holder, which fills avatar, name, verdict, reason and relative
 * time, then hides the divider on the last row. Exceptions thrown while binding go to
 * GovCommon.handleException instead of propagating, so a bad item can leave a partly filled row
 * but does not crash the list.
 */
package vn.cyretro.task.gso.viewholder

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.task.ReasonApprovalEntity
import vn.cyretro.task.gso.enums.ETaskApproval
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class HistoryApprovalViewHolder : ItemViewBinder<ReasonApprovalEntity, HistoryApprovalViewHolder.Holder>() {


    override fun onBindViewHolder(holder: Holder, item: ReasonApprovalEntity) {
        try {
            holder.bindData(item)
            // The divider is hidden only when this holder's position is the last index of
            // adapterItems (e.g. position 4 of 5 items); it is set back to VISIBLE otherwise
            // because recycled rows keep their old visibility.
            holder.itemView.findViewById<View>(R.id.viewLine).visibility =
                if (getPosition(holder) == adapterItems.size - 1) View.GONE else View.VISIBLE
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.reason_approval_item, parent, false))

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        // Every view, including the reason's visibility, is reset on each bind so a recycled row
        // never shows the previous item's values.
        @SuppressLint("SetTextI18n")
        fun bindData(item: ReasonApprovalEntity) {
            //hiển thị avatar
            itemView.findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                item.approvalUserName,
                ContextCompat.getColor(
                    itemView.context,
                    R.color.textGray
                )
            ).setAvatarFromId(item.approvalUserID)

            // A null name shows as empty text here, while the avatar above receives the raw,
            // possibly null name.
            itemView.findViewById<AppCompatTextView>(R.id.tvFullName).text = item.approvalUserName ?: ""
            //xử lý hiển thị text phê duyệt hay không phê duyệt
            itemView.findViewById<AppCompatTextView>(R.id.tvApproval).text =
                if (item.status == ETaskApproval.APPROVED.value) itemView.context.getString(R.string.approve) else itemView.context.getString(
                    R.string.decline
                )
            // Text and color use the same comparison, so any status other than APPROVED's value,
            // including unknown ones, shows the decline label in red.
            itemView.findViewById<AppCompatTextView>(R.id.tvApproval).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (item.status == ETaskApproval.APPROVED.value) R.color.primaryTextGreen else R.color.colorPrimaryRed
                )
            )
            // lý do
            itemView.findViewById<AppCompatTextView>(R.id.tvReason).text = item.reason
            // nếu lý do rỗng thì gone
            itemView.findViewById<AppCompatTextView>(R.id.tvReason).visibility =
                if (item.reason.isNullOrEmpty()) View.GONE else View.VISIBLE
            // thời gian hiển thị
            itemView.findViewById<AppCompatTextView>(R.id.tvTime).text =
                DateTimeUtil.getTimeAgoLabelForNotification(itemView.context, item.createdDate)
        }
    }
}
