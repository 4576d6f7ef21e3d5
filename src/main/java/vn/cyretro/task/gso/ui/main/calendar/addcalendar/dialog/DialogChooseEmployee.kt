/*
 * Shows a dialog with a vertical list of BossEntity rows and keeps the selected rows in
 * mListBossSelectedChange as the adapter reports each toggle. newInstance fills the list fields
 * before the view exists, and initView then builds the RecyclerView and wires the two buttons.
 * Closing and accepting both go through sendListBossSelected, which passes the selection to
 * mListener only when it is non-empty and otherwise shows an error toast.
 */
package vn.cyretro.task.gso.ui.main.calendar.addcalendar.dialog

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.dialog_choosee_employee.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.calendar.BossEntity
import vn.cyretro.task.gso.utils.GovCommon

class DialogChooseEmployee : BaseDialogFragment() {
    private var mAdapter: ListEmployeeAdapter? = null
    private var mBossEntity: BossEntity? = null
    /**
     * If this is null, initRcvListEmployee creates no adapter and the RecyclerView gets a null
     * adapter.
     */
    private var mListBoss: ArrayList<BossEntity>? = arrayListOf()
    /**
     * Must be assigned before a button is tapped; otherwise the access throws, and the catch in
     * sendListBossSelected handles it.
     */
    lateinit var mListener: IOnClickViewListener
    /**
     * newInstance replaces this with the caller's list, so later adds and removes change that same
     * list object.
     */
    private var mListBossSelectedChange: ArrayList<BossEntity> = arrayListOf()

    /**
     * Dialog height is the screen height minus the dimen_220 offset.
     */
    override fun getLayoutHeight(): Int {
        return GovCommon.getScreenHeight(mActivity) - resources.getDimensionPixelOffset(
            R.dimen.dimen_220
        )
    }

    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(
            R.dimen.dimen_50
        )
    }

    override fun initView(view: View) {
        try {
            initFakeData()
            initRcvListEmployee()
            initEvents()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initFakeData() {

    }

    private fun initEvents() {
        try {
            ivCloseChooseEmployee.setOnClickListener {
                GovCommon.disableView(it)
                sendListBossSelected()
            }
            btnAcceptChooseBoss.setOnClickListener {
                GovCommon.disableView(it)
                sendListBossSelected()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun initRcvListEmployee() {
        try {
            rcvListEmployee.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            mAdapter = mListBoss?.let {
               ListEmployeeAdapter(mActivity,it,mListBossSelectedChange){bossOnSelect->
                   if(bossOnSelect.isSelectBoss){
                       mListBossSelectedChange.add(bossOnSelect)
                   }else{
                       // Removes only the first entry whose userID matches the deselected row.
                       for (bossEntity in mListBossSelectedChange){
                           if(bossEntity?.userID == bossOnSelect.userID){
                               mListBossSelectedChange.remove(bossEntity)
                               // Leaving the loop right after remove stops the for-each iterator
                               // from advancing over a modified ArrayList, which would throw
                               // ConcurrentModificationException.
                               break
                           }
                       }
                   }
               }
            }
            rcvListEmployee.adapter = mAdapter
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun sendListBossSelected() {
        try {
            // With an empty selection the listener is not called, and only the toast is shown.
            if(!mListBossSelectedChange.isNullOrEmpty()) {
                mListener.onSelectedBoss(
                    mListBossSelectedChange
                )
            }else{
                showToastError(getString(R.string.please_select_at_least_boss))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_choosee_employee
    }

    interface IOnClickViewListener {
        fun onCloseDialog()
        fun onSelectedBoss(bossSelected: ArrayList<BossEntity>)
    }

    companion object {
        /**
         * Arguments are stored directly in fields rather than in a Bundle.
         */
        fun newInstance(listBoss: ArrayList<BossEntity>?, bossEntity: BossEntity?,listBossSelected:ArrayList<BossEntity>) =
            DialogChooseEmployee().apply {
                mListBoss = listBoss
                mBossEntity = bossEntity
                mListBossSelectedChange = listBossSelected
            }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
