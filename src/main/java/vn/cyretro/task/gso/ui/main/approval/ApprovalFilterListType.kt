/*
 * Subclassing TypeToken keeps the ArrayList<ListTaskFilterEntity> element type available at
 * runtime for Gson.
 */
package vn.cyretro.task.gso.ui.main.approval

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity

class ApprovalFilterListType : TypeToken<ArrayList<ListTaskFilterEntity>>()
