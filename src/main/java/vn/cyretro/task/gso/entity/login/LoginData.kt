/*
 * Holds the login payload that Gson builds from JSON; every field stays null when its key is
 * missing.
 */
package vn.cyretro.task.gso.entity.login

import com.google.gson.annotations.SerializedName

import vn.com.cyretro.tms.entity.login.AccessToken

class LoginData {
    /**
     * Fields without an annotation match keys spelled exactly as the property is named.
     */
    var AccessToken: AccessToken? = null
    var IsMultiTenants: Boolean? = null
    @SerializedName("MISAID") var misaid: String? = null
    var UseAppAuthenticator: Boolean? = null
    var UseEmail: Boolean? = null
    var UsePhoneNumber: Boolean? = null
    @SerializedName("User") var user: User? = null
}
