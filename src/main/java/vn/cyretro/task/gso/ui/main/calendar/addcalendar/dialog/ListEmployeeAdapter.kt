/*
 * Shows a list of BossEntity rows with job title, name and an avatar built from userID, and lets
 * the user tick rows. A tap flips the entity's isSelectBoss flag, asks RecyclerView to rebind that
 * row and hands the entity to consumer. On each bind, the row's checkmark follows isSelectBoss
 * after the flag is forced true for any userID also found in listBossEntityFocus.
 */
package vn.cyretro.task.gso.ui.main.calendar.addcalendar.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.item_choose_employee_add_calendar.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.utils.GovCommon

class ListEmployeeAdapter(
    val context: Context,
    val listEmployee: ArrayList<BossEntity>,
    val listBossEntityFocus: ArrayList<BossEntity>,
    val consumer: (BossEntity) -> Unit
) :
    RecyclerView.Adapter<ListEmployeeAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return listEmployee.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        try {
            val bossEntity = listEmployee[position]
            holder.itemView.tvPositionItem.text = bossEntity.jobTitleName
            holder.itemView.tvNameItem.text = bossEntity.fullName
            holder.itemView.llItemCalendar.setOnClickListener {
                holder.itemView.ivDoneItem.visibility = View.VISIBLE
                bossEntity.isSelectBoss = !bossEntity.isSelectBoss
                // The rebind this triggers runs onBindViewHolder again, which sets the checkmark
                // from the new flag value.
                notifyItemChanged(position)
                consumer.invoke(bossEntity)
            }
            holder.itemView.ivAvatarItem
                .setTextAvatar(
                    bossEntity.userID,
                    GovCommon.getUserAvatarColor(
                        Member(userID = bossEntity.userID),
                        holder.itemView.context
                    )
                )
                .setAvatarFromId(bossEntity.userID)

            // Mark entries that are already in the selected list
            for (entity in listBossEntityFocus) {
                // An entity in this list is set to selected on every bind, so a tap that clears
                // its flag is undone by the rebind.
                if (entity?.userID == bossEntity.userID) {
                    bossEntity.isSelectBoss = true
                }
            }
            holder.itemView.ivDoneItem.visibility = if(bossEntity.isSelectBoss) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            // Any exception thrown while binding goes to this handler instead of leaving
            // onBindViewHolder.
            GovCommon.handleException(e)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with attachToRoot false, because RecyclerView adds the row view to the parent
        // itself.
        val viewItem =
            LayoutInflater.from(context).inflate(R.layout.item_choose_employee_add_calendar, parent, false)
        return ViewHolder(viewItem)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
