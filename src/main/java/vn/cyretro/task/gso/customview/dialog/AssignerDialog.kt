/*
 * Shows the cached user and the people they are authorized for as a list, and passes the row the
 * user taps to a callback before closing. newInstance stores the callback and a user ID. initView
 * registers the row view holder and binds the shared items list to the adapter. It then fills that
 * list from the cache and marks the entry whose createUserID equals the given ID as selected.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.login.AuthorizedPersonEntity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.viewholder.AuthorizedPersonViewHolder

class AssignerDialog : BaseDialogFragment() {

    /**
     * Called with the tapped entry just before the dialog dismisses; when null, a tap only closes
     * the dialog.
     */
    var consumer : ((AuthorizedPersonEntity)-> Unit)?= null

    var userID : String? = null
    var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * The adapter holds this same list, so entries added later appear after notifyDataSetChanged.
     */
    var items: ArrayList<AuthorizedPersonEntity> = arrayListOf()
    companion object {
        fun newInstance(userID : String?, consumer: ((AuthorizedPersonEntity)-> Unit)? = null) : AssignerDialog {
            return AssignerDialog().apply {
                this.consumer = consumer
                this.userID = userID
            }
        }
    }

    private fun processListAuthorized() {
        try {
            // Inside this block, userID, fullName and the others belong to the cached user, so the
            // dialog's own ID needs this@AssignerDialog.
            with(GovCommon.getCacheUser()) {
                // The current user is listed first, followed by the people they are authorized for
                val authorizedPersonEntity = AuthorizedPersonEntity(
                    0, userID, fullName, email, organizationUnitID, null, null, email, jobTitleName,
                    organizationUnitName, null, null, jobTitleName, tenantID, createdDate, createdBy,
                    modifiedDate, modifiedBy, editVersion, 0, null, null, false
                )

                items.add(authorizedPersonEntity)
                this.authorizedPerson?.let { items.addAll(it) }

                this@AssignerDialog.userID?.let {
                    // Every entry whose createUserID matches is selected; if none match, nothing
                    // is marked.
                    items.forEach { item ->  item.isItemSelected = this@AssignerDialog.userID == item.createUserID}
                }
                adapter.notifyDataSetChanged()
            }
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutWidth(): Int {
        // For example, a 1080 px screen with a 150 px offset gives a 930 px wide dialog.
        return GovCommon.getScreenWidth(context!!) - resources.getDimensionPixelOffset(R.dimen.dimen_50)
    }

    override fun initView(view: View) {
        try {
            // Find view
           val rvData: RecyclerView = view.findViewById(R.id.rvData)
           val ivCancel: AppCompatImageView = view.findViewById(R.id.ivCancel)

            // Setup view
            rvData.layoutManager = LinearLayoutManager(context)
            rvData.setHasFixedSize(true)

            adapter.register(AuthorizedPersonEntity::class.java, AuthorizedPersonViewHolder{
                consumer?.invoke(it)
                dismissAllowingStateLoss()
            })
            adapter.items = items
            rvData.adapter = adapter
            // Runs after the adapter is bound to items, so the refresh shows the filled list.
            processListAuthorized()
            ivCancel.setOnClickListener {
                dismissAllowingStateLoss()
            }
        } catch (e : Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_assigner
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
