package vn.cyretro.task.gso.entity.task

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

/**
 * Type token để parse danh sách file đính kèm công việc.
 */
class SaveFileObjectListType : TypeToken<ArrayList<SaveFileObject>>()
