/*
 * A Gson type token that keeps the ArrayList<ListTaskFilterEntity> element type for JSON parsing.
 */
package vn.cyretro.task.gso.ui.main.report

import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import vn.cyretro.task.gso.entity.list.ListTaskFilterEntity

class ReportFilterListType : TypeToken<ArrayList<ListTaskFilterEntity>>()
