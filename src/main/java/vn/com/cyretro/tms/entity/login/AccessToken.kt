package vn.com.cyretro.tms.entity.login

import com.google.gson.annotations.SerializedName

/**
 * token trả về khi đăng nhập (LoginData.AccessToken)
 */
class AccessToken(
    @SerializedName("Token") var token: String? = null,
    @SerializedName("RefreshToken") var refreshToken: String? = null,
    @SerializedName("ExpiresIn") var expiresIn: Long? = null
)
