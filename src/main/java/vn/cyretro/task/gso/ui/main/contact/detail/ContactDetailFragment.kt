/*
 * Shows one contact's details and lets the user call the contact or save it into the device
 * address book. The fragment is built through newInstance with a Contact and renders that contact
 * at once in initView. It then asks the presenter for fresh details; when they arrive it replaces
 * the contact, clears the shared items list and runs initRcv and bindData again. The items list
 * fixes the row order (birthday, mobile, work phone, email) that the row click handler relies on
 * by index. Saving runs processAddContact, then either addNewContact or a dialog leading to
 * updateContact, which deletes matching device contacts and adds one entry back.
 */
package vn.cyretro.task.gso.ui.main.contact.detail

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import kotlinx.android.synthetic.main.fragment_contact_detail.*
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseFragment
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class ContactDetailFragment : BaseFragment<ContactDetailPresenter>() {
    companion object {
        /**
         * The contact is held in a field rather than in the arguments Bundle, which stays empty.
         */
        fun newInstance(contact: Contact?): ContactDetailFragment {
            val args = Bundle()
            val contactDetailFragment = ContactDetailFragment()
            contactDetailFragment.arguments = args
            contactDetailFragment.contact = contact
            return contactDetailFragment
        }
    }

    /**
     * Null until newInstance sets it. The presenter callback later swaps in the detailed copy, and
     * every click handler reads this field when it fires, so each one sees the newest contact.
     */
    var contact: Contact? = null
    lateinit var adapter: MultiTypeAdapter
    /**
     * Backs the adapter created in initRcv. When contact is non-null, indices 0 to 3 are birthday,
     * mobile, work phone and email; otherwise the list is empty.
     */
    val items = ArrayList<Any>()
    override fun initView(view: View) {
        try {
            icBack.setOnClickListener {
                GovCommon.disableView(it)
                mActivity.mNavigator.popFragment()
            }
            initRcv()
            bindData()
            // A missing id is sent as an empty string. items must be cleared before initRcv,
            // because initRcv only appends. Without the clear the list would hold eight rows, and
            // the index lookups would still hit the stale first four.
            mPresenter.getContactDetail(contact?.contactID ?: "") {
                this.contact = it
                items.clear()
                initRcv()
                bindData()
            }
            lnCall.setOnClickListener {
                GovCommon.disableView(it)
                // The call path needs at least one of the two numbers, so processCall always gets
                // one or two entries.
                if (contact?.mobile.isNullOrEmpty() && contact?.workPhone.isNullOrEmpty()) {
                    GovCommon.showToastError(mActivity, getString(R.string.not_have_phone))
                    return@setOnClickListener
                }
                processCall()
            }
            lnAddToContact.setOnClickListener {
                GovCommon.disableView(it)
                // Only mobile is checked here. This check guarantees that updateContact later has
                // at least one number to join.
                if (contact?.mobile.isNullOrEmpty()) {
                    GovCommon.showToastError(mActivity, getString(R.string.not_have_phone))
                    return@setOnClickListener
                } else {
                    // processAddContact runs only from the permission callback.
                    requestPermissionContact {
                        processAddContact()
                    }
                }
            }
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    /**
     * Collects the non-empty numbers, mobile first. One number is dialed directly; two open
     * ChoosePhoneNumberDialog, and whichever number the user picks is dialed.
     */
    private fun processCall() {
        try {
            val listPhones = ArrayList<String>()
            if (contact?.mobile.isNullOrEmpty().not())
                listPhones.add(contact?.mobile!!)
            if (contact?.workPhone.isNullOrEmpty().not())
                listPhones.add(contact?.workPhone!!)
            if (listPhones.size == 1)
                GovCommon.startCallOut(mActivity, listPhones[0])
            else
                ChoosePhoneNumberDialog(listPhones) {
                    GovCommon.startCallOut(mActivity, it)
                }.show(childFragmentManager)
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    private fun bindData() {
        try {
            // misaid is preferred as the avatar key; contactID is used only when misaid is null or
            // empty.
            val avatarID = if (!contact?.misaid.isNullOrEmpty()) contact?.misaid else contact?.contactID
            av.setTextAvatar(
                contact?.fullName,
                ContextCompat.getColor(mActivity, R.color.textGray)
            )
                .setAvatarFromId(avatarID)
            tvName.text = contact?.fullName
            // Position and unit are joined as "position - unit " with a trailing space.
            tvPosition.text = String.format(
                "%s - %s ",
                contact?.jobPositionName,
                contact?.organizationUnitName
            )
            av.setOnClickListener {
                GovCommon.disableView(it)
                // The image viewer is opened with contactID, not with the misaid chosen for the
                // avatar above.
                mActivity.mNavigator.addFragment(R.id.flMainContainer, ImageViewerFragment(contact?.contactID ?: ""))
            }
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    private fun initRcv() {
        try {
            // A new adapter is created and registered on every call, so the reload in initView
            // replaces the old adapter on rvData.
            adapter = MultiTypeAdapter(items)
            adapter.register(ItemContact::class.java, ItemContactBinder {
                // The value is matched against the fixed row order built below: 1 is mobile, 2 is
                // work phone and 3 is email, while 0 (birthday) has no action. A "--" placeholder
                // is never dialed.
                when (it) {
                    1 // call mobile
                    -> {
                        if ((items[1] as ItemContact).value != "--") {
                            GovCommon.startCallOut(mActivity, (items[1] as ItemContact).value)
                        }
                    }
                    2 // call work phone
                    -> {
                        if ((items[2] as ItemContact).value != "--") {
                            GovCommon.startCallOut(mActivity, (items[2] as ItemContact).value)
                        }
                    }
                    3 // copy email
                    -> {
                        GovCommon.copyToClipboard(mActivity, (items[3] as ItemContact).value)
                        showToastError(getString(R.string.copy_success))
                    }
                }
            })
            rvData.adapter = adapter
            rvData.layoutManager = LinearLayoutManager(mActivity, RecyclerView.VERTICAL, false)
            if (contact != null) {
                contact?.let {
                    if (it.birthDay.isNullOrEmpty()) {
                        items.add(ItemContact(getString(R.string.date_of_birth), "--"))
                    } else {
                        items.add(
                            ItemContact(
                                getString(R.string.date_of_birth),
                                DateTimeUtil.convertDateToString(
                                    DateTimeUtil.getDateFromString(it.birthDay).toDate(),
                                    "dd/MM/yyyy"
                                ) ?: "--"
                            )
                        )
                    }
                    items.add(
                        ItemContact(
                            getString(R.string.mobile_phone),
                            it.mobile ?: "--"
                        )
                    )
                    items.add(
                        ItemContact(
                            getString(R.string.work_phone),
                            it.workPhone ?: "--"
                        )
                    )
                    items.add(
                        ItemContact(
                            getString(R.string.email),
                            it.email ?: "--"
                        )
                    )
                }
            }
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    private fun processAddContact() {
        try {
            // Finds existing device contacts that match this contact's numbers. An empty result
            // means a plain insert; otherwise the user chooses between merging and replacing in
            // UpdateContactDialog.
            val listContactExits =
                GovCommon.getAllContactIDFromNumber(
                    contact!!,
                    mActivity,
                )
            if (listContactExits.isEmpty()) {
                addNewContact(contact!!)
            } else {
                UpdateContactDialog {
                    updateContact(it, listContactExits)
                }.show(childFragmentManager)
            }
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
            // The loading dialog is hidden on failure too, matching addNewContact's success path.
            hideDialogLoading()
        }
    }

    private fun addNewContact(employee: Contact) {
        try {
            // The avatar photo is reused only when its image view is visible; otherwise the
            // contact is saved without a picture.
            val bitmap: Bitmap? =
                if (av.ivImageAvatar.isVisible) {
                    (av.ivImageAvatar.drawable as BitmapDrawable).bitmap
                } else {
                    null
                }
            // Empty strings are passed for the two middle arguments.
            GovCommon.addContact(mActivity, employee, employee.fullName, "", "", bitmap)
            hideDialogLoading()
            GovCommon.showToastError(
                mActivity,
                getString(R.string.add_contact_success)
            )
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    /**
     * true merges; false deletes every matched entry and re-adds the fragment's contact unchanged.
     * listPhoneContact is non-empty because processAddContact opens the dialog only in that case.
     */
    private fun updateContact(isContinueUpdate: Boolean, listPhoneContact: ArrayList<PhoneContactEntity>) {
        try {
            if (isContinueUpdate) {
                val newContact = Contact()
                val listPhones = ArrayList<String>()
                listPhoneContact.forEach {
                    listPhones.addAll(GovCommon.getMobileNumberByContactId(it.id))
                }
                val listPhoneCurrent = ArrayList<String>()
                if (contact?.mobile.isNullOrEmpty().not())
                    listPhoneCurrent.add(contact?.mobile!!)
                if (contact?.workPhone.isNullOrEmpty().not())
                    listPhoneCurrent.add(contact?.workPhone!!)
                // Device numbers are appended after the contact's own numbers, skipping
                // duplicates. Example: mobile 0901 and work phone 0242, with device numbers 0242
                // and 0988, give 0901, 0242, 0988.
                listPhones.forEach {
                    if (it !in listPhoneCurrent) {
                        listPhoneCurrent.add(it)
                    }
                }
                val phone = StringBuilder()
                listPhoneCurrent.forEach {
                    phone.append(it)
                    phone.append(";")
                }
                // Name, unit, position, email and birthday come from the first matched device
                // contact. Each falls back to the fragment's contact when the device value is null
                // or empty.
                newContact.fullName = if (listPhoneContact[0].name.isNullOrEmpty()) {
                    contact?.fullName
                } else {
                    listPhoneContact[0].name
                }
                // Drops the trailing semicolon, turning "0901;0242;0988;" into "0901;0242;0988".
                // There is at least one number because lnAddToContact requires a mobile before
                // this path can start.
                newContact.mobile = phone.substring(0, phone.length - 1)
                val organization = GovCommon.getOrganizationByContactID(listPhoneContact[0].id)
                newContact.organizationUnitName =
                    if (organization.isNullOrEmpty()) {
                        contact?.organizationUnitName
                    } else {
                        organization
                    }
                val position = GovCommon.getPositionByContactID(listPhoneContact[0].id)
                newContact.jobPositionName =
                    if (position.isNullOrEmpty()) {
                        contact?.jobPositionName
                    } else {
                        position
                    }
                val email = GovCommon.getEmailByContactID(listPhoneContact[0].id)
                newContact.email =
                    if (email.isNullOrEmpty()) {
                        contact?.email
                    } else {
                        email
                    }
                val birth = GovCommon.getBirthdayByContactID(listPhoneContact[0].id)
                newContact.birthDay =
                    if (birth.isNullOrEmpty()) {
                        contact?.birthDay
                    } else {
                        birth
                    }
                // All matched device contacts are deleted before the merged one is added, so the
                // merge leaves a single entry.
                listPhoneContact.forEach {
                    GovCommon.deleteContactByID(it.id)
                }
                // The insert is posted 500 ms after the deletions, through a Handler bound to the
                // current thread's looper.
                Handler().postDelayed(
                    {
                        addNewContact(newContact)
                    },
                    500
                )
            } else {
                listPhoneContact.forEach {
                    GovCommon.deleteContactByID(it.id)
                }
                Handler().postDelayed(
                    {
                        addNewContact(contact!!)
                    },
                    500
                )
            }
        } catch (exception: Exception) {
            GovCommon.handleException(exception)
        }
    }

    override fun getPresenter(): ContactDetailPresenter {
        return ContactDetailPresenter(this, compositeDisposable)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_contact_detail
    }
}
