/*
 * Shows a list of BottomSheetModel rows in a RecyclerView, giving each row one of six layouts and
 * view holder classes picked by the item's viewType code, with plain text as the fallback.
 * onCreateViewHolder inflates the layout for a type code. onBindViewHolder casts the holder to the
 * class for that code and passes it to onBindContentViewHolder, which calls the holder's bindData
 * and sets a click listener that reports the item and its position to itemSelectConsumer.
 * Selection lives in each item's isSelected flag: the two setSelected methods change it, and
 * bindData reads it to color titles and show check marks. Exceptions go to
 * GovCommon.handleException instead of reaching the caller.
 */
package vn.cyretro.task.gso.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import vn.cyretro.task.R
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewAdapter
import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder
import vn.cyretro.task.gso.entity.BottomSheetModel
import vn.cyretro.task.gso.entity.EBottomSheetType
import vn.cyretro.task.gso.entity.ETypeCustom
import vn.cyretro.task.gso.entity.task.ERemindType
import vn.cyretro.task.gso.utils.CommonEnums
import vn.cyretro.task.gso.utils.GovCommon

/**
 * itemSelectConsumer receives the clicked item and the position it had when bound; when it is
 * null, rows still get click listeners but a tap does nothing.
 */
class BaseItemViewAdapter(
    context: Context,
    val itemSelectConsumer: ((BottomSheetModel, Int) -> Unit)? = null
) : ExtRecyclerViewAdapter<BottomSheetModel, ExtRecyclerViewHolder>(context) {

    /**
     * Keeps a single selection. Every flag is rewritten so that only the given index is true: with
     * four items and position 2, indices 0, 1 and 3 become false and index 2 becomes true.
     */
    fun setSelectedItemByIndex(position: Int) {
        try {
            val item = getItem(position)
            // Nothing to change when the item is already selected
            if (item?.isSelected == true) return
            items?.forEachIndexed { index, bottomSheet ->
                bottomSheet?.isSelected = index == position
            }
            // A full refresh is used because two rows change at once, the one that lost selection
            // and the one that gained it, and the old one's index is not tracked.
            notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Marks the first item whose value equals the argument's value. Unlike setSelectedItemByIndex
     * it clears no other flags, so earlier selections stay set. A null argument matches the first
     * item whose value is null.
     */
    fun setSelectedItemByValueCode(item: BottomSheetModel?) {
        try {
            items?.forEachIndexed { index, bottomSheet ->
                if (bottomSheet?.value == item?.value) {
                    bottomSheet?.isSelected = true
                    notifyItemChanged(index)
                    // This is a non-local return out of the inline forEachIndexed lambda, so the
                    // search stops at the first match and only that one row is redrawn.
                    return
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * A selected row shows a blue title and a check mark. The check is made INVISIBLE rather than
     * GONE, so it keeps its space and the title does not move when selection changes.
     */
    class TextWithCheckVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                itemView.findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (item.isSelected) R.color.textBlue else R.color.textBlack
                    )
                )
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                    if (item.isSelected) View.VISIBLE else View.INVISIBLE

                // The divider under the row is hidden only for PROJECT_STATE items.
                itemView.findViewById<View>(R.id.vLine).visibility =
                    if (item.projectType == ETypeCustom.PROJECT_STATE) View.GONE else View.VISIBLE
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Shows a title, an icon and two reminder lines. One line is built from reminderStartTime and
     * the other from reminderDeadline.
     */
    class IconTextTextVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        /**
         * Returns null when there is no remindTask or its reminderType equals the NONE code.
         * Otherwise reminderStartTime is mapped through TaskRemind.enumOf to a string resource,
         * followed by a space and before_the_end. If enumOf finds no entry, the result is an empty
         * string, not null.
         */
        private fun buildTextRemind(item: BottomSheetModel): String? {
            try {
                if (item.remindTask != null && item.remindTask?.reminderType != ERemindType.NONE.code) {
                    val remind = item.remindTask?.reminderStartTime?.let {
                        CommonEnums.TaskRemind.enumOf(it.toInt())
                    }
                    return StringBuilder().apply {
                        if (remind != null) {
                            append(context.getString(remind.value))
                            append(" ")
                            append(context.getString(R.string.before_the_end))
                        }
                    }.toString()
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            return null
        }

        /**
         * Works the same way as buildTextRemind but reads reminderDeadline and ends with
         * before_it_expires, so one row can show both reminders.
         */
        private fun buildTextRemindTimeBeforeDeadline(item: BottomSheetModel): String? {
            try {
                if (item.remindTask != null && item.remindTask?.reminderType != ERemindType.NONE.code) {
                    val remind = item.remindTask?.reminderDeadline?.let {
                        CommonEnums.TaskRemind.enumOf(it.toInt())
                    }
                    return StringBuilder().apply {
                        if (remind != null) {
                            append(context.getString(remind.value))
                            append(" ")
                            append(context.getString(R.string.before_it_expires))
                        }
                    }.toString()
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
            return null
        }

        /**
         * The reminder texts are set before visibility is decided; the visibility checks at the
         * end depend only on the raw reminder fields.
         */
        fun bindData(item: BottomSheetModel) {
            try {
                itemView.findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                itemView.findViewById<TextView>(R.id.tvDesc).text = buildTextRemind(item)
                itemView.findViewById<TextView>(R.id.tvAsc).text =
                    buildTextRemindTimeBeforeDeadline(item)
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
                    .setImageResource(item.icon ?: R.drawable.ic_select_implementer)
                // A positive color is used as a color resource id that overrides the selection
                // colors for both the title and the icon tint. Zero or below falls back to blue
                // when selected, and black text with a gray icon when not.
                if (item.color > 0) {
                    itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            item.color
                        )
                    )
                    GovCommon.setTintColorVector(
                        itemView.context,
                        itemView.findViewById(R.id.ivIcon),
                        item.color
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                    GovCommon.setTintColorVector(
                        itemView.context,
                        itemView.findViewById(R.id.ivIcon),
                        if (!item.isSelected) R.color.icon_gray else R.color.textBlue
                    )
                }
                // The line is hidden when reminderStartTime is null or 0. A non-null text built by
                // buildTextRemind is still hidden in those cases.
                itemView.findViewById<TextView>(R.id.tvDesc).visibility =
                    if (item.remindTask?.reminderStartTime != null && item.remindTask?.reminderStartTime != 0) View.VISIBLE else View.GONE
                // Same rule for the deadline line: it is shown only when reminderDeadline is
                // neither null nor 0.
                itemView.findViewById<TextView>(R.id.tvAsc).visibility =
                    if (item.remindTask?.reminderDeadline != null && item.remindTask?.reminderDeadline != 0) View.VISIBLE else View.GONE
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Shows a title, an icon and a check mark. The icon can switch to a selected variant for
     * kanban items.
     */
    class TextIconCheckVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                itemView.findViewById<TextView>(R.id.tvTitleTextIconCheck).text =
                    item.title ?: ""
                itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                    if (item.isSelected) View.VISIBLE else View.INVISIBLE
                // This icon is set again in the projectType branch below, and that later call
                // decides what is shown.
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                    item.icon ?: R.drawable.ic_select_implementer
                )
                // A positive item color replaces the selection-based title color, the same rule as
                // in IconTextTextVH, but here no icon tint is applied.
                if (item.color > 0) {
                    itemView.findViewById<TextView>(R.id.tvTitleTextIconCheck).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            item.color
                        )
                    )
                } else {
                    itemView.findViewById<TextView>(R.id.tvTitleTextIconCheck).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                }
                // Kanban items switch between iconSelect and icon by selection. Both use !!, so a
                // missing one throws here, and the catch below passes the exception to
                // handleException.
                if (item.projectType == ETypeCustom.PROJECT_KANBAN) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                        if (item.isSelected) item.iconSelect!! else item.icon!!
                    )
                } else {
                    itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                        item.icon ?: R.drawable.ic_select_implementer
                    )
                }

            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Title and icon only. The title turns blue when selected, and a null icon falls back to
     * ic_select_implementer.
     */
    class TextWithIconVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                itemView.findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(
                    ContextCompat.getColor(
                        itemView.context,
                        if (item.isSelected) R.color.textBlue else R.color.textBlack
                    )
                )
                itemView.findViewById<AppCompatImageView>(R.id.ivIcon).setImageResource(
                    item.icon ?: R.drawable.ic_select_implementer
                )
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * Title plus a detail line. The right-side image depends on projectType.
     */
    class TextWithDescVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            try {
                itemView.findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
                itemView.findViewById<TextView>(R.id.tvDetail).text = item.detail ?: ""

                // Member-role rows show a check image only when selected, color the title by
                // selection and hide the divider.
                if (item.projectType == ETypeCustom.MEMBER_ROLE) {
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck)
                        .setImageResource(R.drawable.ic_check_b_16)
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck).visibility =
                        if (item.isSelected) View.VISIBLE else View.INVISIBLE

                    itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            if (item.isSelected) R.color.textBlue else R.color.textBlack
                        )
                    )
                    itemView.findViewById<View>(R.id.vLine).visibility =
                        View.GONE
                } else {
                    // Other rows use ic_nav_left turned 180 degrees, so the arrow points the other
                    // way.
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck)
                        .setImageResource(R.drawable.ic_nav_left)
                    itemView.findViewById<AppCompatImageView>(R.id.ivCheck)
                        .rotation = 180f
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    /**
     * OnlyTextVH has no try block of its own, so an error while binding is caught in
     * onBindContentViewHolder.
     */
    class OnlyTextVH(itemView: View) : ExtRecyclerViewHolder(itemView) {
        fun bindData(item: BottomSheetModel) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = item.title ?: ""
            itemView.findViewById<TextView>(R.id.tvTitle).setTextColor(
                ContextCompat.getColor(
                    itemView.context,
                    if (item.isSelected) R.color.textBlue else R.color.textBlack
                )
            )
        }
    }

    /**
     * Falls back to the TEXT code when getItem returns null, so a null item gets the plain-text
     * layout.
     */
    override fun getItemViewType(position: Int): Int {
        return getItem(position)?.viewType ?: EBottomSheetType.TEXT.code
    }

    /**
     * Gives a plain-text holder for any view type; the type-specific holders are made in
     * onCreateViewHolder.
     */
    override fun onCreateContentViewHolder(view: View, viewType: Int): ExtRecyclerViewHolder {
        return OnlyTextVH(view)
    }

    /**
     * A null item returns before binding or setting a click listener. The safe casts mean a holder
     * of the wrong class is not bound, but its row still gets a click listener. The position in
     * the listener is the one from bind time.
     */
    override fun onBindContentViewHolder(holder: ExtRecyclerViewHolder, data: BottomSheetModel?, position: Int) {
        data ?: return
        try {
            when (getItemViewType(position)) {
                EBottomSheetType.TEXT.code -> {
                    (holder as? OnlyTextVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
                EBottomSheetType.TEXT_WITH_ICON.code -> {
                    (holder as? TextWithIconVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
                EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    (holder as? TextIconCheckVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
                EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    (holder as? IconTextTextVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
                EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    (holder as? TextWithCheckVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
                EBottomSheetType.TEXT_WITH_DESC.code -> {
                    (holder as? TextWithDescVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
                else -> {
                    (holder as? OnlyTextVH)?.bindData(data)
                    holder.itemView.setOnClickListener { itemSelectConsumer?.invoke(data, position) }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }


    /**
     * The hard casts rely on onCreateViewHolder mapping the same type codes to the same holder
     * classes. If they differ, the cast throws ClassCastException, which goes to handleException,
     * and the row stays unbound.
     */
    override fun onBindViewHolder(holder: ExtRecyclerViewHolder, position: Int) {
        try {
            val item = getItem(position)
            when (getItemViewType(position)) {
                EBottomSheetType.TEXT.code -> onBindContentViewHolder(
                    holder as OnlyTextVH,
                    item,
                    position
                )

                EBottomSheetType.TEXT_WITH_ICON.code -> onBindContentViewHolder(
                    holder as TextWithIconVH,
                    item,
                    position
                )

                EBottomSheetType.TEXT_ICON_CHECK.code -> onBindContentViewHolder(
                    holder as TextIconCheckVH,
                    item,
                    position
                )

                EBottomSheetType.ICON_TEXT_TEXT.code -> onBindContentViewHolder(
                    holder as IconTextTextVH,
                    item,
                    position
                )

                EBottomSheetType.TEXT_WITH_CHECK.code -> onBindContentViewHolder(
                    holder as TextWithCheckVH,
                    item,
                    position
                )

                EBottomSheetType.TEXT_WITH_DESC.code -> onBindContentViewHolder(
                    holder as TextWithDescVH,
                    item,
                    position
                )

                else -> onBindContentViewHolder(holder as OnlyTextVH, item, position)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Maps each type code to its row layout, for example TEXT_WITH_DESC to
     * item_bottom_sheet_text_with_desc with TextWithDescVH. Unknown codes get the plain text
     * layout, and this matches the else branches in both bind methods.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtRecyclerViewHolder {
        try {
            return when (viewType) {
                EBottomSheetType.TEXT.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text, parent, false
                    )
                    OnlyTextVH(view)
                }

                EBottomSheetType.TEXT_WITH_ICON.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_with_icon, parent, false
                    )
                    TextWithIconVH(view)
                }

                EBottomSheetType.TEXT_ICON_CHECK.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_icon_check, parent, false
                    )
                    TextIconCheckVH(view)
                }

                EBottomSheetType.ICON_TEXT_TEXT.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_icon_text, parent, false
                    )
                    IconTextTextVH(view)
                }

                EBottomSheetType.TEXT_WITH_CHECK.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_with_check, parent, false
                    )
                    TextWithCheckVH(view)
                }

                EBottomSheetType.TEXT_WITH_DESC.code -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text_with_desc, parent, false
                    )
                    TextWithDescVH(view)
                }

                else -> {
                    val view = layoutInflater.inflate(
                        R.layout.item_bottom_sheet_text, parent, false
                    )
                    OnlyTextVH(view)
                }
            }
        } catch (e: Exception) {
            // When inflation fails, the error is reported and the plain-text layout is inflated
            // again as a fallback.
            GovCommon.handleException(e)
            // This fallback inflation is outside the try block, so if it fails too, the exception
            // goes to the caller.
            val view = layoutInflater.inflate(
                R.layout.item_bottom_sheet_text, parent, false
            )
            return OnlyTextVH(view)
        }
    }

    /**
     * Returns 0. Every layout this adapter inflates is chosen by view type in onCreateViewHolder.
     */
    override fun getLayoutContentId(): Int {
        return 0
    }
}
