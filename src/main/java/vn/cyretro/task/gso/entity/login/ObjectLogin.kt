/*
 * Login credentials mapped by Gson: UserName uses its property name as the JSON key, and password
 * maps to "Password".
 */
package vn.cyretro.task.gso.entity.login

import com.google.gson.annotations.SerializedName

import androidx.annotation.Keep

@Keep
data class ObjectLogin(var UserName: String? = null,
                       @SerializedName("Password") var password: String? = null
)
