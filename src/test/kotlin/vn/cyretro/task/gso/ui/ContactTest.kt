/*
 * Drives the contacts screen of the main activity under Robolectric against the test server's
 * data, checking list paging, search and filters, dialing, the employee detail page, saving to the
 * phone's contacts, the full-screen avatar and surviving recreation. Every test starts with
 * openContacts, which builds the activity, takes the single ContactFragment nested in the home
 * fragment and waits until two pages are loaded. The row, openDetail and search helpers then act
 * on real views and poll with waitUntil, because loading finishes asynchronously. The controller
 * field is shared so that a test can later recreate the very activity it opened.
 */
package vn.cyretro.task.gso.ui

import android.Manifest
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboCursor
import org.robolectric.shadows.ShadowContentResolver
import vn.cyretro.task.R
import vn.cyretro.task.gso.FinishBackgroundWork
import vn.cyretro.task.gso.customview.SearchView
import vn.cyretro.task.gso.customview.avatars.AvatarView
import vn.cyretro.task.gso.customview.dialog.OrganizationDialog
import vn.cyretro.task.gso.find
import vn.cyretro.task.gso.latestToastText
import vn.cyretro.task.gso.rowWithText
import vn.cyretro.task.gso.saveSession
import vn.cyretro.task.gso.serverData
import vn.cyretro.task.gso.setServerData
import vn.cyretro.task.gso.settle
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.ui.main.add.maincontent.MainFragment
import vn.cyretro.task.gso.ui.main.contact.ContactFragment
import vn.cyretro.task.gso.ui.main.contact.detail.ChoosePhoneNumberDialog
import vn.cyretro.task.gso.ui.main.contact.detail.ContactDetailFragment
import vn.cyretro.task.gso.ui.main.contact.detail.ImageViewerFragment
import vn.cyretro.task.gso.ui.main.contact.detail.UpdateContactDialog
import vn.cyretro.task.gso.ui.main.personal.PersonalFragment
import vn.cyretro.task.gso.waitUntil

@RunWith(RobolectricTestRunner::class)
class ContactTest {
    /**
     * JUnit applies this rule around each test in the class, and the waits below rely on the
     * background work it covers.
     */
    @get:Rule
    val backgroundWork = FinishBackgroundWork()

    /**
     * A getter rather than a stored value, so it always reads the application Robolectric set up
     * for the test now running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Filled by openContacts; the rotation test calls recreate on it, so openContacts must run
     * first in every test that touches it.
     */
    private lateinit var controller: ActivityController<MainActivity>

    /** The contacts-only user's home (its session has ended, so the app signs in again), once two pages are shown. */
    private fun openContacts(): Pair<MainActivity, ContactFragment> {
        // Must come before buildActivity, because the activity reads the stored session while it
        // is being set up.
        saveSession("cuong.le", "Cuong@2024", cookie = "ended-session")
        // setup moves the activity through create, start and resume, so its fragments exist as
        // soon as this returns.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val home = main.supportFragmentManager.findFragmentByTag("MainFragment") as MainFragment
        // single throws if the home holds no ContactFragment or more than one, so a layout change
        // fails here instead of in a later wait.
        val contacts = home.childFragmentManager.fragments.filterIsInstance<ContactFragment>().single()
        // 20 is one page; the first page must be in before scrolling can ask for the second.
        waitUntil { contacts.items.size >= 20 }
        nextPage(contacts)
        return main to contacts
    }

    /** Scrolls to the end of the first page (20 rows) and waits for the next. */
    private fun nextPage(contacts: ContactFragment) {
        // Position 19 is the last row of a 20-row first page, and reaching it is what makes the
        // list load more.
        contacts.requireView().findViewById<RecyclerView>(R.id.rvData).scrollToPosition(19)
        // Any count above 20 passes, so a second page shorter than 20 rows still counts as loaded.
        waitUntil { contacts.items.size > 20 }
    }

    /**
     * Names in list order; tests compare them as lists where order matters and as sets where it
     * does not.
     */
    private fun names(contacts: ContactFragment) = contacts.items.map { it.fullName }

    /** Types into the search box and lets the search's debounce pass. */
    private fun search(contacts: ContactFragment, text: String) {
        contacts.requireView().findViewById<SearchView>(R.id.searchView).etSearch.setText(text)
        // Moves the paused main looper forward 700 ms of fake time, so every task posted to run
        // within that span runs, the delayed search among them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700))
    }

    /** The list row of the employee, scrolled into view (layout frames let run: the detail rebuilds its list on its answer). */
    private fun row(rv: RecyclerView, position: Int): View {
        // The RecyclerView binds holders only for rows near the screen, so the target is scrolled
        // to first.
        rv.scrollToPosition(position)
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so the wait
        // repeats with layout frames run between checks.
        waitUntil { settle(50); rv.findViewHolderForAdapterPosition(position) != null }
        // Looked up again because the holder seen inside the lambda is not kept.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Matches fullName exactly against the items already loaded, so the employee's page must be in
     * before this is called.
     */
    private fun row(contacts: ContactFragment, name: String) =
        row(contacts.requireView().findViewById(R.id.rvData), contacts.items.indexOfFirst { it.fullName == name })

    /**
     * Clicking a row adds the detail fragment to the activity's own manager, not the list's child
     * manager, under the tag ContactDetailFragment.
     */
    private fun openDetail(main: MainActivity, contacts: ContactFragment, name: String): ContactDetailFragment {
        row(contacts, name).performClick()
        // Waits on the view and not just the fragment, since the fragment is found by tag before
        // its view has been created.
        waitUntil { main.supportFragmentManager.findFragmentByTag("ContactDetailFragment")?.view != null }
        return main.supportFragmentManager.findFragmentByTag("ContactDetailFragment") as ContactDetailFragment
    }

    /**
     * Steps run in this order because each one starts from the list state the previous one left,
     * filters included.
     */
    @Test
    fun listSearchesFiltersAndPages() {
        val (main, contacts) = openContacts()
        val view = contacts.requireView()
        // the organisation's working employees over two pages
        assertTrue(names(contacts).containsAll(listOf("Lê Văn Cường", "Phan Văn Tùng")))
        // A retired employee must be absent while the list shows working staff.
        assertFalse(names(contacts).contains("Đinh Văn Chiến"))
        // Equal sizes mean no name occurs twice, so the second page repeats no row of the first.
        assertEquals(contacts.items.size, names(contacts).toSet().size)

        // A lower-case query without diacritics still finds exactly one accented name, so the
        // search matches regardless of case and accents.
        search(contacts, "tung")
        waitUntil { names(contacts) == listOf("Phan Văn Tùng") }
        search(contacts, "nobody-such")
        // An unmatched query shows lnNoData and leaves items empty, checked next.
        waitUntil { view.findViewById<View>(R.id.lnNoData).visibility == View.VISIBLE }
        assertTrue(contacts.items.isEmpty())
        // Clearing the search loads from the first page again, so the second page has to be
        // requested once more.
        search(contacts, "")
        waitUntil { contacts.items.size >= 20 }
        nextPage(contacts)

        // The retired toggle replaces the list with exactly two retired employees; the set
        // comparison ignores their order.
        view.findViewById<View>(R.id.tvEmployeeRetired).performClick()
        waitUntil { names(contacts).toSet() == setOf("Đinh Văn Chiến", "Lục Thị Diệp") }

        // The organisation picker is a dialog on the activity's manager, and its rows load
        // asynchronously.
        view.findViewById<View>(R.id.tvOrganization).performClick()
        waitUntil { main.supportFragmentManager.fragments.any { it is OrganizationDialog && it.view != null } }
        val units = main.supportFragmentManager.fragments.filterIsInstance<OrganizationDialog>().single()
            .requireView().findViewById<RecyclerView>(R.id.rcvData)
        // The unit is looked for by its visible name among the bound children, then its lnRoot is
        // clicked, since the row's root is what takes the tap.
        waitUntil { (0 until units.childCount).any { units.getChildAt(it).findViewById<TextView>(R.id.tvOrganizationName).text == "Phòng Kế hoạch" } }
        (0 until units.childCount).map { units.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvOrganizationName).text == "Phòng Kế hoạch" }
            .findViewById<View>(R.id.lnRoot).performClick()
        // The unit filter combines with the retired toggle, leaving one retired employee of that
        // unit.
        waitUntil { names(contacts) == listOf("Lục Thị Diệp") }
        assertEquals("Phòng Kế hoạch", view.findViewById<TextView>(R.id.tvOrganization).text)

        // Switching back to working keeps the chosen unit: every item loaded afterwards still
        // carries that unit's name.
        view.findViewById<View>(R.id.tvEmployeeWorking).performClick()
        waitUntil { names(contacts).containsAll(listOf("Trần Thị Bình", "Phan Văn Tùng")) }
        assertTrue(contacts.items.all { it.organizationUnitName == "Phòng Kế hoạch" })
    }

    @Test
    fun callDialsTheOneNumberOrThePickedOne() {
        // Registers a dialer activity for ACTION_DIAL with tel data, so the app's dial intent has
        // an activity to resolve to.
        val dialer = ComponentName("com.android.dialer", "com.android.dialer.Dial")
        shadowOf(app.packageManager).addActivityIfNotPresent(dialer)
        shadowOf(app.packageManager).addIntentFilterForActivity(dialer, IntentFilter(Intent.ACTION_DIAL).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("tel") })
        val (main, contacts) = openContacts()
        // the permission asked at start is not a call
        while (shadowOf(main).nextStartedActivity != null) continue

        // An employee with a single number dials at once, with no chooser, as an ACTION_DIAL
        // intent carrying a tel URI.
        row(contacts, "Lê Văn Cường").findViewById<View>(R.id.ivCall).performClick()
        val one = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, one.action)
        assertEquals("tel:0912000003", one.dataString)

        // An employee with two numbers opens ChoosePhoneNumberDialog in the list fragment's child
        // manager instead of dialing.
        row(contacts, "Bùi Văn Khánh").findViewById<View>(R.id.ivCall).performClick()
        waitUntil { contacts.childFragmentManager.fragments.any { it is ChoosePhoneNumberDialog && it.view != null } }
        val phones = contacts.childFragmentManager.fragments.filterIsInstance<ChoosePhoneNumberDialog>().single()
            .requireView().findViewById<RecyclerView>(R.id.rcvData)
        // Both numbers are listed; tapping the second row dials that one.
        assertEquals(2, phones.adapter!!.itemCount)
        row(phones, 1).findViewById<View>(R.id.tvPhone).performClick()
        assertEquals("tel:02437331501", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun detailShowsFieldsCopiesAndGoesBack() {
        val (main, contacts) = openContacts()
        val detail = openDetail(main, contacts, "Bùi Văn Khánh")
        val view = detail.requireView()
        // The position text joins title and unit with a separator and keeps a trailing space;
        // waiting on it also covers the detail's own load.
        waitUntil { view.findViewById<TextView>(R.id.tvPosition).text.toString() == "Chuyên viên - Phòng Tổng hợp " }
        assertEquals("Bùi Văn Khánh", view.findViewById<TextView>(R.id.tvName).text)
        val fields = view.findViewById<RecyclerView>(R.id.rvData)
        // The first four field rows hold, in order, birth date, mobile, office phone and email.
        val values = (0..3).map { row(fields, it).findViewById<TextView>(R.id.tvValue).text.toString() }
        assertEquals(listOf("11/02/1988", "0912001501", "02437331501", "khanh.bui@gso.example"), values)

        // Tapping a field row copies its value to the system clipboard and shows the copy_success
        // toast.
        row(fields, 3).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("khanh.bui@gso.example", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(app.getString(R.string.copy_success), latestToastText())

        // Back removes the detail by tag and leaves the list fragment visible beneath it.
        view.findViewById<View>(R.id.icBack).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("ContactDetailFragment") == null }
        assertTrue(contacts.isVisible)
    }

    @Test
    fun detailShowsTheServersNewerFields() {
        val (main, contacts) = openContacts()
        // the employee's email changed on the server after the list was loaded
        val kept = setServerData("Users", serverData()["Users"].toString().replace("khanh.bui@gso.example", "khanh.bui@gso.gov.vn"))
        try {
            // Only the server holds the changed email, so finding it among the detail's fields
            // means the detail asked the server again rather than reusing the list's copy.
            openDetail(main, contacts, "Bùi Văn Khánh").requireView().findViewById<RecyclerView>(R.id.rvData).rowWithText("khanh.bui@gso.gov.vn")
        } finally {
            setServerData("Users", kept)
        }
    }

    @Test
    fun saveToPhoneAddsNewOrReplacesTheOneThere() {
        // Both contact permissions are granted before the activity starts, so saving reaches the
        // content resolver without a prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
        val (main, contacts) = openContacts()
        val view = openDetail(main, contacts, "Phan Văn Tùng").requireView()
        // no picture on the server for this one: the initials stay
        waitUntil { view.findViewById<AvatarView>(R.id.av).ivImageAvatar.visibility == View.INVISIBLE }
        // ShadowContentResolver records the batch operations applied per authority, read back
        // below.
        val resolver = shadowOf(main.contentResolver)

        // First save: no phone contact has this number, so the batch starts with a RawContacts
        // insert and carries both the number and the name.
        view.findViewById<View>(R.id.lnAddToContact).performClick()
        waitUntil { latestToastText() == app.getString(R.string.add_contact_success) }
        val added = resolver.getContentProviderOperations(ContactsContract.AUTHORITY)
        assertTrue(added.first().isInsert && added.first().uri == ContactsContract.RawContacts.CONTENT_URI)
        assertTrue(added.any { it.toString().contains("0912001509") } && added.any { it.toString().contains("Phan Văn Tùng") })

        // the phone now holds a contact with that number
        val there = RoboCursor().apply {
            setColumnNames(listOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID))
            setResults(arrayOf(arrayOf<Any>("Tùng", "7")))
        }
        // setCursor answers only this exact URI, so it has to match the lookup URI the app builds
        // for the number.
        resolver.setCursor(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode("0912001509")), there)
        // The second save finds the existing contact and asks through UpdateContactDialog; accept
        // means replace.
        view.findViewById<View>(R.id.lnAddToContact).performClick()
        val detail = main.supportFragmentManager.findFragmentByTag("ContactDetailFragment") as ContactDetailFragment
        waitUntil { detail.childFragmentManager.fragments.any { it is UpdateContactDialog && it.view != null } }
        detail.childFragmentManager.fragments.filterIsInstance<UpdateContactDialog>().single()
            .requireView().findViewById<View>(R.id.tvAccept).performClick()
        // At this point the recorded operations are a single delete of contact 7; the re-insert
        // only comes after a delay.
        val removed = resolver.getContentProviderOperations(ContactsContract.AUTHORITY)
        assertTrue(removed.single().isDelete && removed.single().toString().contains("7"))
        // 600 ms of looper time lets the delayed insert after the delete run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertTrue(resolver.getContentProviderOperations(ContactsContract.AUTHORITY).any { it.toString().contains("0912001509") })
    }

    @Test
    fun ownHeaderOpensThePersonalPageThoughTheUserWasNotCachedWhenTheScreenWasMade() {
        // the saved session has no cached user yet: the screen is made before the app has the user's info
        val (main, contacts) = openContacts()
        // The signed-in user's header row opens the personal page by starting an activity whose
        // fragment_name extra names PersonalFragment.
        contacts.requireView().findViewById<View>(R.id.rlInfoUserContact).performClick()
        assertEquals(PersonalFragment::class.java.name, shadowOf(main).nextStartedActivity?.getStringExtra("fragment_name"))
    }

    /** The phone's contacts: their data rows (contact_id, display_name, mimetype, data1, data2, data4) in one table, each query
     *  answered by its own selection; [added] gets the rows inserted. */
    private fun phoneContacts(added: MutableList<ContentValues>, vararg rows: Array<Any?>) = object : ContentProvider() {
        // An in-memory SQLite database; each row's values are bound positionally, so every array
        // must list the six columns in the order of the INSERT.
        val db = SQLiteDatabase.create(null).apply {
            execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, mimetype TEXT, data1 TEXT, data2 TEXT, data4 TEXT)")
            rows.forEach { execSQL("INSERT INTO data (contact_id, display_name, mimetype, data1, data2, data4) VALUES (?, ?, ?, ?, ?, ?)", it) }
        }
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
            // Phone lookups match the number exactly against phone rows' data1 and alias
            // contact_id as _id, so a match reports the contact id under _id.
            if (uri.pathSegments[0] == "phone_lookup") return db.rawQuery(
                "SELECT display_name, contact_id AS _id FROM data WHERE mimetype = ? AND data1 = ?", arrayOf(Phone.CONTENT_ITEM_TYPE, uri.lastPathSegment))
            // The second path segment picks the data kind: phones or emails restrict by mimetype,
            // any other path queries every row.
            val kind = mapOf("phones" to Phone.CONTENT_ITEM_TYPE, "emails" to ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)[uri.pathSegments.getOrNull(1)]
            // The caller's selection is parenthesised before the AND join, so an OR inside it
            // cannot bind to the mimetype test.
            val where = listOfNotNull(selection?.let { "($it)" }, kind?.let { "mimetype = '$it'" }).joinToString(" AND ")
            return db.query("data", projection, where, args, null, null, sortOrder)
        }
        override fun getType(uri: Uri): String? = null
        // Hands out ids from 100 upwards, one more per insert, and keeps the values for the test
        // to inspect; nothing is written to the table.
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, added.size + 100L).also { added.add(values!!) }
        // Deletes do change the table, so a query after them no longer sees the removed rows.
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = db.delete("data", selection, args)
        // Updates change nothing and report zero rows.
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun saveToPhoneKeepsTheCompanyAndTitleOfTheContactThere() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS)
        val (main, contacts) = openContacts()
        val detail = openDetail(main, contacts, "Phan Văn Tùng")
        // the phone's contact with that number has a home phone besides its company and title
        val added = mutableListOf<ContentValues>()
        // Registered after the detail opened, so only the save path meets this provider; contact 7
        // has a mobile equal to the employee's, a home phone and an organization row.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, phoneContacts(added,
            arrayOf(7, "Tùng", Phone.CONTENT_ITEM_TYPE, "0912001509", Phone.TYPE_MOBILE, null),
            arrayOf(7, "Tùng", Phone.CONTENT_ITEM_TYPE, "0243555666", Phone.TYPE_HOME, null),
            arrayOf(7, "Tùng", Organization.CONTENT_ITEM_TYPE, "Công ty An Phát", Organization.TYPE_WORK, "Kế toán trưởng")))
        detail.requireView().findViewById<View>(R.id.lnAddToContact).performClick()
        waitUntil { detail.childFragmentManager.fragments.any { it is UpdateContactDialog && it.view != null } }
        // merge
        detail.childFragmentManager.fragments.filterIsInstance<UpdateContactDialog>().single()
            .requireView().findViewById<View>(R.id.tvCancel).performClick()
        // Lets the delayed inserts of the merge run before they are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // single requires exactly one organization row among the inserts, and its company and
        // title must be the phone contact's existing ones.
        val organization = added.single { it.getAsString(ContactsContract.Data.MIMETYPE) == Organization.CONTENT_ITEM_TYPE }
        assertEquals("Công ty An Phát", organization.getAsString(Organization.COMPANY))
        assertEquals("Kế toán trưởng", organization.getAsString(Organization.TITLE))
    }

    @Test
    fun avatarOpensFullScreenWithTheServersPicture() {
        val (main, contacts) = openContacts()
        val avatar = openDetail(main, contacts, "Bùi Văn Khánh").requireView().findViewById<AvatarView>(R.id.av)
        // The text initials hide once the server's picture has been loaded into the avatar.
        waitUntil { avatar.tvTextAvatar.visibility == View.INVISIBLE }
        avatar.performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("ImageViewerFragment")?.view != null }
        val image = main.supportFragmentManager.findFragmentByTag("ImageViewerFragment") as ImageViewerFragment
        // Polls until the full-screen image holds a decoded bitmap.
        waitUntil { image.requireView().findViewById<AppCompatImageView>(R.id.ivImage).drawable is BitmapDrawable }
    }

    @Test
    fun rotationWithTheAvatarOrThePhoneChooserShownKeepsTheAppGoing() {
        val (main, contacts) = openContacts()
        // The first rotation happens with the image viewer on top of the detail.
        openDetail(main, contacts, "Bùi Văn Khánh").requireView().findViewById<View>(R.id.av).performClick()
        waitUntil { main.supportFragmentManager.findFragmentByTag("ImageViewerFragment")?.view != null }
        fun contactsAfterRotation(): ContactFragment {
            // recreate destroys and rebuilds the activity and returns a new instance, so fragment
            // references taken before it are stale.
            val again = controller.recreate().get()
            // find searches the new activity's managers for the contacts fragment, which must come
            // back with a full page loaded.
            waitUntil { find(again.supportFragmentManager, ContactFragment::class.java)?.let { it.items.size >= 20 } == true }
            return find(again.supportFragmentManager, ContactFragment::class.java)!!
        }
        val shown = contactsAfterRotation()

        // The rebuilt list has to page again before the employee with two numbers can be reached.
        nextPage(shown)
        row(shown, "Bùi Văn Khánh").findViewById<View>(R.id.ivCall).performClick()
        waitUntil { shown.childFragmentManager.fragments.any { it is ChoosePhoneNumberDialog && it.view != null } }
        // Second rotation, with the phone chooser shown; passing means the rebuilt screen loads
        // its list once more.
        contactsAfterRotation()
    }
}
