/*
 * Shows a bottom sheet with three attachment choices (document, camera, gallery) and hands the
 * tapped choice to the optional consumer callback. onCreate applies the sheet theme and
 * onCreateView inflates the layout. onViewCreated then builds the option list, registers
 * AttachFileOptionVH for MoreModel rows and attaches the adapter to rvData. A tap runs
 * processClickMore and then closes the sheet. Setup and click failures go to
 * GovCommon.handleException instead of being thrown.
 */
package vn.cyretro.task.gso.customview.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.bottom_sheet_more_task_detail.view.rvData
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.MoreModel
import vn.cyretro.task.gso.entity.task.TaskDetailEntity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.task.AttachFileOptionVH

class FileAttachBottomSheet(
    private val taskItem: TaskDetailEntity? = null,
    val consumer: ((MoreModel) -> Unit)? = null,
) : BottomSheetDialogFragment() {
    private val adapter = MultiTypeAdapter()

    private var items = ArrayList<Any>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set here because the dialog style has to be chosen before the fragment creates its
        // dialog.
        setStyle(STYLE_NORMAL, R.style.BottomSheetDialog)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false since the fragment attaches the returned view itself.
        return LayoutInflater.from(context).inflate(R.layout.bottom_sheet_more_task_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        try {
            items.addAll(getDataMore())
            this.view!!.rvData.layoutManager = LinearLayoutManager(context)
            // The binder must be registered before items are bound, and its lambda runs for each
            // tapped row.
            adapter.register(
                MoreModel::class.java,
                AttachFileOptionVH(context!!) {
                    processClickMore(it)
                    dismiss()
                }
            )
            adapter.items = items
            this.view!!.rvData.adapter = adapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * lấy danh sách button more
     * @return ArrayList<MoreModel>
     */
    private fun getDataMore(): ArrayList<MoreModel> {
        // Row order here is display order; each code comes from EFileAttach and the last argument
        // is false for all three.
        return arrayListOf(
            MoreModel(
                R.drawable.ic_file_g_24_v2,
                getString(R.string.document_option),
                EFileAttach.ATTACH.value,
                false
            ),
            MoreModel(
                R.drawable.ic_camera_g_24_v2,
                getString(R.string.camera_option),
                EFileAttach.CAMERA.value,
                false
            ),
            MoreModel(
                R.drawable.ic_photo_g_24_v2,
                getString(R.string.gallery_option),
                EFileAttach.GALLERY.value,
                false
            ),
        )
    }

    /**
     * xử lý click item more
     * @param it MoreModel
     */
    private fun processClickMore(it: MoreModel) {
        try {
            // With a null consumer the tap only closes the sheet.
            consumer?.invoke(it)
            // Unlike dismiss, this still closes the sheet if the fragment's state has already been
            // saved.
            dismissAllowingStateLoss()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
