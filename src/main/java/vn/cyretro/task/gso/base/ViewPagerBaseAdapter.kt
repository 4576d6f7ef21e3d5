/*
 * Backs a ViewPager with a fixed list of BaseFragment pages supplied at construction, reporting
 * the list size as the page count and returning each page by its index.
 */
package vn.cyretro.task.gso.base

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import vn.cyretro.task.gso.base.fragment.BaseFragment

class ViewPagerBaseAdapter(fragmentManager: FragmentManager, listFragment: List<BaseFragment<*>>) :
    FragmentStatePagerAdapter(fragmentManager) {

    private var fragments = listOf<BaseFragment<*>>()

    init {
        fragments = listFragment
    }

    override fun getCount(): Int{
        return fragments.size
    }

    override fun getItem(position: Int): Fragment{
        Log.d(ViewPagerBaseAdapter::class.java.name, "debug...")
        // A position past the end of the list yields a new, empty Fragment instead of throwing.
        return if (position < fragments.size) fragments[position] else Fragment()
    }
}
