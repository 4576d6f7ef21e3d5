/*
 * Shows an organization hierarchy one level at a time (a head unit followed by its direct
 * children), lets the user walk down and up that hierarchy, pick employees singly or in bulk, and
 * filter all units by name. When an assignerID is given, initView asks the presenter for data, and
 * successGetListOrganization loads the first level. The view holder's ItemListener callbacks
 * rebuild listCurrentOrganization through getListCurrentOrganization and getAllChild, which also
 * reset each entity's selected flag from listSelected. Picks are held in listSelected (codes) and
 * listEmployee, and the code list is shared with the view holder. Search swaps the adapter items
 * for a filtered list until the text is cleared.
 */
package vn.cyretro.task.gso.ui.main.add.organization

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.facebook.shimmer.ShimmerFrameLayout
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.customview.layout.TouchLayout
import vn.cyretro.task.gso.entity.OrganizationEntity
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility
import vn.cyretro.task.gso.viewholder.OrganizationEmployeeViewHolder

/**
 * In single-choice mode, consumer is called after each pick; in multi-choice mode it is not called
 * here, and the picks stay in listEmployee.
 */
class OrganizationFragment(
    private var isChooseMulti: Boolean,
    val assignerID: String?,
    var consumer: ((ArrayList<EmployeeEntity>) -> Unit)?,
) : BaseFragment<IOrganizationContract.IOrganizationPresenter>(), IOrganizationContract.IOrganizationView {
    /**
     * Assigned in initView; the item and search callbacks dereference it, so they must not fire
     * before initView has run.
     */
    private lateinit var organizationViewHolder: OrganizationEmployeeViewHolder
    private val adapter = MultiTypeAdapter()
    /**
     * Every unit received from the presenter, across all levels; this is the list that search
     * filters and the hierarchy walks resolve IDs against.
     */
    private var listDataOriginal = ArrayList<OrganizationEntity>()
    /**
     * The displayed level: element 0 is the head unit and the rest are its direct children; it is
     * restored when the search text is cleared.
     */
    private var listCurrentOrganization = ArrayList<OrganizationEntity>()
    /**
     * MISACode of each chosen employee, with a null code stored as "", at the same index as the
     * matching entry in listEmployee.
     */
    private var listSelected = ArrayList<String>()
    val listEmployee = ArrayList<EmployeeEntity>()

    override fun initView(view: View) {
        try {
            requireView().findViewById<SearchView>(R.id.searchView).setHint(R.string.organization_search)
            // Losing focus on the search field hides the soft keyboard.
            requireView().findViewById<SearchView>(R.id.searchView).etSearch.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus ->
                    if (!hasFocus) {
                        hideKeyboard()
                    }
                }

            // Every touch on the root layout pulls focus to the root, which blurs the search field
            // and hides the keyboard; returning false lets the touch reach the children.
            requireView().findViewById<TouchLayout>(R.id.lnRootView).setOnInterceptTouchEventListener(object : TouchLayout.OnInterceptTouchEventListener {
                override fun onInterceptTouchEvent(event: MotionEvent?): Boolean {
                    requireView().findViewById<TouchLayout>(R.id.lnRootView).requestFocus()
                    return false
                }
            })
            initSearchView()
            requireView().findViewById<RecyclerView>(R.id.rcvData).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            organizationViewHolder = OrganizationEmployeeViewHolder(mActivity, listDataOriginal, isChooseMulti, itemListener)
            adapter.register(OrganizationEntity::class.java, organizationViewHolder)
            requireView().findViewById<RecyclerView>(R.id.rcvData).adapter = adapter
            // Empty at this point; it is filled once successGetListOrganization delivers data.
            adapter.items = listCurrentOrganization
            adapter.notifyDataSetChanged()

            // Without an assignerID nothing is requested, so the list stays empty and the shimmer
            // is never hidden.
            if (assignerID != null) {
                mPresenter.getOrganizationPermission(assignerID)
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private val itemListener = object : OrganizationEmployeeViewHolder.ItemListener {
        override fun onGoToChild(entity: OrganizationEntity) {
            try {
                // The tapped unit becomes the head of the shown level, followed by its children.
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, entity)
                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onBackParent(entity: OrganizationEntity) {
            try {
                // The return is non-local and leaves onBackParent at the first unit whose ID
                // equals entity.parentID; if no unit matches, the view is unchanged.
                listDataOriginal.forEach { organizationEntity ->
                    if (organizationEntity.organizationUnitID == entity.parentID) {
                        listCurrentOrganization = getListCurrentOrganization(listDataOriginal, organizationEntity)
                        adapter.items = listCurrentOrganization
                        adapter.notifyDataSetChanged()
                        return
                    }
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }

        override fun onClickItem(entity: OrganizationEntity) {
            try {
                // Only entries with a userID (employees) change the selection. Any earlier entry
                // for that user is removed first, and it is re-added only when entity.selected is
                // true, so deselecting removes it and reselecting never duplicates it.
                if (entity.userID != null) {
                    // listEmployee and listSelected are kept index-aligned
                    if (!listEmployee.isNullOrEmpty()) {
                        // Scans backwards and removes one aligned pair from both lists.
                        for (i in listEmployee.size - 1 downTo 0) {
                            if (listEmployee[i].userID == entity.userID) {
                                listEmployee.removeAt(i)
                                listSelected.removeAt(i)
                                break
                            }
                        }
                    }
                    if (entity.selected) {
                        listSelected.add(entity.MISACode ?: "")
                        listEmployee.add(
                            EmployeeEntity(
                                userID = entity.userID ?: "",
                                fullName = entity.fullName ?: "",
                                jobTitleID = entity.jobTitleID,
                                jobTitleName = entity.jobTitleName,
                                organizationUnitName = entity.parentName
                            )
                        )
                        if (!isChooseMulti) {
                            consumer?.invoke(listEmployee)
                        }
                    }
                    // Hands the same list reference to the view holder so it can mark selected
                    // codes.
                    organizationViewHolder.listCodeSelected = listSelected
                }
            } catch (e: Exception) {
                GovCommon.handleException(e)
            }
        }
    }

    override fun successGetListOrganization(data: ArrayList<OrganizationEntity>?) {
        try {
            // The shimmer is hidden even when data is null or empty.
            requireView().findViewById<ShimmerFrameLayout>(R.id.frmShimmer).visibility = View.GONE
            if (!data.isNullOrEmpty()) {
                // Data is appended, not replaced, and the first received unit decides the starting
                // level.
                listDataOriginal.addAll(data)
                listCurrentOrganization = getListCurrentOrganization(listDataOriginal, listDataOriginal[0])
                adapter.items = listCurrentOrganization
                adapter.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    override fun getPresenter(): IOrganizationContract.IOrganizationPresenter {
        return OrganizationPresenter(this, compositeDisposable)
    }

    /**
     * Builds a level for organizationCheck. If isParent() is false, the head is the unit whose ID
     * equals its parentID; otherwise the head is the unit itself. That head's direct children are
     * then appended. For example, checking child C of P gives [P, every unit whose parentID is P],
     * and that includes C. Each added entity's selected flag is refreshed from listSelected.
     */
    private fun getListCurrentOrganization(listAllOrganization: ArrayList<OrganizationEntity>, organizationCheck: OrganizationEntity): ArrayList<OrganizationEntity> {
        val listReturn = ArrayList<OrganizationEntity>()
        try {
            if (!organizationCheck.isParent()) {
                run loop@{
                    listAllOrganization.forEach { organizationEntity ->
                        if (organizationEntity.organizationUnitID == organizationCheck.parentID) {
                            organizationEntity.selected = listSelected.contains(organizationEntity.MISACode)
                            listReturn.add(organizationEntity)
                            // Leaves the run block, which ends the forEach at the first match.
                            return@loop
                        }
                    }
                }
            } else {
                organizationCheck.selected = listSelected.contains(organizationCheck.MISACode)
                listReturn.add(organizationCheck)
            }

            // If no head was found (the parent ID matches no unit), the whole flat list is shown
            // instead.
            if (listReturn.isEmpty()) listReturn.addAll(listAllOrganization) else listReturn.addAll(getAllChild(listReturn[0], listAllOrganization))
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return listReturn
    }

    /**
     * Returns direct children only, in source order. Units with a null parentID never match, so
     * they are never returned as anyone's child.
     */
    private fun getAllChild(parent: OrganizationEntity, listAllOrganization: ArrayList<OrganizationEntity>): ArrayList<OrganizationEntity> {
        val listReturn = ArrayList<OrganizationEntity>()
        try {
            listAllOrganization.forEach { organizationEntity ->
                if (organizationEntity.parentID != null) {
                    if (organizationEntity.parentID == parent.organizationUnitID) {
                        organizationEntity.selected = listSelected.contains(organizationEntity.MISACode)
                        listReturn.add(organizationEntity)
                    }
                }
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
        return listReturn
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_organization
    }

    private fun hideKeyboard() {
        val inputMethodManager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view?.windowToken, 0)
    }

    private fun initSearchView() {
        try {
            requireView().findViewById<SearchView>(R.id.searchView).setHint(R.string.organization_search)
            requireView().findViewById<SearchView>(R.id.searchView).timeSearchDelay = 250
            // Clearing the text leaves search mode and shows the remembered level again; any other
            // text triggers a fresh filter.
            requireView().findViewById<SearchView>(R.id.searchView).setOnTextChangeConsumer {
                if (StringUtility.isNullOrEmpty(it)) {
                    organizationViewHolder.searchMode = false
                    adapter.items = listCurrentOrganization
                    adapter.notifyDataSetChanged()
                } else
                    processSearch()
            }
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    private fun processSearch() {
        try {
            // Filters listDataOriginal, so matches come from every level, not just the shown one,
            // and listCurrentOrganization is left untouched.
            val listFilter = ArrayList<OrganizationEntity>()
            // Accent-insensitive match against the unit name
            listDataOriginal.forEach {
                if (GovCommon.stripAcents(it.organizationUnitName?.toLowerCase())!!.contains(GovCommon.stripAcents(requireView().findViewById<SearchView>(R.id.searchView).etSearch.text.toString().toLowerCase())!!)) {
                    listFilter.add(it)
                }
            }
            // Tells the view holder it is rendering a flat result list instead of a hierarchy
            // level.
            organizationViewHolder.searchMode = true
            adapter.items = listFilter
            adapter.notifyDataSetChanged()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }
}
