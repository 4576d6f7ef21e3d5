package vn.cyretro.task.gso.entity.login

import androidx.annotation.Keep

@Keep
data class ObjectLogin(var UserName: String? = null,
                       var Password: String? = null
)
