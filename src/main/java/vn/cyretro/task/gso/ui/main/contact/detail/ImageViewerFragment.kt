/*
 * Full-screen viewer for a contact's avatar. The avatar id lives in the arguments so that the
 * no-argument constructor used on recreation still finds it. When the view is created, Glide loads
 * the image into ivImage with a loading placeholder and an error icon. The back button pops this
 * fragment through the host activity's navigator.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.service.PathService
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Màn xem ảnh đại diện của danh bạ toàn màn hình
 * @param avatarID id người dùng của ảnh đại diện (giữ trong arguments để hệ thống tạo lại được màn hình)
 */
class ImageViewerFragment() : Fragment() {
    /**
     * This is an empty string when arguments are missing or the key is absent.
     */
    private val avatarID: String get() = arguments?.getString("AVATAR_ID") ?: ""

    constructor(avatarID: String) : this() {
        // The id is kept in arguments rather than a field because a recreated fragment comes back
        // through the empty constructor and would lose fields.
        arguments = Bundle().apply { putString("AVATAR_ID", avatarID) }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            // The cast fails if the host is not a BaseActivity, and the catch below handles that.
            view.findViewById<AppCompatImageView>(R.id.ivBack).setOnClickListener {
                GovCommon.disableView(it)
                (activity as BaseActivity<*>).mNavigator.popFragment()
            }
            // Glide.with(this) ties the request to this fragment's lifecycle. The avatar id is
            // formatted into the image path.
            Glide.with(this)
                .load("https://id.example" + PathService.PATH_Avatar_MISA_ID.format(avatarID))
                .placeholder(R.drawable.animation_loading)
                .error(R.drawable.ic_error_outline)
                .into(view.findViewById<AppCompatImageView>(R.id.ivImage))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
