package vn.cyretro.task.gso.entity.task

import vn.cyretro.task.gso.enums.ModelSateEnum

/**
 * Tham số lưu danh sách file đính kèm.
 */
class SaveListFileParam(
    var ConfigClone: ObjectFileConfig? = null,
    var FileID: String? = null,
    var FileName: String? = null,
    var FileSize: Long? = null,
    var FileType: String? = null,
    var MasterType: Int? = ModelSateEnum.Insert.code,
    var MasterID: Int? = null,
    var TaskID: Int? = null,
    var State: Int? = 1,
    var ShareUserIDs: String? = null,
    var FullName: String? = null,
    var ModifiedDate: String? = null,
)
