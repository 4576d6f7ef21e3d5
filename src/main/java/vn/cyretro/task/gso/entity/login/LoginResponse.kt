/*
 * Extends the shared response with the login payload read from the "Data" key. It also maps known
 * sub-codes to localized error text from the application's string resources.
 */
package vn.cyretro.task.gso.entity.login

import com.google.gson.annotations.SerializedName
import vn.cyretro.task.R
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.model.BaseResponse

class LoginResponse : BaseResponse() {
    @SerializedName("Data")
    var data: LoginData? = null

    /**
     * Any sub-code outside the five listed yields an empty string; for example, 105 returns "".
     */
    fun errorSubCode(): String {
        return when (subCode) {
            102 -> GovApplication.mInstance.getString(R.string.sub_code_error_102)
            103 -> GovApplication.mInstance.getString(R.string.sub_code_error_103)
            104 -> GovApplication.mInstance.getString(R.string.sub_code_error_104)
            106 -> GovApplication.mInstance.getString(R.string.sub_code_error_106)
            110 -> GovApplication.mInstance.getString(R.string.sub_code_error_110)
            else -> ""
        }
    }
}
