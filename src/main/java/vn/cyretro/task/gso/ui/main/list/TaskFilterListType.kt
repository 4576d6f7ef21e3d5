/*
 * Gives Gson the full generic list type for parsing task filter entities.
 */
package vn.cyretro.task.gso.ui.main.list

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity

/**
 * Subclassing keeps the element type that erasure would otherwise drop.
 */
class TaskFilterListType : TypeToken<ArrayList<ListTaskFilterEntity>>() {
}
