/*
 * Shows a horizontal, fixed-size RecyclerView bar of navigation items. setData builds a
 * NavigationAdapter and passes it onClickItemListener as its click callback. A tap marks that tab
 * as selected in the adapter, then notifies the listener set through setClickBottomBar. setData
 * must run before any tap, because navigationAdapter is lateinit. Each step catches its exceptions
 * and passes them to GovCommon.handleException.
 */
package vn.cyretro.task.gso.customview.bottomnavigation

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.gso.utils.GovCommon

class CustomBottomNavigation : RecyclerView {
    private var clickBottomBar: ClickBottomBar? = null
    lateinit var navigationAdapter: NavigationAdapter

    interface ClickBottomBar {
        fun onClickBottomBar(position: Int)
    }

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        try {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            setHasFixedSize(true)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    /**
     * If setData has not run yet, reading the lateinit adapter throws; the catch handles it, so
     * the listener is never notified.
     */
    fun onClickItemListener(position: Int) {
        try {
            navigationAdapter.setSelectedTab(position)
            clickBottomBar?.onClickBottomBar(position)
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    fun setClickBottomBar(clickBottomBar: ClickBottomBar) {
        this.clickBottomBar = clickBottomBar
    }

    fun setData(navigationObjects: List<NavigationObject>) {
        try {
            // Each call builds a new adapter and replaces the previous one.
            navigationAdapter = NavigationAdapter(context, ::onClickItemListener)
            navigationAdapter.setData(navigationObjects)
            adapter = navigationAdapter
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
