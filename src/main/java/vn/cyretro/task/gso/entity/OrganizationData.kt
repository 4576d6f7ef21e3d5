package vn.cyretro.task.gso.entity

class OrganizationData {
    var PageData: ArrayList<OrganizationEntity>? = null
    var Total: Int? = null
}
