package vn.cyretro.task.gso.entity.contact

data class Contact (
    var FullName: String? = null,
    var MISAID: String? = null,
    var ContactID: String? = null,
    var JobPositionName: String? = null,
    var OrganizationUnitName: String? = null,
    var WorkPhone: String? = null,
    var Email: String? = null,
    var Mobile: String? = null,
    var IsFavourite: Int = 0,
    var BirthDay: String? = null
    )
