/*
 * Model type for the update check; it adds no members to BaseModel.
 */
package vn.cyretro.task.gso.ui.checkupdate

import vn.cyretro.task.gso.base.model.BaseModel

class CheckUpdateModel : BaseModel() {

}
