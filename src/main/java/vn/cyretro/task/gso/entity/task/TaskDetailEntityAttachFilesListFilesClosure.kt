package vn.cyretro.task.gso.entity.task

import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import vn.cyretro.task.gso.entity.files.FileEntity

class TaskDetailEntityAttachFilesListFilesClosure : TypeToken<ArrayList<FileEntity?>?>()
