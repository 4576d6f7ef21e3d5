/*
 * Shows a bottom sheet that lists phone numbers so the user can pick one. initView attaches a
 * ChoosePhoneNumberAdapter, filled with the given list, to the RecyclerView. Tapping an entry
 * passes that number to consumer and closes the sheet, while the close icon only closes it.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.BaseBottomSheetDialogFragment
import vn.cyretro.task.gso.utils.GovCommon

/**
 * When the no-argument constructor is used, the list is empty and consumer does nothing.
 */
class ChoosePhoneNumberDialog(private val listPhoneNumber: ArrayList<String>, val consumer: (phone: String) -> Unit) :
    BaseBottomSheetDialogFragment() {
    // the system re-creates a shown dialog through this one (after a rotation; the screen that showed it is replaced then)
    constructor() : this(ArrayList(), {})

    override fun getLayoutId(): Int {
        return R.layout.dialog_select_phone
    }

    override fun initView(rootView: View) {
        try {
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(mActivity)
            // consumer is called before dismiss(), so the chosen number is delivered before the
            // sheet closes.
            val phoneNumberAdapter = ChoosePhoneNumberAdapter(mActivity) {
                consumer.invoke(it)
                dismiss()
            }
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = phoneNumberAdapter
            phoneNumberAdapter.setNewData(listPhoneNumber)
            requireView().findViewById<AppCompatImageView>(R.id.ivDismiss).setOnClickListener {
                GovCommon.disableView(it)
                dismiss()
            }
        } catch (ex: Exception) {
            // An exception here skips the remaining wiring steps, so the list or close handler may
            // be left unset.
            GovCommon.handleException(ex)
        }
    }
}
