/*
 * Wraps an item view as an ExtRecyclerViewHolder, adding no members.
 */
package vn.cyretro.task.gso.entity

import android.view.View

import vn.cyretro.task.gso.customview.recyclerviews.ExtRecyclerViewHolder

class ViewHolder(view : View): ExtRecyclerViewHolder(view) {
}
