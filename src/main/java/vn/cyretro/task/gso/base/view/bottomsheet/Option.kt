/*
 * Holds one bottom-sheet option ready to show: its id, title and resolved icon drawable.
 */
package vn.cyretro.task.gso.base.view.bottomsheet

import android.graphics.drawable.Drawable

class Option(val id: Int,
             var title: CharSequence,
             var icon: Drawable?)
