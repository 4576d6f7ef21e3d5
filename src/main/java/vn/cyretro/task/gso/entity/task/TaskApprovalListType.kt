/*
 * Lets Gson deserialize a JSON array into a TaskApproval list.
 */
package vn.cyretro.task.gso.entity.task

import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class TaskApprovalListType : TypeToken<ArrayList<TaskApproval?>?>()
