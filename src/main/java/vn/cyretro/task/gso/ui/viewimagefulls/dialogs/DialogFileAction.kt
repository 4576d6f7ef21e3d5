package vn.cyretro.task.gso.ui.viewimagefulls.dialogs

import android.view.View
import android.widget.LinearLayout
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseBottomSheetDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

/**
 * Dialog chọn thao tác với file đang xem: tải xuống, chia sẻ, xoá
 */
class DialogFileAction : BaseBottomSheetDialogFragment() {
    private var consumer: ((FileActionEnum) -> Unit)? = null

    /**
     * Người dùng có quyền chia sẻ, xoá file
     */
    var isVisibleShare = false

    /**
     * File được xem từ bình luận
     */
    var isFileViewFromComment = false

    /**
     * Ảnh dạng link (chưa có id file)
     */
    private var isImageLink = false

    override fun initView(rootView: View) {
        rootView.findViewById<LinearLayout>(R.id.lnDownload).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(FileActionEnum.DOWNLOAD)
            dismissAllowingStateLoss()
        }
        rootView.findViewById<LinearLayout>(R.id.lnShare).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(FileActionEnum.SHARE)
            dismissAllowingStateLoss()
        }
        rootView.findViewById<LinearLayout>(R.id.lnDelete).setOnClickListener {
            GovCommon.disableView(it)
            consumer?.invoke(FileActionEnum.DELETE)
            dismissAllowingStateLoss()
        }
        // File xem từ bình luận hoặc ảnh dạng link thì không chia sẻ, xoá được
        if (!isVisibleShare || isFileViewFromComment || isImageLink) {
            rootView.findViewById<LinearLayout>(R.id.lnShare).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.lnDelete).visibility = View.GONE
        }
    }

    fun setConsumer(consumer: ((FileActionEnum) -> Unit)?): DialogFileAction {
        this.consumer = consumer
        return this
    }

    fun setImageLink(isImageLink: Boolean) {
        this.isImageLink = isImageLink
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_file_action
    }

    companion object {
        fun newInstance(isVisibleShare: Boolean, isFileViewFromComment: Boolean): DialogFileAction {
            val dialog = DialogFileAction()
            dialog.isVisibleShare = isVisibleShare
            dialog.isFileViewFromComment = isFileViewFromComment
            return dialog
        }
    }
}
