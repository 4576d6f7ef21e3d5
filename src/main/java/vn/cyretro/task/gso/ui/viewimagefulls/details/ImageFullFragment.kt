/*
 * Shows one FileModel full screen. setImage must be called before the view is built, because
 * initView reads the stored file to choose between a Glide-loaded picture and a file-type icon.
 * getTokenFile asks the presenter for a token for the file's id, and onSuccessTokenFile stores the
 * returned value in token.
 */
package vn.cyretro.task.gso.ui.viewimagefulls.details

import android.annotation.SuppressLint
import android.view.View
import com.bumptech.glide.Glide
import kotlinx.android.synthetic.main.fragment_view_image_full.view.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.entity.files.EFileType
import vn.cyretro.task.gso.entity.files.FileModel
import vn.cyretro.task.gso.enums.FileMimeTypeEnum
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Fragment dùng để hiển thị toàn màn hình ảnh, file
 */
class ImageFullFragment : BaseFragment<ImageFullPresenter>(), IImageFullView {

    /**
     * Set through setImage; when it is null, both image checks in initView fail and the
     * unknown-file icon is shown.
     */
    private var image: FileModel? = null
    /**
     * Stays empty until a non-null token arrives in onSuccessTokenFile.
     */
    private var token: String = ""
    /**
     * Resolved in initView from the host activity; stays null when there is no activity.
     */
    private var dirPath: String? = null

    /**
     * get token ảnh, file
     */
    private fun getTokenFile() {
        try {
            // A null fileId is passed on as null; the presenter turns it into an empty string.
            mPresenter.tokenFile(image?.fileId)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Init view hiển thị ảnh, file
     */
    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        dirPath = activity?.let { GovCommon.getRootDirPath(it) }
        val type = image?.fileMimeType
        // Any one image marker is enough to show the picture. For example, a PDF mime type with
        // fileType equal to CAMERA_IMAGE.code still takes the else branch.
        if (type != FileMimeTypeEnum.IMAGE && image?.fileType != EFileType.IMAGE.code && image?.fileType != EFileType.CAMERA_IMAGE.code) {
            val iconImage = when (type) {
                FileMimeTypeEnum.DOC -> R.drawable.ic_attachment_doc
                FileMimeTypeEnum.PDF -> R.drawable.ic_attachment_pdf
                FileMimeTypeEnum.EXCEL -> R.drawable.ic_attachment_exel
                FileMimeTypeEnum.POWERPOINT -> R.drawable.ic_attachment_powerpoint
                else -> R.drawable.ic_attachment_unknow
            }
            // this.view is the fragment's root view, not the parameter, and the !! throws if it is
            // not set yet.
            this.view!!.ivImage.visibility = View.GONE
            this.view!!.ivFile.visibility = View.VISIBLE
            this.view!!.ivFile.setImageResource(iconImage)
            this.view!!.tvSize.visibility = View.GONE
            this.view!!.ivImage.visibility = View.GONE
            this.view!!.ivFile.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps ivFile and tvSize taking up layout space, unlike GONE in the other
            // branch.
            this.view!!.ivImage.visibility = View.VISIBLE
            this.view!!.ivFile.visibility = View.INVISIBLE
            this.view!!.tvSize.visibility = View.INVISIBLE
            if (image?.fileId != null) {
                // Files with a server id are loaded from the download link built from that id.
                Glide.with(mActivity)
                    .load(GovCommon.getLinkDownLoadFile(image?.fileId))
                    .placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(this.view!!.ivImage)
            } else {
                // Without an id, the first non-null of local file, bitmap, then comment link is
                // loaded; if all three are null, Glide receives a null model.
                Glide.with(mActivity)
                    .load(
                        image?.file ?: image?.bitmapImage ?: image?.linkImageComment
                    )
                    .placeholder(R.drawable.animation_loading)
                    .error(R.drawable.ic_error_outline)
                    .into(this.view!!.ivImage)
            }
        }
    }

    override fun onSuccessTokenFile(token: String?) {
        try {
            if (token != null) {
                this.token = token
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Returns this so the fragment can be created and filled in one chained expression.
     */
    fun setImage(image: FileModel?): ImageFullFragment {
        this.image = image
        return this
    }

    override fun getPresenter(): ImageFullPresenter {
        // Each call builds a new presenter that shares the fragment's compositeDisposable.
        return ImageFullPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_view_image_full
    }

}
