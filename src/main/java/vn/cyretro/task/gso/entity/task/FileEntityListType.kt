package vn.cyretro.task.gso.entity.task

import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import vn.cyretro.task.gso.entity.files.FileEntity

/**
 * Type token để parse danh sách file task.
 */
class FileEntityListType : TypeToken<ArrayList<FileEntity>>()
