package vn.cyretro.task.gso.entity.contact

data class CustomParam (
    var OrganizationUnitID: Int,
    var Status: Int? = null
)
