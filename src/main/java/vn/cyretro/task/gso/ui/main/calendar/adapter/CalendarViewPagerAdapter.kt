/*
 * Supplies the calendar pager with one detail page per boss in titles, and builds the custom view
 * for each tab. The page count, each page's fragment, its title and its tab view are all read from
 * titles by position, so the list given to the constructor decides every page. isHashAdmin is
 * handed to each detail page, and getTabView reuses getPageTitle for the tab header.
 */
package vn.cyretro.task.gso.ui.main.calendar.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.ui.main.calendar.pager.CalendarDetailPagerFragment

/**
 * chứa items của viewpager
 */
class CalendarViewPagerAdapter(val context: Context, fragmentManager: FragmentManager, listFragment: ArrayList<Fragment>, var titles: ArrayList<BossEntity>, var isHashAdmin: Boolean = false) :
    FragmentStatePagerAdapter(fragmentManager) {
    private var mFragments: List<Fragment?> = ArrayList()
    /**
     * Grows by one each time getTabView runs; nothing in this class removes entries.
     */
    var views: MutableList<View> = ArrayList()

    init {
        mFragments = listFragment
    }

    // override các method cần phải có để adapter viewpager
    @SuppressWarnings("unchecked")
    override fun getCount(): Int {
        return titles.size
    }

    /**
     * fun setting fragment
     */
    override fun getItem(position: Int): Fragment {
        // A new detail fragment is built on each call. A position at or past titles.size yields an
        // empty Fragment instead of throwing.
        return if (position < titles.size) {
            CalendarDetailPagerFragment.newInstance(titles[position], isHashAdmin)
        } else {
            Fragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        // Prefers the job title, then the organization unit name, else an empty string; e.g.
        // jobTitleName "" with organizationUnitName "Sales" gives "Sales". Any exception, such as
        // a position outside titles, also yields an empty string.
        return try {
            if (titles[position].jobTitleName != null && titles[position].jobTitleName!!.isNotEmpty()) {
                titles[position].jobTitleName
            } else if (titles[position].organizationUnitName != null && titles[position].organizationUnitName!!.isNotEmpty()) {
                titles[position].organizationUnitName
            } else {
                ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

    @SuppressLint("InflateParams")
    fun getTabView(position: Int, isSelected: Boolean): View {
        // Inflated with no parent, which is what the InflateParams suppression above covers.
        val v = LayoutInflater.from(context).inflate(R.layout.item_tab_calendar_view_pager, null)
        if (isSelected) {
            v.findViewById<LinearLayout>(R.id.llTabCalendar).setBackgroundResource(R.drawable.bg_blue_radius_tab)
            v.findViewById<TextView>(R.id.tvTextHeader).setTextColor(context.resources.getColor(R.color.white))
            v.findViewById<TextView>(R.id.tvTextName).setTextColor(context.resources.getColor(R.color.white))
        } else {
            v.findViewById<LinearLayout>(R.id.llTabCalendar).setBackgroundResource(R.drawable.bg_white_radius_tab)
            v.findViewById<TextView>(R.id.tvTextHeader).setTextColor(context.resources.getColor(R.color.textUnSelectItem))
            v.findViewById<TextView>(R.id.tvTextName).setTextColor(context.resources.getColor(R.color.black))
        }
        v.findViewById<TextView>(R.id.tvTextHeader).text = getPageTitle(position)
        // Unlike getPageTitle, this read has no guard, so position must lie inside titles.
        v.findViewById<TextView>(R.id.tvTextName).text = titles[position].fullName
        views.add(v)
        return v
    }


}
