package vn.cyretro.task.gso.customview

import com.google.android.material.appbar.AppBarLayout
import kotlin.math.abs

/**
 * Custom listener để theo dõi sự thay đổi của trạng thái CoordinatorLayout
 *
 */
abstract class AppBarStateChangeListener : AppBarLayout.OnOffsetChangedListener {
    private var mCurrentState = State.IDLE
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        val newState: State = if (verticalOffset == 0) {
            State.EXPANDED
        } else if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            State.COLLAPSED
        } else {
            State.IDLE
        }
        // Fires only on a transition. Because the state starts as IDLE, a first offset strictly
        // between 0 and the scroll range reports nothing.
        if (mCurrentState !== newState) {
            onStateChanged(appBarLayout, newState)
        }
        mCurrentState = newState
    }

    /**
     * Hàm call back khi có sự thay đổi về trạng thái của CoordinatorLayout
     *
     */
    abstract fun onStateChanged(appBarLayout: AppBarLayout?, state: State?)


}
