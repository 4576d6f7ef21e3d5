/*
 * Binds a TaskDetailEntity to a task row in a MultiType RecyclerView list. onBindViewHolder sets
 * the numbered name, the child-task count and the star rating, then calls displayTime,
 * displayStatus and displayAvatar, and finally wires click listeners to the optional ItemListener.
 * Each helper catches its own exceptions, so a failure in one still lets the later helpers and the
 * listener wiring run. Rows are recycled, so every visibility, margin and colour is set on both
 * branches of each choice rather than only when it changes.
 */
package vn.cyretro.task.gso.viewholder.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.daimajia.swipe.SwipeLayout
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.enums.TaskStatusEnum
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility

class ListTaskViewHolder(
    private val mContext: Context,
    private val itemListener: ItemListener? = null
) : ItemViewBinder<TaskDetailEntity, ListTaskViewHolder.Holder>() {

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_list_task, parent, false)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, item: TaskDetailEntity) {
        try {
            // Swiping is turned off on every bind, so a recycled row never keeps a swipe-enabled
            // state.
            holder.swipe.isSwipeEnabled = false
            // lấy vị trí của item + 1 để hiển thị lên
            holder.tvTaskName.text = String.format(
                mContext.getString(R.string.task_name_value), (getPosition(holder) + 1).toString(), item.taskName
            )

            // xử lý hiển thị công việc con
            item.taskChildCount?.let { childCount ->
                if (childCount > 0) {
                    holder.tvChildTask.visibility = View.VISIBLE
                    // Shown only when taskChildCount is above zero; for example, a count of 3
                    // fills the template with taskChildCountCompele and "3", while a count of 0 or
                    // null hides the view.
                    holder.tvChildTask.text = String.format(
                        mContext.getString(R.string.task_child_value),
                        item.taskChildCountCompele.toString(),
                        item.taskChildCount.toString()
                    )
                } else {
                    holder.tvChildTask.visibility = View.GONE
                }
            } ?: kotlin.run {
                holder.tvChildTask.visibility = View.GONE
            }

            // nếu mà không xuất hiện cột công việc con thì 2 cột đánh giá sao và cột hiện thị scheel or ngày sẽ thay đổi
            // margin của cột đánh giá sẽ thay đổi so với lề trái để cân bằng 2 cột
            val params: RelativeLayout.LayoutParams =
                holder.itemView.findViewById<LinearLayout>(R.id.lnStar).layoutParams as RelativeLayout.LayoutParams
            // This reads the visibility just set above, so the child-task block must run first.
            // When that column is gone, the star column takes dimen_44 of start margin instead of
            // padding_layout, which keeps the two remaining columns balanced.
            if (holder.tvChildTask.visibility == View.GONE) {
                params.marginStart = mContext.resources.getDimensionPixelOffset(R.dimen.dimen_44)
            } else {
                params.marginStart = mContext.resources.getDimensionPixelOffset(R.dimen.padding_layout)
            }
            // The params are assigned back so the new margin takes effect through a layout
            // request.
            holder.itemView.findViewById<LinearLayout>(R.id.lnStar).layoutParams = params

            // Xử lý hiển thị số sao đánh giá
            holder.itemView.findViewById<TextView>(R.id.tvStar).text = (item.ratingStar ?: 0).toString()
            // The count text falls back to "0", but the star block is visible only for a non-null,
            // non-zero rating; for example, null hides it with text "0", and 4 shows "4".
            holder.itemView.findViewById<LinearLayout>(R.id.lnStar).visibility =
                if (item.ratingStar != null) {
                    if (item.ratingStar == 0) View.GONE else View.VISIBLE
                } else {
                    View.GONE
                }

            // xử lý hiển thị thời gian (cột endDate)
            displayTime(item, holder)

            // xử lý hiển thị trạng thái công việc (ivStatus)
            displayStatus(item, holder)

            // xử lý avatar
            displayAvatar(item, holder)

            // Listeners are reinstalled on each bind so they capture the current item rather than
            // the one the recycled view showed before.
            holder.lnRoot.setOnClickListener {
                GovCommon.disableView(it)
                itemListener?.onClick(item)
            }

            holder.ivChooseAssignee.setOnClickListener {
                GovCommon.disableView(it)
                // getPosition(holder) is evaluated when the tap happens, so the listener gets the
                // holder's position at that moment, not at bind time.
                itemListener?.onClickEmployee(getPosition(holder))
            }

            holder.ivAvatar.setOnClickListener {
                GovCommon.disableView(it)
                itemListener?.onClickEmployee(getPosition(holder))
            }

            holder.ivDeadline.setOnClickListener {
                GovCommon.disableView(it)
                itemListener?.onClickDate(getPosition(holder))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // xử lý hiển thị trạng thái công việc
    private fun displayStatus(item: TaskDetailEntity, holder: Holder) {
        try {
            // Each known status shows a fixed icon and hides the progress bar. DRAFT shows the
            // progress bar at 0, and any other code shows it at item.process, defaulting to 0 when
            // that is null.
            when (item.status) {
                // trạng thái hoàn thành
                TaskStatusEnum.FINISHED.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_done_green)
                }
                // trạng thái hoàn thành quá hạn
                TaskStatusEnum.FINISH_EXPIRED.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_done_blue)
                }
                // trạng thái quá hạn
                TaskStatusEnum.UN_FINISH_EXPIRED.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_circle_red)
                }
                // trạng thái chưa hoàn thành
                TaskStatusEnum.NOT_FINISH.code -> {
                    holder.ivStatus.visibility = View.VISIBLE
                    holder.progressStatus.visibility = View.GONE
                    holder.ivStatus.setImageResource(R.drawable.ic_remove_red)
                }
                // trạng thái dự thảo
                TaskStatusEnum.DRAFT.code -> {
                    holder.ivStatus.visibility = View.GONE
                    holder.progressStatus.visibility = View.VISIBLE
                    holder.progressStatus.progress = 0
                }
                else -> {
                    holder.ivStatus.visibility = View.GONE
                    holder.progressStatus.visibility = View.VISIBLE
                    holder.progressStatus.progress = item.process ?: 0
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // xử lý hiển thị avatar
    // trường hợp nếu không có id thì hiển thị nút chọn người thực hiện còn nếu có thì hiển thị avatar
    private fun displayAvatar(item: TaskDetailEntity, holder: Holder) {
        try {
            // A null or empty executor id shows the choose-assignee button in place of the avatar,
            // and both of these views share the same onClickEmployee callback.
            if (StringUtility.isNullOrEmpty(item.executorMISAID)) {
                holder.ivChooseAssignee.visibility = View.VISIBLE
                holder.ivAvatar.visibility = View.GONE
            } else {
                holder.ivChooseAssignee.visibility = View.GONE
                holder.ivAvatar.visibility = View.VISIBLE

                // The text avatar uses executorName, and its colour comes from
                // GovCommon.getUserAvatarColor given a Member carrying only the executor id.
                // setAvatarFromId is then called on the result with that same id.
                holder.ivAvatar.setTextAvatar(
                    item.executorName,
                    GovCommon.getUserAvatarColor(
                        Member(
                            userID = item.executorMISAID
                        ), mContext
                    )
                ).setAvatarFromId(item.executorMISAID)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    // xử lý hiển thị thời gian
    private fun displayTime(item: TaskDetailEntity, holder: Holder) {
        try {
            // trường hợp chưa có thời gian thì hiển thị nút chọn ngày còn nếu có thì hiển thị ngày bình thường
            if (StringUtility.isNullOrEmpty(item.endDate)) {
                holder.ivDeadline.visibility = View.VISIBLE
                holder.tvDeadline.visibility = View.GONE
            } else {
                holder.ivDeadline.visibility = View.GONE
                holder.tvDeadline.visibility = View.VISIBLE
                // endDate is parsed by DateTimeUtil.getDateFromString and converted with toDate().
                // The third argument is true only when isSelectEndTime equals 1.0, 1 or true, so a
                // numeric 1 of either kind or a boolean true all count; 0, null or any other value
                // gives false.
                holder.tvDeadline.text =
                    DateTimeUtil.getDateFromString(item.endDate).toDate().let { date ->
                        DateTimeUtil.getTimeDisplay(
                            mContext, date, item.isSelectEndTime == 1.0 || item.isSelectEndTime == 1 || item.isSelectEndTime == true
                        )
                    }
            }

            // màu chữ của hạn theo trạng thái công việc
            when (item.status) {

                // Chưa hoàn thành hoặc quá hạn
                TaskStatusEnum.NOT_FINISH.code,

                TaskStatusEnum.UN_FINISH_EXPIRED.code -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryOutOfDate))
                }

                TaskStatusEnum.UN_FINISH.code -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.secondaryDue))
                }

                else -> {
                    holder.tvDeadline.setTextColor(ContextCompat.getColor(mContext, R.color.gray_dark))
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Views are looked up once when the holder is created and reused across binds.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val swipe = itemView.findViewById<SwipeLayout>(R.id.swipe)
        val lnRoot = itemView.findViewById<LinearLayout>(R.id.lnRoot)
        val ivStatus = itemView.findViewById<AppCompatImageView>(R.id.ivStatus)
        val progressStatus = itemView.findViewById<ProgressBar>(R.id.progressStatus)
        val tvTaskName = itemView.findViewById<AppCompatTextView>(R.id.tvTaskName)
        val tvChildTask = itemView.findViewById<AppCompatTextView>(R.id.tvChildTask)
        val tvDeadline = itemView.findViewById<AppCompatTextView>(R.id.tvDeadline)
        val ivDeadline = itemView.findViewById<AppCompatImageView>(R.id.ivDeadline)
        val ivChooseAssignee = itemView.findViewById<AppCompatImageView>(R.id.ivChooseAssignee)
        val ivAvatar = itemView.findViewById<AvatarView>(R.id.ivAvatar)
    }

    /**
     * onClick receives the bound entity, while onClickDate and onClickEmployee receive only the
     * adapter position, so the implementer must map that position back to its own item list.
     */
    interface ItemListener {
        fun onClick(item: TaskDetailEntity)
        fun onClickDate(position: Int)
        fun onClickEmployee(position: Int)
    }
}
