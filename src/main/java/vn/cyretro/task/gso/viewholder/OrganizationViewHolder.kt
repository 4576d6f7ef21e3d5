/*
 * Fills one list row for an organization, using a tree layout or a search layout depending on
 * searchMode. Each bind first copies the adapter's current items into listData. displayData or
 * displayDataSearch then fills the visible layout, looking up parents in listAllOrganization (the
 * full set) and in listData (the rows held now). The bound entity is stored as the tag of the row
 * and arrow views. Three shared click listeners read that tag back to report it to ItemListener.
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

@Suppress("UNCHECKED_CAST")
class OrganizationViewHolder(
    private val mContext: Context,
    var listAllOrganization: ArrayList<OrganizationEntity>,
    private val itemListener: ItemListener,
) :
    ItemViewBinder<OrganizationEntity, OrganizationViewHolder.Holder>() {

    /**
     * Read on every bind, so rows that are already bound keep their layout until they are bound
     * again.
     */
    var searchMode = false
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var lnRoot: LinearLayout = itemView.findViewById(R.id.lnRoot)
        var tvOrganizationName: TextView = itemView.findViewById(R.id.tvOrganizationName)
        var ivSelected: AppCompatImageView = itemView.findViewById(R.id.ivSelected)
        var ivBackToParent: AppCompatImageView = itemView.findViewById(R.id.ivBackToParent)
        var ivGoToChild: AppCompatImageView = itemView.findViewById(R.id.ivGoToChild)
        var lnSearch: LinearLayout = itemView.findViewById(R.id.lnSearch)
        var tvOrganizationNameSearch: TextView = itemView.findViewById(R.id.tvOrganizationNameSearch)
        var tvParentSearch: TextView = itemView.findViewById(R.id.tvParentSearch)
        var ivSelectedSearch: AppCompatImageView = itemView.findViewById(R.id.ivSelectedSearch)
    }

    override fun onBindViewHolder(holder: Holder, item: OrganizationEntity) {
        try {
            // This must run before displayData, because haveParent reads the lateinit listData,
            // which throws if it was never set. If the cast fails, the rest of this bind is
            // skipped and the exception goes to GovCommon.handleException.
            listData = adapterItems as ArrayList<OrganizationEntity>

            // Both layouts live in one row, and each branch sets both visibilities so a recycled
            // holder does not keep the other mode's layout.
            if (searchMode) {
                holder.lnSearch.visibility = View.VISIBLE
                holder.lnRoot.visibility = View.GONE
                displayDataSearch(holder, item)
            } else {
                holder.lnSearch.visibility = View.GONE
                holder.lnRoot.visibility = View.VISIBLE
                displayData(holder, item)
            }

            // The shared listeners cast v.tag to OrganizationEntity, so the tags are reset on
            // every bind; otherwise a recycled view would report the item it held before.
            holder.lnRoot.tag = item
            holder.lnSearch.tag = item
            holder.ivBackToParent.tag = item
            holder.ivGoToChild.tag = item

            holder.lnRoot.setOnClickListener(clickListener)
            holder.lnSearch.setOnClickListener(clickListener)
            holder.ivBackToParent.setOnClickListener(backParentListener)
            holder.ivGoToChild.setOnClickListener(goToChildListener)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun displayData(holder: Holder, entity: OrganizationEntity) {
        holder.tvOrganizationName.text = entity.organizationUnitName

        // Both branches set the icon and the colour, so a recycled row does not keep an earlier
        // item's selected look.
        if (entity.selected) {
            holder.ivSelected.visibility = View.VISIBLE
            holder.tvOrganizationName.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))
        } else {
            holder.ivSelected.visibility = View.INVISIBLE
            holder.tvOrganizationName.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlack))
        }

        // Take an entity with parentID 5. If no organization has ID 5 in listAllOrganization, it
        // is a root: bold, with no arrows. If ID 5 is among listData, it gets the go-to-child
        // arrow in normal weight. If ID 5 exists only in the full list, it gets bold text and the
        // back-to-parent arrow. A null parentID is caught by isRoot first.
        if (entity.isParent()) {
            when {
                isRoot(entity) -> {
                    // Typeface.create derives from the view's current typeface, so every branch
                    // sets the weight explicitly.
                    holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.BOLD)
                    holder.ivGoToChild.visibility = View.GONE
                    holder.ivBackToParent.visibility = View.GONE
                }
                haveParent(entity) -> {
                    holder.ivGoToChild.visibility = View.VISIBLE
                    holder.ivBackToParent.visibility = View.GONE
                    holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.NORMAL)
                }
                else -> {
                    holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.BOLD)
                    holder.ivGoToChild.visibility = View.GONE
                    holder.ivBackToParent.visibility = View.VISIBLE
                }
            }
        } else {
            holder.tvOrganizationName.typeface = Typeface.create(holder.tvOrganizationName.typeface, Typeface.NORMAL)
            holder.ivGoToChild.visibility = View.GONE
            holder.ivBackToParent.visibility = View.GONE
        }
    }

    private fun displayDataSearch(holder: Holder, entity: OrganizationEntity) {
        holder.tvOrganizationNameSearch.text = entity.organizationUnitName
        if (entity.selected) {
            holder.ivSelectedSearch.visibility = View.VISIBLE
            holder.tvOrganizationNameSearch.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))
            holder.tvParentSearch.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlue))
        } else {
            holder.ivSelectedSearch.visibility = View.INVISIBLE
            holder.tvOrganizationNameSearch.setTextColor(ContextCompat.getColor(mContext, R.color.primaryTextBlack))
            holder.tvParentSearch.setTextColor(ContextCompat.getColor(mContext, R.color.textGray))
        }
        // The parent is looked up in the full list, so a search row can name a parent that is not
        // among the rows shown.
        val parent = getParent(entity)
        if (parent != null) {
            holder.tvParentSearch.visibility = View.VISIBLE
            holder.tvParentSearch.text = parent.organizationUnitName
        } else {
            holder.tvParentSearch.visibility = View.GONE
        }
    }

    /**
     * A linear scan that returns the first organization whose ID equals entity.parentID, or null
     * if none matches.
     */
    private fun getParent(entity: OrganizationEntity): OrganizationEntity? {
        for (item in listAllOrganization) {
            if (item.organizationUnitID == entity.parentID) {
                return item
            }
        }
        return null
    }

    /**
     * Unlike getParent, this searches only the adapter's current rows (listData), not
     * listAllOrganization.
     */
    private fun haveParent(entity: OrganizationEntity): Boolean {
        for (item in listData) {
            if (item.organizationUnitID == entity.parentID) {
                return true
            }
        }

        return false
    }

    /**
     * Returns true when parentID is null or when no organization in the full list has that ID, so
     * an entity whose parent is missing is treated as a root.
     */
    private fun isRoot(entity: OrganizationEntity): Boolean {
        if (entity.parentID == null)
            return true

        for (item in listAllOrganization) {
            if (item.organizationUnitID == entity.parentID) {
                return false
            }
        }
        return true
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val view = inflater.inflate(R.layout.item_organization, parent, false)
        return Holder(view)
    }

    private lateinit var listData: ArrayList<OrganizationEntity>
    /**
     * One instance serves every row, and the tag set during bind tells it which entity was tapped.
     */
    private val clickListener = View.OnClickListener { v ->
        GovCommon.disableView(v)
        itemListener.onClickItem(v.tag as OrganizationEntity)
    }
    private var backParentListener = View.OnClickListener { v ->
        try {
            GovCommon.disableView(v)
            itemListener.onBackParent(v.tag as OrganizationEntity)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private var goToChildListener = View.OnClickListener { v ->
        try {
            GovCommon.disableView(v)
            itemListener.onGoToChild(v.tag as OrganizationEntity)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * onClickItem is called for a tap on either layout; onBackParent and onGoToChild are called
     * for the two arrow icons.
     */
    interface ItemListener {
        fun onBackParent(entity: OrganizationEntity)
        fun onClickItem(entity: OrganizationEntity)
        fun onGoToChild(entity: OrganizationEntity)
    }
}
