// Stand-in for SwipeRevealLayout's ViewBinderHelper (not served by any registry here): keeps the open/closed and locked state of recycled SwipeRevealLayouts per item id.
package com.chauthai.swipereveallayout

class ViewBinderHelper {

    private val openIds = HashSet<String>()
    private val lockedIds = HashSet<String>()
    private val layouts = HashMap<String, SwipeRevealLayout>()
    private var openOnlyOne = false

    /** Gives [layout] the state of item [id]: open or closed, locked or not. */
    fun bind(layout: SwipeRevealLayout, id: String) {
        layouts.values.remove(layout)
        layouts[id] = layout
        layout.isDragLocked = id in lockedIds
        if (id in openIds) layout.open(false) else layout.close(false)
        layout.onStateChanged = { opened ->
            if (opened) {
                if (openOnlyOne) (openIds - id).forEach { closeLayout(it) }
                openIds.add(id)
            } else {
                openIds.remove(id)
            }
        }
    }

    fun setOpenOnlyOne(openOnlyOne: Boolean) {
        this.openOnlyOne = openOnlyOne
    }

    /**
     * Takes a single id, like unlockSwipe below; the library's lockSwipe and unlockSwipe each take
     * any number of ids.
     */
    fun lockSwipe(id: String) {
        lockedIds.add(id)
        layouts[id]?.isDragLocked = true
    }

    fun unlockSwipe(id: String) {
        lockedIds.remove(id)
        layouts[id]?.isDragLocked = false
    }

    fun closeLayout(id: String) {
        openIds.remove(id)
        layouts[id]?.close(true)
    }
}
