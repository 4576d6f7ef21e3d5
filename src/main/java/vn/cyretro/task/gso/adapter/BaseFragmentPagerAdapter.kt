/*
 * Serves pager pages from a caller-supplied fragment list and a parallel title list, both looked
 * up by the same page position.
 */
package vn.cyretro.task.gso.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class BaseFragmentPagerAdapter(
    fm: FragmentManager,
    var fragments: ArrayList<Fragment>,
    var titles: ArrayList<String>
) :
    FragmentPagerAdapter(fm) {


    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    /**
     * The page count comes only from fragments, so titles needs an entry for every fragment or
     * this lookup throws IndexOutOfBoundsException.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

}
