/*
 * Lets Gson read an ArrayList<ListTaskFilterEntity> despite generic type erasure.
 */
package vn.cyretro.task.gso.ui.main.list

import com.google.gson.reflect.TypeToken

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity

class SearchTaskFilterListType : TypeToken<ArrayList<ListTaskFilterEntity>>()
