/*
 * Captures the full generic list type, which erasure would otherwise lose, so Gson can parse JSON
 * arrays into EmployeeEntity lists.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import vn.cyretro.task.gso.entity.member.EmployeeEntity

class EmployeeEntityListType : TypeToken<ArrayList<EmployeeEntity?>?>()
