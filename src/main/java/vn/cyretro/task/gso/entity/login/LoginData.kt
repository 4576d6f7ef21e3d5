package vn.cyretro.task.gso.entity.login

import vn.com.cyretro.tms.entity.login.AccessToken

class LoginData {
    var AccessToken: AccessToken? = null
    var IsMultiTenants: Boolean? = null
    var MISAID: String? = null
    var UseAppAuthenticator: Boolean? = null
    var UseEmail: Boolean? = null
    var UsePhoneNumber: Boolean? = null
    var User: User? = null
}
