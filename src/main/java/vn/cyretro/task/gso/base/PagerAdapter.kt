/*
 * Backs a ViewPager with two parallel lists that addFragment appends to together, so index i gives
 * both the page and its title.
 */
package vn.cyretro.task.gso.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import vn.cyretro.task.gso.utils.GovCommon

class PagerAdapter(fragmentManager: FragmentManager) :
    FragmentStatePagerAdapter(fragmentManager) {

    val fragmentList = ArrayList<Fragment>()
    val titleList = ArrayList<String>()

    fun addFragment(fragment: Fragment, title: String) {
        try {
            fragmentList.add(fragment)
            titleList.add(title)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getCount(): Int {
        return fragmentList.size
    }

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titleList[position]
    }

    /**
     * POSITION_NONE marks every page as changed on notifyDataSetChanged, so pages are rebuilt
     * rather than reused.
     */
    override fun getItemPosition(objects: Any): Int {
        return POSITION_NONE
    }
}
