/*
 * Captures the full ArrayList<FileModel> type so Gson can deserialize JSON lists despite erasure.
 */
package vn.cyretro.task.gso.customview.chooseimages

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.cyretro.task.gso.entity.files.FileModel

class FileModelListType : TypeToken<ArrayList<FileModel>>() {
}
