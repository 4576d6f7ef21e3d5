/*
 * Binds notification entities into rows of a multitype RecyclerView list. The binder inflates the
 * row layout, and its Holder fills in the avatar, message text, relative time and background from
 * each entity. The message comes from a string resource for two schedule actions. Other
 * notifications show their own text as HTML, after any ##...## placeholders are filled from the
 * extra data. A click marks an unread item as viewed in place, refreshes its background, and
 * passes the item, its unread flag and its adapter position to the consumer given to the binder.
 */
package vn.cyretro.task.gso.viewholder

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.chinalwb.are.android.inner.Html
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class NotificationViewHolder(private val consumer: (NotificationEntity, Boolean, Int) -> Unit) :
    ItemViewBinder<NotificationEntity, NotificationViewHolder.Holder>() {

    override fun onBindViewHolder(holder: Holder, item: NotificationEntity) {
        try {
            holder.bindData(item, consumer)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still yields correct layout params.
        val view = inflater.inflate(R.layout.item_notification, parent, false)
        return Holder(view)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Only isView == true gets the theme's selectable background, so a null isView is drawn
         * with the unread selector like false.
         */
        private fun setBackgroundView(item: NotificationEntity) {
            with(itemView) {
                if (item.isView == true) {
                    // Resolve selectable background attribute
                    val outValue = TypedValue()
                    // resolveRefs is true so outValue.resourceId holds the drawable resource
                    // rather than an unresolved attribute reference.
                    context.theme.resolveAttribute(
                        android.R.attr.selectableItemBackground,
                        outValue,
                        true
                    )
                    findViewById<RelativeLayout>(R.id.rlNewFeedNotifyContainer).setBackgroundResource(outValue.resourceId)
                } else {
                    findViewById<RelativeLayout>(R.id.rlNewFeedNotifyContainer).setBackgroundResource(R.drawable.bg_notify_selector)
                }
            }
        }

        fun bindData(item: NotificationEntity, consumer: (NotificationEntity, Boolean, Int) -> Unit) {
            try {
                with(itemView){
                    // Both avatar calls receive null when extraData is missing.
                    findViewById<AvatarView>(R.id.ivAvatar).setTextAvatar(
                        item.extraData?.senderName,
                        ContextCompat.getColor(context, R.color.textGray)
                    )
                        .setAvatarFromId(
                            item.extraData?.senderMISAID
                        )

                    val extraData = item.extraData

                    when {
                        // Action matching is exact and case-sensitive; any other value, including
                        // null, falls to the else branch.
                        item.action == "TasGov_Update_Working_Schedule" -> {
                            findViewById<TextView>(R.id.tvNotificationContent).text = Html.fromHtml(
                                String.format(
                                    context.getString(R.string.update_working_schedule),
                                    extraData?.senderName
                                )
                            )
                        }

                        item.action == "TasGov_Update_Working_Schedule_Edit" -> {
                            findViewById<TextView>(R.id.tvNotificationContent).text = Html.fromHtml(
                                String.format(
                                    context.getString(R.string.update_working_schedule_edit),
                                    extraData?.senderName,
                                    extraData?.jobTitleName,
                                    extraData?.managerName
                                )
                            )
                        }

                        else -> {
                            // Texts containing "##" are templates with placeholders to fill in
                            val isNotificationHasManyContext = item.notificationText?.contains("##") == true
                            if (isNotificationHasManyContext) {
                                var templateString = ""
                                item.notificationText?.apply {
                                    // Each token is replaced case-sensitively by its field, or
                                    // removed when that field is null. For example,
                                    // "##SenderName## gave you ##TaskName##" with sender "An" and
                                    // a null taskName becomes "An gave you ". Tokens not listed
                                    // here stay as literal text.
                                    templateString = replace("##SenderName##", extraData?.senderName ?: "", false)
                                        .replace("##TaskName##", extraData?.taskName ?: "", false)
                                        .replace("##OwnerName##", extraData?.ownerName ?: "", false)
                                        .replace("##AssignerName##", extraData?.assignerName ?: "", false)
                                        .replace("##ExecutorName##", extraData?.executorName ?: "", false)
                                }
                                // Flag 0 selects legacy HTML parsing.
                                findViewById<TextView>(R.id.tvNotificationContent).text = HtmlCompat.fromHtml(templateString, 0)
                            } else {
                                // A null notificationText shows as empty text.
                                findViewById<TextView>(R.id.tvNotificationContent).text = HtmlCompat.fromHtml(item.notificationText ?: "", 0)
                            }
                        }
                    }

                    findViewById<TextView>(R.id.tvDateCreated).text = DateTimeUtil.getTimeAgoLabelForNotification(
                        context,
                        item.createdDate
                    )
                    // Backgrounds are reset on every bind because holders are recycled and would
                    // otherwise keep the previous row's background.
                    setBackgroundView(item)
                    // The listener is replaced on each bind so it captures the item currently
                    // shown.
                    setOnClickListener {
                        // Mark as viewed on the first click only
                        val wasUnread = item.isView == false

                        // Only an explicit false counts as unread, so a null isView never flips
                        // and the consumer receives false. The entity is changed in place without
                        // notifying the adapter.
                        if (wasUnread) {
                            item.isView = true
                            setBackgroundView(item)
                        }

                        // adapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being
                        // removed when clicked.
                        consumer.invoke(item, wasUnread, adapterPosition)
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }

        }
    }
}
