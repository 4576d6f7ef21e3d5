package vn.cyretro.task.gso.utils

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import vn.cyretro.task.gso.GovApplication

/**
 * lưu các giá trị của app (cookie, user, bộ lọc...) trong SharedPreferences
 */
class PreferenceHelper private constructor(private val application: GovApplication) {

    val mSharedPreferences: SharedPreferences? =
        application.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)

    /**
     * lấy giá trị theo key: String, Boolean, còn lại đọc từ json
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(key: String, clazz: Class<T>): T? {
        val preferences = mSharedPreferences ?: return null
        if (!preferences.contains(key)) return null
        return when (clazz) {
            String::class.java -> preferences.getString(key, null) as T?
            Boolean::class.java, Boolean::class.javaObjectType -> preferences.getBoolean(key, false) as T?
            else -> Gson().fromJson(preferences.getString(key, null), clazz)
        }
    }

    /**
     * lưu giá trị theo key: String, Boolean, còn lại lưu dạng json; null thì xoá key
     */
    fun put(key: String, value: Any?) {
        val editor = mSharedPreferences?.edit() ?: return
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> editor.putString(key, Gson().toJson(value))
        }
        editor.apply()
    }

    /**
     * xoá toàn bộ giá trị đã lưu (đăng xuất)
     */
    fun clear() {
        mSharedPreferences?.edit()?.clear()?.apply()
    }

    companion object {
        private const val PREFERENCE_NAME = "GSO_TASK_PREFERENCE"

        private var sInstance: PreferenceHelper? = null

        // callers use both PreferenceHelper.instance and PreferenceHelper.getInstance();
        // the helper follows GovApplication.mInstance (a new one only when the application is created again)
        @get:JvmName("instance")
        val instance: PreferenceHelper
            get() {
                val application = GovApplication.mInstance
                return sInstance?.takeIf { it.application === application }
                    ?: PreferenceHelper(application).also { sInstance = it }
            }

        fun getInstance(): PreferenceHelper = instance
    }
}
