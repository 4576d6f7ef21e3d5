package vn.cyretro.task.gso.events

import vn.cyretro.task.gso.entity.files.FileModel

/**
 * Event xoá file
 *
 */
class EventRemoveFile(val fileModel: FileModel?)
