/*
 * Binds organization entities as rows of a MultiType list, in either a tree-browsing layout or a
 * search-result layout, both held in the same inflated row. Each bind first reloads listData from
 * the adapter's items and then draws the row that searchMode picks. Icon and font choices come
 * from looking up the item's parent in two lists: listAllOrganization, the full set, and listData,
 * the rows the adapter holds now. Row taps flip the entity's selected flag, redraw that row and
 * then tell ItemListener, while arrow taps pass the entity to onBackParent or onGoToChild.
 * searchMode and listCodeSelected are set from outside and only show up in rows bound after they
 * change.
 */
package vn.cyretro.task.gso.viewholder

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.utils.GovCommon

class OrganizationEmployeeViewHolder(
    private val mContext: Context,
    private val listAllOrganization: ArrayList<OrganizationEntity>,
    private val isChooseMulti: Boolean,
    private val itemListener: ItemListener
) : ItemViewBinder<OrganizationEntity, OrganizationEmployeeViewHolder.Holder>() {

    var searchMode = false
    /**
     * MISA codes of selected units, which haveChildSelected scans to mark rows that have a
     * selected descendant.
     */
    var listCodeSelected = arrayListOf<String>()
    /**
     * Assigned at the start of every onBindViewHolder, so haveParent only works once a bind has
     * run; the cast needs the adapter to hold an ArrayList.
     */
    private lateinit var listData: ArrayList<OrganizationEntity>

    interface ItemListener {
        fun onClickItem(entity: OrganizationEntity)
        fun onBackParent(entity: OrganizationEntity)
        fun onGoToChild(entity: OrganizationEntity)
    }

    /**
     * The row's tag is its ViewHolder, so the position is read at click time and stays correct
     * after the list shifts; an entity with no userID only gets an error toast and is never
     * toggled.
     */
    private val clickListener = View.OnClickListener {
        GovCommon.disableView(it)
        val item = adapterItems[getPosition(it.tag as RecyclerView.ViewHolder)] as OrganizationEntity
        if (item.userID == null) {
            GovCommon.showToastError(mContext, mContext.getString(R.string.organization_error), 0)
        } else {
            // The flag is changed in place and the row rebound to redraw its check icon and colour
            // before the listener runs, so the listener sees the new state.
            item.selected = !item.selected
            adapter.notifyItemChanged(getPosition(it.tag as RecyclerView.ViewHolder))

            itemListener.onClickItem(item)
        }
    }

    /**
     * The tag here is the entity itself, set in onBindViewHolder; a bad cast or a failure in the
     * listener goes to GovCommon.handleException.
     */
    private var backParentListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            val item = it.tag as OrganizationEntity
            itemListener.onBackParent(item)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private var goToChildListener = View.OnClickListener {
        try {
            GovCommon.disableView(it)
            val item = it.tag as OrganizationEntity
            itemListener.onGoToChild(item)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Picks the row style in four cases: a parent item that is a root is bold with no icons; a
     * parent item whose parent is among the shown rows is a child entry, with a normal font, a
     * go-to-child arrow and the child-selected mark if one applies; any other non-root parent item
     * is the heading of the current level, bold with a back arrow; a non-parent is plain.
     */
    private fun displayData(holder: Holder, item: OrganizationEntity) {
        holder.tvOrganizationName.text = item.organizationUnitName

        if (item.selected) {
            holder.ivSelected.visibility = View.VISIBLE
            holder.tvOrganizationName.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))
        } else {
            holder.ivSelected.visibility = View.INVISIBLE
            holder.tvOrganizationName.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlack))
        }

        if (item.isParent()) {
            if (isRoot(item)) {
                // Rows are recycled, so every branch sets the font weight and all three icons, so
                // no state from a row's earlier use carries over.
                holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.BOLD)
                holder.ivGoToChild.visibility = View.GONE
                holder.ivBackToParent.visibility = View.GONE
                holder.ivHaveChildSelected.visibility = View.GONE
            } else {
                if (haveParent(item)) {
                    holder.ivGoToChild.visibility = View.VISIBLE
                    holder.ivHaveChildSelected.visibility =
                        if (haveChildSelected(item)) View.VISIBLE else View.GONE
                    holder.ivBackToParent.visibility = View.GONE
                    holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.NORMAL)
                } else {
                    holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.BOLD)
                    holder.ivGoToChild.visibility = View.GONE
                    holder.ivBackToParent.visibility = View.VISIBLE
                    holder.ivHaveChildSelected.visibility = View.GONE
                }
            }
        } else {
            holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.NORMAL)
            holder.ivGoToChild.visibility = View.GONE
            holder.ivBackToParent.visibility = View.GONE
            holder.ivHaveChildSelected.visibility = View.GONE
        }
    }

    /**
     * Shows the parent's name as a second line, looked up in the full list; when the item is
     * selected that line turns blue, and otherwise it is grey.
     */
    private fun displayDataSearch(holder: Holder, item: OrganizationEntity) {
        holder.tvOrganizationNameSearch.text = item.organizationUnitName

        if (item.selected) {
            holder.ivSelectedSearch.visibility = View.VISIBLE
            holder.tvOrganizationNameSearch.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))
            holder.tvParentSearch.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))

        } else {
            holder.ivSelectedSearch.visibility = View.INVISIBLE
            holder.tvOrganizationNameSearch.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlack))
            holder.tvParentSearch.setTextColor(ContextCompat.getColor(mContext, R.color.textGray))
        }

        val parent = getParent(item)
        if (parent != null) {
            holder.tvParentSearch.visibility = View.VISIBLE
            holder.tvParentSearch.text = parent.organizationUnitName
        } else {
            holder.tvParentSearch.visibility = View.GONE
        }
    }

    /**
     * Linear scan returning the first entity whose organizationUnitID equals the item's parentID,
     * or null when none does.
     */
    private fun getParent(item: OrganizationEntity): OrganizationEntity? {
        for (parent in listAllOrganization) {
            if (parent.organizationUnitID == item.parentID) {
                return parent
            }
        }
        return null
    }

    // A selected code that contains this item's code (but isn't equal to it) belongs to a descendant
    private fun haveChildSelected(item: OrganizationEntity): Boolean {
        // For example, with item code "01.02", a selected "01.02.05" returns true, while a
        // selected "01.02" is skipped as equal.
        try {
            for (selectedCode in listCodeSelected) {
                if (selectedCode != item.MISACode && selectedCode.contains(item.MISACode ?: "")) {
                    return true
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

        return false
    }


    /**
     * Searches only the adapter's current rows, unlike isRoot, which searches the full list.
     */
    private fun haveParent(item: OrganizationEntity): Boolean {
        for (org in listData) {
            if (org.organizationUnitID == item.parentID) {
                return true
            }
        }
        return false
    }

    /**
     * True when parentID is null or when no unit in the full list has that ID.
     */
    private fun isRoot(item: OrganizationEntity): Boolean {
        if (item.parentID == null) {
            return true
        } else {
            for (org in listAllOrganization) {
                if (org.organizationUnitID == item.parentID) {
                    return false
                }
            }
        }
        return true
    }

    override fun onBindViewHolder(holder: Holder, item: OrganizationEntity) {
        try {
            listData = adapterItems as ArrayList<OrganizationEntity>

            // Only one of the two layouts is visible; the other is set to GONE so it takes no
            // space.
            if (searchMode) {
                holder.lnSearch.visibility = View.VISIBLE
                holder.lnRoot.visibility = View.GONE
                displayDataSearch(holder, item)
            } else {
                holder.lnSearch.visibility = View.GONE
                holder.lnRoot.visibility = View.VISIBLE
                displayData(holder, item)
            }

            // Row layouts carry the holder for clickListener's position lookup, while the arrows
            // carry the entity their listeners need.
            holder.lnRoot.tag = holder
            holder.lnSearch.tag = holder
            holder.ivBackToParent.tag = item
            holder.ivGoToChild.tag = item

            // The same listener instances are set again on each bind, so a recycled row never
            // keeps a stale handler.
            holder.lnRoot.setOnClickListener(clickListener)
            holder.lnSearch.setOnClickListener(clickListener)
            holder.ivBackToParent.setOnClickListener(backParentListener)
            holder.ivGoToChild.setOnClickListener(goToChildListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        val view: View = inflater.inflate(R.layout.item_organization, parent, false)
        return Holder(view)
    }

    /**
     * Looks up the views of both layouts once, so binds can switch between them without more
     * lookups.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        var tvOrganizationName: TextView = itemView.findViewById(R.id.tvOrganizationName)
        var ivSelected: AppCompatImageView = itemView.findViewById(R.id.ivSelected)
        var ivBackToParent: AppCompatImageView = itemView.findViewById(R.id.ivBackToParent)
        var ivHaveChildSelected: AppCompatImageView = itemView.findViewById(R.id.ivHaveChildSelected)
        var ivGoToChild: AppCompatImageView = itemView.findViewById(R.id.ivGoToChild)
        var lnSearch: LinearLayout = itemView.findViewById(R.id.lnSearch)
        var tvOrganizationNameSearch: TextView = itemView.findViewById(R.id.tvOrganizationNameSearch)
        var tvParentSearch: TextView = itemView.findViewById(R.id.tvParentSearch)
        var ivSelectedSearch: AppCompatImageView = itemView.findViewById(R.id.ivSelectedSearch)
    }
}
