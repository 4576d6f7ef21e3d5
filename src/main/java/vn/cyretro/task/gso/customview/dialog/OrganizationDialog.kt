/*
 * Shows a picker dialog for organization units that browses a parent-child hierarchy one level at
 * a time, or filters the whole set by name. The presenter loads either all organizations or the
 * contact-specific ones, and successGetListOrganization keeps the full flat list and builds the
 * visible level around currentOrganization. The view holder's callbacks move up or down by
 * rebuilding that level, and typing in the search view swaps it for a flat filtered list until the
 * text is cleared. Choosing an item passes it to consumer and dismisses the dialog; the
 * CompositeDisposable given to the presenter is disposed in onDestroy.
 */
package vn.cyretro.task.gso.customview.dialog

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.dialog_organization.*

import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.ui.main.add.organization.IOrganizationContract
import vn.cyretro.task.gso.ui.main.add.organization.OrganizationPresenter
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.viewholder.OrganizationViewHolder

/**
 * organizationForContact selects which presenter call loads the data, currentOrganization sets the
 * starting level and which row is flagged selected, and consumer receives the chosen entity.
 */
class OrganizationDialog(
    private var organizationForContact: Boolean = false,
    private var currentOrganization: OrganizationEntity? = null,
    var consumer: ((OrganizationEntity) -> Unit)? = null
) : BaseDialogFragment(), IOrganizationContract.IOrganizationView {

    private lateinit var organizationViewHolder: OrganizationViewHolder
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Full flat list from the last load; it is replaced wholesale, never edited in place, apart
     * from the selected flags on its entities.
     */
    private var listDataOriginal = arrayListOf<OrganizationEntity>()
    /**
     * Level shown outside search mode: a head entry followed by its direct children. Clearing the
     * search text restores it.
     */
    private var listCurrentOrganization = arrayListOf<OrganizationEntity>()
    val disposable = CompositeDisposable()
    /**
     * Gets the same CompositeDisposable that onDestroy disposes.
     */
    private val organizationPresenter: OrganizationPresenter = OrganizationPresenter(this, disposable)

    override fun getLayoutId(): Int {
        return R.layout.dialog_organization
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // recreated by the system (e.g. rotation): the consumer is gone, so close
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun getLayoutWidth(): Int {
        // Dialog width is the screen width minus the avatar_medium dimension. onStart applies it
        // together with the height.
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.avatar_medium)
    }

    override fun initView(view: View) {
        try {
            initSearchView()
            rcvData.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            // The holder gets the still-empty listDataOriginal here, so successGetListOrganization
            // has to hand it the loaded list later.
            organizationViewHolder = OrganizationViewHolder(mActivity, listDataOriginal, itemListener)
            adapter.register(OrganizationEntity::class.java, organizationViewHolder)
            rcvData.adapter = adapter
            adapter.items = listCurrentOrganization
            adapter.notifyDataSetChanged()
            ivClose.setOnClickListener(closeClickListener)
            if (organizationForContact)
                // The contact variant sends its result through this lambda into the same handler
                // the view interface uses.
                organizationPresenter.getAllOrganizationForContact { successGetListOrganization(it) }
            else organizationPresenter.getAllOrganization()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        disposable.dispose()
    }

    override fun onStart() {
        super.onStart()
        try {
            // Height is the screen height minus avatar_xlarge. The layout is set in onStart
            // because the dialog window may not exist before then.
            dialog?.window?.setLayout(
                getLayoutWidth(),
                GovCommon.getScreenHeight(mActivity) - resources.getDimensionPixelOffset(
                    R.dimen.avatar_xlarge
                )
            )
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            frmShimmer.visibility = View.GONE
            // Null data becomes an empty list. The shimmer is still hidden, and the adapter keeps
            // whatever it already showed.
            listDataOriginal = data ?: arrayListOf()
            if (listDataOriginal.isNotEmpty()) {
                // listDataOriginal was just reassigned, so the holder's earlier reference would
                // still point at the old list.
                organizationViewHolder.listAllOrganization = listDataOriginal
                // With no organization given, the first loaded entry becomes the starting point.
                if (currentOrganization == null) currentOrganization = listDataOriginal[0]
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, currentOrganization!!)
                if (listCurrentOrganization.isEmpty()) {
                    currentOrganization = listDataOriginal[0]
                    listCurrentOrganization = getListCurrentOrganization(listDataOriginal, currentOrganization!!)
                }
                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

    }

    private fun initSearchView() {
        try {
            searchView.setHint(R.string.organization_search)
            searchView.timeSearchDelay = 250
            searchView.setOnTextChangeConsumer {
                // Empty text leaves search mode and puts back the current level, not the full
                // list.
                if (StringUtility.isNullOrEmpty(it)) {
                    organizationViewHolder.searchMode = false
                    adapter.items = listCurrentOrganization
                    adapter.notifyDataSetChanged()
                } else {
                    processSearch()
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun processSearch() {
        try {
            val dataFilter = mutableListOf<OrganizationEntity>()
            for (item in listDataOriginal) {
                // Both the unit name and the query are lowercased and passed through
                // GovCommon.stripAcents, then compared as a substring match over the full list.
                if (GovCommon.stripAcents(item.organizationUnitName?.toLowerCase())!!.contains(
                        GovCommon.stripAcents(
                            searchView.etSearch.text.toString().toLowerCase()
                        )!!
                    )
                ) {
                    // The selected flag is recomputed so the current organization stays marked
                    // among the results.
                    item.selected = item.organizationUnitID == currentOrganization?.organizationUnitID
                    dataFilter.add(item)
                }
            }
            // Tells the holder the items are a flat result list rather than one level of the tree.
            organizationViewHolder.searchMode = true
            adapter.items = dataFilter
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * tìm kiếm danh sách cây đơn vị hiện tại từ current organization
     */
    private fun getListCurrentOrganization(
        listAllOrganization: ArrayList<OrganizationEntity>,
        organizationCheck: OrganizationEntity
    ): ArrayList<OrganizationEntity> {
        val listPth = arrayListOf<OrganizationEntity>()
        try {

            // If isParent() is false, the head is the first entity whose ID equals
            // organizationCheck.parentID. Otherwise organizationCheck itself is the head. Example:
            // with entities P, C (parent P), D (parent P) and E (parent C), checking C gives [P,
            // C, D].
            if (!organizationCheck.isParent()) {
                for (item in listAllOrganization) {
                    if (item.organizationUnitID == organizationCheck.parentID) {
                        // These flags are set on the shared entity objects, so the same flags
                        // appear in search results and in later levels.
                        item.selected = item.organizationUnitID == currentOrganization?.organizationUnitID
                        listPth.add(item)
                        break
                    }
                }
            } else {
                organizationCheck.selected =
                    organizationCheck.organizationUnitID == currentOrganization?.organizationUnitID
                listPth.add(organizationCheck)
            }


            // If the parent is not in the list, every organization is shown flat.
            if (listPth.isEmpty()) {
                listPth.addAll(listAllOrganization)
            } else {
                listPth.addAll(getAllChild(listPth[0], listAllOrganization))
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return listPth
    }

    /**
     * tìm kiếm các đơn vị là node con của node cha cho trước
     */
    private fun getAllChild(
        parent: OrganizationEntity,
        listAllOrganization: ArrayList<OrganizationEntity>
    ): ArrayList<OrganizationEntity> {
        val listPth = arrayListOf<OrganizationEntity>()
        try {
            for (item in listAllOrganization) {
                // Only direct children match; grandchildren need another onGoToChild step.
                if (item.parentID != null && item.parentID == parent.organizationUnitID) {
                    item.selected = item.organizationUnitID == currentOrganization?.organizationUnitID
                    listPth.add(item)
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }

        return listPth
    }

    private val itemListener: OrganizationViewHolder.ItemListener =
        object : OrganizationViewHolder.ItemListener {
            // Rebuilds the level around the clicked entity's parent. If no parent is found, the
            // displayed items stay unchanged.
            override fun onBackParent(entity: OrganizationEntity) {
                try {
                    listDataOriginal.forEach {
                        if (it.organizationUnitID == entity.parentID) {
                            listCurrentOrganization = getListCurrentOrganization(listDataOriginal, it)
                            adapter.items = listCurrentOrganization
                            adapter.notifyDataSetChanged()
                            // forEach is inline, so this return leaves onBackParent after the
                            // first match.
                            return
                        }
                    }
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }

            }

            override fun onClickItem(entity: OrganizationEntity) {
                try {
                    // consumer may be null, in which case the dialog only closes.
                    consumer?.invoke(entity)
                    dismiss()
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }

            }

            override fun onGoToChild(entity: OrganizationEntity) {
                try {
                    // The level is built as in getListCurrentOrganization: if isParent() is true,
                    // the entity heads the list with its children. Otherwise the entity's parent
                    // heads the list with the parent's children.
                    listCurrentOrganization = getListCurrentOrganization(listDataOriginal, entity)
                    adapter.items = listCurrentOrganization
                    adapter.notifyDataSetChanged()
                } catch (e: Exception) {
                    GovCommon.handleException(e)
                }
            }


        }

    private val closeClickListener = View.OnClickListener { view ->
        GovCommon.disableView(view)
        dismiss()
    }

    override fun hideDiaLogDone() {
        super.hideDiaLogDone()
    }

}
