package vn.cyretro.task.gso.utils

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ContentProviderOperation
import android.content.ContentProviderResult
import android.content.Context
import android.content.Intent
import android.content.OperationApplicationException
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.StyleSpan
import android.util.Base64
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.tbruyelle.rxpermissions2.RxPermissions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.text.Normalizer
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

import kotlin.math.roundToInt

import org.jsoup.Jsoup

import retrofit2.HttpException

import vn.cyretro.task.R
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.customview.CustomProgressDialog
import vn.cyretro.task.gso.customview.MisaToast
import vn.cyretro.task.gso.entity.contact.Contact
import vn.cyretro.task.gso.entity.login.User
import vn.cyretro.task.gso.entity.member.EmployeeEntity
import vn.cyretro.task.gso.entity.member.Member
import vn.cyretro.task.gso.ui.login.LoginModel
import vn.cyretro.task.gso.ui.main.add.AddTaskFragment
import vn.cyretro.task.gso.ui.main.approval.ListApprovalFragment
import vn.cyretro.task.gso.ui.main.approval.ListApprovalSearchFragment
import vn.cyretro.task.gso.ui.main.calendar.AddCalendarFragment
import vn.cyretro.task.gso.ui.main.calendar.CalendarDetailFragment
import vn.cyretro.task.gso.ui.main.calendar.CalendarFragment
import vn.cyretro.task.gso.ui.main.contact.ContactFragment
import vn.cyretro.task.gso.ui.main.contact.detail.PhoneContactEntity
import vn.cyretro.task.gso.ui.main.list.ListTaskFragment
import vn.cyretro.task.gso.ui.main.list.ListTaskSearchFragment
import vn.cyretro.task.gso.ui.main.notification.NotificationFragment
import vn.cyretro.task.gso.ui.main.report.ReportFragment
import vn.cyretro.task.gso.ui.main.report.detailreport.DetailReportFragment
import vn.cyretro.task.gso.ui.task.TaskDetailFragment

object GovCommon {

    /**
     * In-memory cache of avatar colors keyed by userID, filled only by getUserAvatarColor and kept
     * for the life of the process. A null key is allowed, so all members with a null userID share
     * a single entry.
     */
    var memberAvatarColor: HashMap<String?, Int> = hashMapOf()
    /**
     * set status bar full screen
     */
    fun setFullStatusBar(activity: Activity) {
        try {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets the content draw under the status bar
            // while insets stay fixed, so the layout does not jump when the system bars change.
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            // Clears FLAG_TRANSLUCENT_STATUS before the color is set, so the window draws the
            // transparent statusBarColor set on the next line rather than the translucent system
            // overlay.
            setWindowFlag(activity, false)
            activity.window.statusBarColor = Color.TRANSPARENT
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * set status bar full screen and set height of status bar view
     */
    fun setFullStatusBar(activity: Activity, viewStatusBar: View) {
        setFullStatusBar(activity)
        // Order matters here: the window is made full screen first, then the placeholder view is
        // sized to the status bar height so the real content starts just below the bar.
        setHeightStatusBar(activity, viewStatusBar)
    }

    /**
     * get random color from color array
     */
    fun getRandomColor(context: Context): Int {
        var color: Int = Color.GRAY
        // Looks the color array up by resource name at run time. If no such array exists,
        // getIdentifier returns 0 and the method returns gray.
        val resourceId: Int =
            context.resources.getIdentifier("md_color_700", "array", GovApplication.mInstance.packageName)
        if (resourceId != 0) {
            val array: TypedArray = context.resources.obtainTypedArray(resourceId)
            // Math.random() is in [0,1), so for a 10-entry array the index falls in 0..9. For
            // example, 0.97 * 10 = 9.7 truncates to index 9, and the index never reaches the array
            // length.
            color = array.getColor((Math.random() * array.length()).toInt(), Color.GRAY)
            array.recycle()
        }
        return color
    }

    /**
     * check is mac ?
     */
    fun getLastISMACShownDate(): Date? {
        // Reads the JSON string stored under CACHE_SHOW_ISMAC and parses it as a Date using a
        // default Gson.
        val value = PreferenceHelper.instance.get("CACHE_SHOW_ISMAC", String::class.java) ?: ""
        return GovCommon.convertJsonToObject(value, Date::class.java)
    }

    /**
     * decrypt text
     */
    fun decrypt(encrypted: String): String {
        // Decodes Base64 text and reads the bytes as UTF-8. It is the inverse of encrypt, and an
        // empty input returns an empty string. Malformed Base64 throws IllegalArgumentException to
        // the caller.
        return if (encrypted.isNotEmpty()) {
            String(Base64.decode(encrypted, Base64.DEFAULT), Charset.forName("UTF-8"))
        } else {
            ""
        }
    }

    fun addContact(activity: Activity, employee: Contact, firstName: String?, lastName: String?, displayName: String?, bitmap: Bitmap?) {
        // All inserts go into one batch, so the contact provider applies them together through
        // applyBatch below.
        val operationList = ArrayList<ContentProviderOperation>()
        // Operation 0 creates the raw contact with a null account type and name, which makes it a
        // local device contact. Every later row points back to this operation, so it must stay
        // first in the list.
        operationList.add(
            ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
            .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
            .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build())

        // user name
        if (firstName != null)
        // withValueBackReference(RAW_CONTACT_ID, 0) fills in the ID produced by operation 0 when
        // the batch runs. The name row is written only when firstName is non-null, and lastName
        // may still be null.
        operationList.add(
            ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName).build())

        // birth date
        val birthDate = if (employee.birthDay.isNullOrEmpty()) "" else try {
            // Reformats the stored birthday to yyyy-MM-dd through DateTimeUtil. If parsing fails,
            // the raw string is written unchanged. The empty "" branch is never written, because
            // the event row below is only added when birthDay is present.
            DateTimeUtil.convertDateToString(DateTimeUtil.getDateFromString(employee.birthDay).toDate(), "yyyy-MM-dd")!!
        } catch (e: Exception) {
            handleException(e)
            employee.birthDay!!
        }
        if (!employee.birthDay.isNullOrEmpty())
            // Event TYPE_BIRTHDAY is the same type that getBirthdayByContactID filters on (data2 =
            // 3), so this row can be read back by that method.
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Event.DATA, birthDate)
                .withValue(ContactsContract.CommonDataKinds.Event.TYPE, ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY).build())

        if (!employee.mobile.isNullOrEmpty())
            // Phone rows are written with TYPE_MOBILE, which getMobileNumberByContactId selects
            // with data2 = 2. This also applies to the work phone row below, so both numbers come
            // back from that method.
            operationList.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, employee.mobile)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build())

        if (!employee.workPhone.isNullOrEmpty())
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, employee.workPhone)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE).build())
        // email
        if (employee.email != null)
            // The test is only for null, so an empty email string still produces a row. TYPE_OTHER
            // matches the data2 = 3 filter in getEmailByContactID.
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, employee.email)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_OTHER).build())

        //organization unit
        if (!employee.organizationUnitName.isNullOrEmpty() && !employee.jobPositionName.isNullOrEmpty())
            // Written only when both the unit name and the job position are present. TYPE_WORK
            // matches the data2 = 1 filter used by getOrganizationByContactID and
            // getPositionByContactID.
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, employee.organizationUnitName)
                .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, employee.jobPositionName)
                .withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK)
                .build())

        //  image
        if (bitmap != null) {
            val stream = ByteArrayOutputStream()
            // The bitmap is compressed to JPEG at quality 100, and the resulting bytes are stored
            // directly in the photo row.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Photo.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray())
                .build())
        }

        try {
            // Any failure, including a missing contacts permission, is shown to the user as a
            // short toast with the exception message. Nothing is returned to the caller to signal
            // success or failure.
            activity.contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList)
        }catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(activity, "Exception: ${e.message}", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * join two texts with " - ", skip the empty one
     */
    fun appendString(s1: String?, s2: String?): String {
        // For example, ("A","B") gives "A - B", (null,"B") gives "B", and (null,"") gives "". A
        // null and an empty string are treated the same.
        val result = StringBuilder()
        if (!s1.isNullOrEmpty() && !s2.isNullOrEmpty()) {
            return result.append(s1).append(" - ").append(s2).toString()
        }
        if (!s1.isNullOrEmpty()) {
            return result.append(s1).toString()
        }
        if (!s2.isNullOrEmpty()) {
            return result.append(s2).toString()
        }
        return result.toString()
    }

    /**
     * delete contact in phone by contact id
     */
    fun deleteContactByID(contactID: String?): Boolean {
        val cr = GovApplication.mInstance.contentResolver
        val args = arrayOf(contactID)
        val ops = ArrayList<ContentProviderOperation>()
        // Deletes every raw contact whose aggregate contact_id equals the argument, so all raw
        // contacts joined into that contact are removed.
        ops.add(
            ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                .withSelection("contact_id = ? ", args).build()
        )
        try {
            // The result is false only when applyBatch throws RemoteException or
            // OperationApplicationException. Other exceptions, such as a SecurityException, are
            // not caught here and reach the caller.
            val results: Array<ContentProviderResult> = cr.applyBatch(ContactsContract.AUTHORITY, ops)
            return results.isNotEmpty()
        } catch (e: RemoteException) {
            return false
        } catch (e: OperationApplicationException) {
            return false
        }
    }

    /**
     * get contacts in phone with email data
     */
    fun getAllContactIDFromEmail(employee: Contact, context: Context): ArrayList<PhoneContactEntity> {
        val listContact = arrayListOf<PhoneContactEntity>()
        try {
            // The list holds at most one address. A null or empty email skips the query and yields
            // an empty result.
            val listEmail = arrayListOf<String>()
            if (!employee.email.isNullOrEmpty()) listEmail.add(employee.email ?: "")
            for (email in listEmail) {
                // Matches the address exactly. A contact holding the same address in two email
                // rows is added twice. Any exception stops the loop, and whatever was collected so
                // far is returned.
                val cursor: Cursor? = context.contentResolver.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.CONTACT_ID),
                    "${ContactsContract.CommonDataKinds.Email.ADDRESS} = ?", arrayOf(email), null
                )
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
                        val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.CONTACT_ID))
                        listContact.add(PhoneContactEntity(id, name))
                    }
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
        return listContact
    }

    /**
     * get contacts in phone having mobile or work phone of employee
     */
    fun getAllContactIDFromNumber(employee: Contact, context: Context): ArrayList<PhoneContactEntity> {
        val listContact = arrayListOf<PhoneContactEntity>()
        try {
            val listNumber = arrayListOf<String>()
            if (!employee.mobile.isNullOrEmpty()) listNumber.add(employee.mobile ?: "")
            if (!employee.workPhone.isNullOrEmpty()) listNumber.add(employee.workPhone ?: "")
            for (number in listNumber) {
                // PhoneLookup compares phone numbers in the provider's own number-matching way
                // rather than by exact text, and returns the contact _ID. Mobile and work phone
                // are queried separately, so a contact matching both appears twice.
                val cursor: Cursor? = context.contentResolver.query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                    arrayOf(ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID),
                    null, null, null
                )
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup.DISPLAY_NAME))
                        val id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                        listContact.add(PhoneContactEntity(id, name))
                    }
                    cursor.close()
                }
            }
        } catch (e: Exception) {
            handleException(e)
        }
        return listContact
    }

    /**
     * get birthday of contact in phone
     */
    fun getBirthdayByContactID(contactID: String?): String {
        var birthday = ""
        try {
            // In ContactsContract, data2 is the TYPE column and 3 is Event.TYPE_BIRTHDAY. If the
            // query returns null, the !! throws, the exception is caught and an empty string is
            // returned.
            val cursor = GovApplication.mInstance.contentResolver.query(
                ContactsContract.Data.CONTENT_URI, null,
                "contact_id = ? AND mimetype = 'vnd.android.cursor.item/contact_event' AND data2 = 3",
                arrayOf(contactID), null
            )!!
            // Only the first matching row is used. START_DATE holds the date text exactly as it
            // was stored, for example the yyyy-MM-dd form written by addContact.
            if (cursor.moveToFirst()) {
                birthday = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE))
            }
            cursor.close()
        } catch (e: Exception) {
            handleException(e)
        }
        return birthday
    }

    /**
     * get email of contact in phone
     */
    fun getEmailByContactID(contactID: String?): String {
        var email = ""
        try {
            // data2 = 3 is Email.TYPE_OTHER, so only addresses of that type are found, and of
            // those only the first one is returned.
            val cursor = GovApplication.mInstance.contentResolver.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                "contact_id = ? AND data2 = 3",
                arrayOf(contactID), null
            )!!
            if (cursor.moveToNext()) {
                email = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
            }
            cursor.close()
        } catch (e: Exception) {
            handleException(e)
        }
        return email
    }

    /**
     * get mobile numbers of contact in phone
     */
    fun getMobileNumberByContactId(contactID: String?): ArrayList<String> {
        val listNumber = arrayListOf<String>()
        try {
            // data2 = 2 is Phone.TYPE_MOBILE, and every matching row is collected. For a contact
            // created by addContact, this returns both the mobile and the work number.
            val cursor = GovApplication.mInstance.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                "contact_id = ? AND data2 = 2",
                arrayOf(contactID), null
            )!!
            while (cursor.moveToNext()) {
                listNumber.add(cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
            }
            cursor.close()
            return listNumber
        } catch (e: Exception) {
            handleException(e)
        }
        return listNumber
    }

    /**
     * get organization of contact in phone
     */
    fun getOrganizationByContactID(contactID: String?): String {
        var organization = ""
        try {
            // data2 = 1 is Organization.TYPE_WORK, and the COMPANY value of the first row is
            // returned. getPositionByContactID runs the same query but reads TITLE instead.
            val cursor = GovApplication.mInstance.contentResolver.query(
                ContactsContract.Data.CONTENT_URI, null,
                "contact_id = ? AND mimetype = 'vnd.android.cursor.item/organization' AND data2 = 1",
                arrayOf(contactID), null
            )!!
            if (cursor.moveToNext()) {
                organization = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY))
            }
            cursor.close()
        } catch (e: Exception) {
            handleException(e)
        }
        return organization
    }

    /**
     * get job position of contact in phone
     */
    fun getPositionByContactID(contactID: String?): String {
        var position = ""
        try {
            // This is the same selection as getOrganizationByContactID, so the company and the
            // title always come from the same first organization row.
            val cursor = GovApplication.mInstance.contentResolver.query(
                ContactsContract.Data.CONTENT_URI, null,
                "contact_id = ? AND mimetype = 'vnd.android.cursor.item/organization' AND data2 = 1",
                arrayOf(contactID), null
            )!!
            if (cursor.moveToNext()) {
                position = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.TITLE))
            }
            cursor.close()
        } catch (e: Exception) {
            handleException(e)
        }
        return position
    }

    /**
     * show toast error
     * @param context: context application
     * @param message
     * @param durationToast
     * @return MisaToast?
     */
    fun showToastError(context: Context, message: String, durationToast: Int = Toast.LENGTH_SHORT): MisaToast? {
        try {
            // Returns the shown toast so the caller can keep a handle to it. If building or
            // showing it throws, the method returns null.
            val misaToast = MisaToast(context, message, durationToast)
            misaToast.show()
            return misaToast
        } catch (e: Exception) {
            handleException(e)
        }

        return null
    }
    /**
     * get mime type of file
     */
    fun getMimeType(fileName: String?): String? {
        // file name = a + "." + b ---> mime type from extension b
        fileName ?: return null
        // For example, "Report.PDF" gives extension "pdf", which maps to application/pdf. A name
        // without a dot gives "", which MimeTypeMap does not know, so the result is null.
        val extension = getExtensionFile(fileName).lowercase(Locale.getDefault())
        val mime = MimeTypeMap.getSingleton()
        return if (mime.hasExtension(extension)) mime.getMimeTypeFromExtension(extension) else null
    }

    /**
     * copy to clipboard
     */
    fun copyToClipboard(context: Context, text: CharSequence?, htmlText: String? = null) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip label is empty. Each "\n\n" pair is removed, so "a\n\nb" becomes "ab" and
        // "a\n\n\nb" becomes "a\nb". The htmlText argument does not affect the clip.
        val clip = ClipData.newPlainText("", text.toString().replace("\n\n", ""))
        clipboard.setPrimaryClip(clip)
    }

    /**
     * convert long size to size'show ui
     */
    fun getFileSize(sizeByte: Long): String {
        // Values are first computed in kilobytes. For example, 1536 bytes gives "1.5 KB", and
        // 2097152 bytes gives 2048 KB, which is over 1024 and so gives "2.0 MB". Exactly 1048576
        // bytes stays "1024.0 KB". String.format uses the default locale, so the decimal separator
        // may be a comma.
        val fileSizeInKo = sizeByte * 1.0 / 1024 // lon chuyen thanh double
        if (fileSizeInKo > 1024) {
            val fileSizeInMo = fileSizeInKo / 1024
            return "${String.format("%.1f", fileSizeInMo)} MB"
        }
        return "${String.format("%.1f", fileSizeInKo)} KB"

    }

    /**
     * create temp image file in cache dir
     */
    @Throws(IOException::class)
    fun createTmpFile(): File? {
        return try {
            // Creates a new file with a unique name in the app cache directory, starting with
            // "temp" and ending in ".JPEG". On IOException it returns null, so callers must handle
            // null.
            File.createTempFile("temp", ".JPEG", GovApplication.mInstance.cacheDir)
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * open camera to capture image
     */
    fun captureImage(activity: Activity, file: File?) {
        try {
            // When a file is given, its FileProvider URI goes into EXTRA_OUTPUT, so the camera app
            // writes the full image there. Without a file, the camera app returns only a small
            // result in the intent.
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            file?.let {
                val uri = getUriFromFileProvider(activity, it)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            // Request code 300 is fixed, so the caller's onActivityResult must check for 300 to
            // pick up the captured image.
            activity.startActivityForResult(intent, 300)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * open camera to capture image
     */
    fun captureImage(fragment: Fragment, file: File?) {
        try {
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            file?.let {
                // activity!! throws when the fragment is detached. That exception is caught below,
                // and in that case no camera is opened.
                val uri = getUriFromFileProvider(fragment.activity!!, it)
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            }
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            fragment.startActivityForResult(intent, 300)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * get uri of file from file provider
     */
    fun getUriFromFileProvider(context: Context, file: File): Uri {
        // The authority is packageName + ".provider", which must match the provider declared in
        // the manifest. A file outside the provider's configured paths makes getUriForFile throw
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
    }

    /**
     * create intent to view file
     */
    fun getIntentViewFile(context: Context, file: File): Intent {
        val intent = Intent(Intent.ACTION_VIEW)
        val uri = Uri.fromFile(file)
        val type = getMimeType(file.name)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(
                FileProvider.getUriForFile(context, context.applicationContext.packageName + ".provider", file),
                type
            )
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            intent.setDataAndType(uri, "*/*")
        }
        return intent
    }

    /**
     * check can edit, add task, calendar ?
     */
    fun hasAddEditPermission(): Boolean {
        // Reads and parses the cached user from preferences on every call. Either settings flag
        // being true grants permission, and a null flag counts as false.
        val cacheUser = getCacheUser()
        return cacheUser.isSettingSchedule == true || cacheUser.isUserManagement == true
    }

    /**
     * convert object to string json
     */
    fun convertObjectToJson(`object`: Any): String {
        val gson = Gson()
        return gson.toJson(`object`)
    }

    /**
     * convert json to object
     */
    fun <T> convertJsonToObject(json: String, classT: Class<T>): T {
        // Uses a default Gson. Malformed JSON throws JsonSyntaxException to the caller, because
        // there is no catch here.
        return Gson().fromJson(json, classT)
    }

    fun <T> cloneListObject(list: ArrayList<T>?): ArrayList<T>? {
        // Copies the list by serializing it to JSON and reading it back, so the result shares no
        // element objects with the input. A null list gives null.
        val json = Gson().toJson(list)
        val typeObject = object : TypeToken<ArrayList<T>>() {}.type
        return Gson().fromJson<ArrayList<T>>(json, typeObject)
    }

    fun <T> cloneObject(obj: T, type: Class<out T>): T {
        // Round-trips through JSON using the concrete class, so the copy and its nested objects
        // are new instances. Fields Gson skips, such as transient ones, come back with their
        // default values.
        val json = Gson().toJson(obj)
        return Gson().fromJson(json, type)
    }

    fun showProgressDialog(activity: Activity):CustomProgressDialog {
        return CustomProgressDialog(activity, "", true, false, null)
    }
    /**
     * convert object to string json
     */
    fun convertObjectToJsonString(`object`: Any): String {
        val gson = Gson()
        return gson.toJson(`object`)
    }

    /**
     * get image url
     */
    fun getNewImageFile(): File {
        // Builds a File in the project image folder named by getNewImageName. Only the path is
        // created here, not the file itself.
        return File(FileUtility.getPathImageProject(), getNewImageName())
    }

    /**
     * get image name png
     */
    fun getNewImageName(): String {
        // A random UUID makes repeated calls give distinct names, each ending in ".JPEG".
        return "${UUID.randomUUID()}.JPEG"
    }

    /**
     * convert dp to px
     */
    fun convertDpToPx(dp: Float, context: Context): Int {
        // density is the pixel-per-dp factor. For example, 16 dp at density 2.625 is 42.0 and
        // rounds to 42 px, and 10 dp at 1.5 gives 15 px.
        val scale: Float = context.resources.displayMetrics.density

        val pixelsAsFloat = dp * scale
        return pixelsAsFloat.roundToInt()
    }

    /**
     * remove trailing new lines
     */
    fun noTrailingwhiteLines(text: CharSequence): CharSequence? {
        var text = text
        // Removes only trailing '\n' characters, one at a time: "abc\n\n" becomes "abc", and "\n"
        // becomes "". Spaces and '\r' are kept.
        while (text.isNotEmpty() && text[text.length - 1] == '\n') {
            text = text.subSequence(0, text.length - 1)
        }
        return text
    }

    /**
     * Get total screen height
     */
    val screenHeight: Int
        get() = Resources.getSystem().displayMetrics.heightPixels

    /**
     * hide keyboard
     */
    fun hideKeyboard(view: View?, context: Context?) {
        // Does nothing if either argument is null. Otherwise it asks the input method to close the
        // keyboard for the view's window.
        if (view == null || context == null) return
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Dim behind, on top of app
     */
    fun dimBehind(popupWindow: PopupWindow) {
        try {
            val container: View
            // PopupWindow wraps its content in extra views. From API 23 there is one more wrapper
            // level, and a set background adds another, so the code climbs to the top view that is
            // actually added to the window manager.
            if (popupWindow.background == null) {
                container =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) popupWindow.contentView.parent as View else popupWindow.contentView
            } else {
                container =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) (popupWindow.contentView.parent.parent as View)
                    else (popupWindow.contentView.parent as View)
            }
            val context = popupWindow.contentView.context
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Only that top view carries WindowManager.LayoutParams. The flags are replaced with
            // FLAG_DIM_BEHIND and the dim level is set to 0.5, then updateViewLayout applies the
            // change to the live popup window.
            val p = container.layoutParams as WindowManager.LayoutParams
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND
            p.dimAmount = 0.5f
            wm.updateViewLayout(container, p)
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * check is table device
     */
    fun isTablet(context: Context): Boolean {
        // Masks the size bucket from screenLayout. LARGE and XLARGE count as tablet, and SMALL and
        // NORMAL do not.
        return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * html 2 string
     */
    fun html2text(html: String): String {
        // Jsoup parses the HTML and returns only the text, with tags removed and runs of
        // whitespace joined, so line breaks are not kept.
        return Jsoup.parse(html).text()
    }

    /**
     * create intent to pick any file
     */
    private fun createIntentChooseFile(): Intent {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        // Any MIME type is allowed, and CATEGORY_OPENABLE limits the picker to items that can be
        // opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        return intent
    }

    /**
     * show choose file screen
     */
    @SuppressLint("CheckResult")
    fun showChooseFile(fragment: Fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 media read permissions are requested, and older versions request storage
            // permissions. requestEachCombined emits a single combined result, which is granted
            // only when every listed permission is granted.
            RxPermissions(fragment)
                .requestEachCombined(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { permission ->
                    if (permission.granted) {
                        val intent = createIntentChooseFile()
                        try {
                            // Request code 100 is fixed, so the fragment's onActivityResult must
                            // check for 100. The subscription is not kept, and a denied permission
                            // does nothing.
                            fragment.startActivityForResult(
                                Intent.createChooser(intent, "Choose File"),
                                100
                            )
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
        } else {
            RxPermissions(fragment)
                .requestEachCombined(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { permission ->
                    if (permission.granted) {
                        val intent = createIntentChooseFile()
                        try {
                            fragment.startActivityForResult(
                                Intent.createChooser(intent, "Choose File"),
                                100
                            )
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
        }
    }

    /**
     * create Gson format date
     */
    private fun createGsonFormatDate(formatDate: String): Gson {
        // Builds a Gson that uses the given SimpleDateFormat pattern for reading and writing Date
        // fields.
        return GsonBuilder().apply {
            setDateFormat(formatDate)
            setDateFormat(formatDate)
        }.create()
    }

    /**
     * create Gson with date format (string to date)
     */
    fun createGsonISODate(): Gson {
        // Dates are month/day/year with a 12-hour hour (hh) and an AM/PM marker (a). The marker
        // text follows the default locale.
        return createGsonFormatDate("MM/dd/yyyy hh:mm:ss a")
    }

    /**
     * convert json to list<I>
     */
    fun <I> convertJsonToList(json: String, type: Type): ArrayList<I>? {
        return try {
            // The type must be a full list type, for example one taken from a TypeToken. Any parse
            // error returns null.
            GsonBuilder().create().fromJson(json, type)
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

    /**
     * disable view, enable it again after time
     */
    fun disableView(v: View, time: Long = 300L) {
        try {
            // The re-enable is posted before the view is disabled. Both run on the view's thread,
            // so clicks stay blocked for time ms (300 by default).
            v.postDelayed({ v.isClickable = true }, time)
            v.isClickable = false
        } catch (e: Exception) {
            handleException(e)
        }

    }

    /**
     * emit once after delay on main thread and invoke consumer
     */
    fun getDisposableFromSubscribeWith(
        timeDelay: Long? = 100L,
        timeUnit: TimeUnit? = TimeUnit.MILLISECONDS,
        consumer: (() -> Unit)? = null
    ): Disposable {
        val unit = timeUnit ?: TimeUnit.MILLISECONDS
        // Emits a single item after the delay and runs the consumer on the main thread. A null
        // timeDelay throws a NullPointerException from !!. The returned Disposable cancels the
        // pending call, for example when a screen closes.
        return Observable.just("").delay(timeDelay!!, unit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { consumer?.invoke() }
    }

    /**
     * tint color menu icon
     */
    fun setTintColorVector(context: Context, imageView: ImageView, color: Int) {
        // color is a color resource ID, resolved here. SRC_IN keeps the icon's alpha shape and
        // replaces its pixels with that color.
        imageView.setColorFilter(
            ContextCompat.getColor(
                context,
                color
            ), PorterDuff.Mode.SRC_IN
        )
    }

    /**
     * get height status bar
     */
    fun getHeightStatusBar(context: Context): Int {
        var result = 0
        try {
            // Looks up the framework's own status_bar_height dimension by name. If it is missing,
            // the ID is 0 and the method returns 0.
            val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        } catch (e: Exception) {
            handleException(e)
        }
        return result
    }

    /**
     * set status bar light full screen
     */
    fun setFullStatusBarLight(activity: Activity, viewStatusBar: View) {
        setFullStatusBarLight(activity)
        setHeightStatusBar(activity, viewStatusBar)
    }

    /**
     * set height of view
     */
    fun setHeightStatusBar(activity: Activity, view: View?) {
        try {
            view ?: return
            // The height is only set on API 23 and later. On older versions the placeholder view
            // keeps its layout height. A null view returns at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val height = getHeightStatusBar(activity)
                view.layoutParams.height = height
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * set status bar light full screen
     */
    fun setFullStatusBarLight(activity: Activity) {
        try {
            setWindowFlag(activity, false)
            // Gray is set first as the color for versions below API 23, where the light-status-bar
            // flag (dark icons) is not available.
            activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.gray_dark)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // From API 23 the icons are switched to dark with LIGHT_STATUS_BAR, and the bar is
                // then turned white, replacing the gray set above.
                activity.window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                activity.window.statusBarColor = ContextCompat.getColor(activity, R.color.white)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }


    /**
     * get color
     */
    @ColorInt
    @Throws(Exception::class)
    fun parseColor(colorString: String?): Int {
        // A null or empty string gives a random palette color, not a fixed one.
        if (colorString.isNullOrEmpty()) return getRandomColor(GovApplication.mInstance)
        return try {
            when {
                colorString.startsWith("#") -> Color.parseColor(colorString)
                colorString.startsWith("rgba") -> {
                    // The parts between "rgba(" and ")" are read. For example, "rgba(255, 0, 0,
                    // 0.5)" gives r=255, g=0, b=0 and a=0.5, so alpha is (0.5*255).toInt() = 127.
                    // Anything out of range, an "rgb(" string or a parse failure falls back to the
                    // fixed gray literal.
                    val rgbValues = colorString.substring(5, colorString.length - 1).split(",")
                    if (rgbValues.size == 4) {
                        val r = rgbValues[0].trim().toInt()
                        val g = rgbValues[1].trim().toInt()
                        val b = rgbValues[2].trim().toInt()
                        val a = rgbValues[3].trim().toFloat()

                        if (r in 0..255 && g in 0..255 && b in 0..255 && a in 0f..1f) {
                            Color.argb((a * 255).toInt(), r, g, b)
                        } else {
                            Color.parseColor("#757575")
                        }
                    } else {
                        Color.parseColor("#757575")
                    }
                }

                else -> Color.parseColor("#757575")
            }
        } catch (e: Exception) {
            handleException(e)
            Color.parseColor("#757575")
        }
    }

    /**
     * set window flag full screen
     */
    fun setWindowFlag(activity: Activity, on: Boolean) {
        try {
            val win = activity.window
            val winParams = win.attributes
            // on=true adds FLAG_TRANSLUCENT_STATUS, and on=false clears it with a mask. Other
            // flags are left unchanged.
            if (on) {
                winParams.flags = winParams.flags or WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            } else {
                winParams.flags = winParams.flags and WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv()
            }
            // The changed params only take effect once they are assigned back to the window.
            win.attributes = winParams
        } catch (e: Exception) {
            handleException(e)
        }
    }

    /**
     * replace html tag to text
     */
    fun replaceHtml(text: String): String {
        var contentReturn = text
        // Removes a fixed set of tags, turns <br>, </br> and </li> into newlines, and decodes a
        // few entities; &quot; becomes two apostrophes. For example, "<p>Hi<br>there</p>" gives
        // "Hi\nthere".
        contentReturn = contentReturn.replace("<p>".toRegex(), "")
        contentReturn = contentReturn.replace("</p>".toRegex(), "")
            .replace("&nbsp;", "")
            .replace("</br>", "\n")
            .replace("<br>", "\n").replace("<ol>", "").replace("<li>", "").replace("</ol>", "")
            .replace("</li>", "\n").replace("<strong>", "")
            .replace("</strong>", "").replace("&quot;", "''")
            .replace("&amp;", "&")
            .replace("&#39;", "'")
            .replace("<s>", "").replace("</s>", "")
            .replace("<ul>", "")
            .replace("<u>", "")
            .replace("</u>", "")
            .replace("<em>", "")
            .replace("</em>", "")
            .replace("</ul>", "")
            .replace("<a[^>]*>(.*?)</a>", "").trim()
        // If the result still contains "style" or "href", the method starts over from the original
        // text with Jsoup, which drops every tag but also loses the newlines.
        if (contentReturn.contains("style") || contentReturn.contains("href")) return html2text(text)
        return contentReturn
    }

    /**
     * remove paragraph tags
     */
    fun removeSpecialCharacter(commentContent: String): String {
        var contentReturn = commentContent
        try {
            // Only <p> and </p> are removed, and every other tag and entity stays as it is.
            contentReturn = contentReturn.replace("<p>".toRegex(), "")
            contentReturn = contentReturn.replace("</p>".toRegex(), "")
        } catch (e: Exception) {
            handleException(e)
        }
        return contentReturn
    }

    /**
     * check file size is not over limit
     */
    fun isValidateFile(file: File?): Boolean {
        // Integer division in KB against 10240 KB. For example, 10486783 bytes gives 10240 and
        // passes, while 10486784 gives 10241 and fails. A null file counts as length 0 and passes.
        return (file?.length() ?: 0L) / 1024L <= 10 * 1024L
    }

    /**
     * download file
     */
    fun downloadFile(token: String?): String {
        // The token is appended as the last path segment of a fixed download endpoint, without URL
        // encoding.
        return "https://api.example/Download/$token"
    }

    /**
     * set caceh user
     */
    fun setCacheUser(user: User?) {
        // A null user is stored as the JSON literal "null". getCacheUser then parses it to null
        // and returns a fresh User().
        val userCache = Gson().toJson(user)
        PreferenceHelper.instance.put("CACHE_USER", userCache)
    }
    /**
     * get caceh user
     */
    fun getCacheUser(): User {
        val value = PreferenceHelper.instance.get("CACHE_USER", String::class.java) ?: ""
        // Each call parses a new object, so changes to the returned User are not saved until they
        // are written back through setCacheUser or the cacheUser setter.
        val user: User? = GovCommon.convertJsonToObject(value, User::class.java)
        return user ?: User()
    }
    // cache user as a property (GovCommon.cacheUser)
    var cacheUser: User
        @JvmName("cacheUser") get() = getCacheUser()
        @JvmName("cacheUser") set(value) = setCacheUser(value)

    /**
     * get device id
     */
    @SuppressLint("HardwareIds")
    fun getDeviceID(): String {
        // Prefixes the Settings.Secure ANDROID_ID with "Android_". On Android 8 and later that ID
        // differs per app signing key and per user.
        return "Android_" + Settings.Secure.getString(GovApplication.mInstance.contentResolver, Settings.Secure.ANDROID_ID)
    }

    /**
     * get extension file
     */
    fun getExtensionFile(fileName: String?): String {
        // Takes the text after the last dot and lowercases it. For example, "a.tar.GZ" gives "gz",
        // "noext" gives "", null gives "", and ".hidden" gives "hidden".
        val arrExt = fileName?.split(".") ?: arrayListOf()
        if (arrExt.size < 2)
            return ""
        return arrExt.last().lowercase(Locale.getDefault())
    }

    /**
     * capture photo from camera or gallery
     */
    fun startCamera(fragment: Fragment, file: File? = null) {
        // The permission request goes through BaseActivity, and CameraPermissionCallback receives
        // the file and the fragment. If the host activity is not a BaseActivity, nothing happens.
        if (fragment.activity is BaseActivity<*>) {
            (fragment.activity as BaseActivity<*>).requestPermissions(
                CameraPermissionCallback(file, fragment),
                Manifest.permission.CAMERA
            )
        }
    }

    /**
     * call to default phone
     */
    fun startCallOut(context: Context, phoneNumber: String? = "") {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed. NEW_TASK allows starting it from a non-Activity context.
        val intentCall = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        intentCall.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Checks that some app handles the intent before starting it, which avoids
        // ActivityNotFoundException on devices without a dialer.
        if (intentCall.resolveActivity(context.packageManager) != null) {
            context.startActivity(intentCall)
        }
    }

    /**
     *check file is exist?
     */
    fun isFileExist(file: File?): Boolean {
        // Returns true only for an existing file that is not a directory. A null file gives false.
        return (file?.exists() == true && !file.isDirectory)
    }

    /**
     *check network have connect or not?
     */
    fun checkNetworkWithToast(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network counts as offline. In that case the toast is shown before false is
        // returned, so callers need not show their own message.
        val activeNetwork = connectivityManager.activeNetworkInfo
        val isConnected = activeNetwork?.isConnected == true
        if (!isConnected) showToastError(
            context,
            context.getString(R.string.need_network),
            Toast.LENGTH_SHORT
        )
        return isConnected
    }
    /**
     *check file extension is allowed
     */
    fun isValidateFile(fileName: String): Boolean {
        // A case-insensitive substring check against the semicolon-separated list. For example,
        // "Plan.DOCX" gives "docx", which is found.
        return "doc;xls;ppt;docx;xlsx;pptx;odt;ods;odp;pdf;rtf;xmind;mmap;zip;7z;rar;png;jpg;jpeg;gif;html;htm;dwg;dwf;edb;e2k"
            .contains(getExtensionFile(fileName), true)
    }

    /**
     *check text hav mention
     */
    fun hasMention(commentContent: String): Boolean {
        try {
            // Plain text check for the mention wrapper's opening tag. No HTML is parsed here.
            return commentContent.contains("<span class=\"dx-mention\"")
        } catch (e: Exception) {
            handleException(e)
        }
        return false
    }

    /**
     * show mention text in text view, return mentioned users
     */
    fun buildMention(textView: TextView, text: String, context: Context, owner: String? = null, color: Int = R.color.textBlue, isBold: Boolean = false, isAppendSpaceAtLast: Boolean = false): ArrayList<EmployeeEntity> {
        try {
            val listData = arrayListOf<EmployeeEntity>()
            // Splitting on every opening <span ...> tag leaves pieces whose text runs up to the
            // closing tags, so the mention text is what comes before the first </span> in a piece.
            val regex = """<span([\w\W]+?)>""".toRegex()
            // The same entity and tag clean-up as the first part of replaceHtml. It runs before
            // parsing, so the Jsoup pass and the split both see the same text.
            val textTmp = text.replace("<p>".toRegex(), "")
                .replace("</p>".toRegex(), "")
                .replace("&nbsp;", "")
                .replace("</br>", "\n")
                .replace("<br>", "\n").replace("<ol>", "").replace("<li>", "").replace("</ol>", "")
                .replace("</li>", "\n").replace("<strong>", "")
                .replace("</strong>", "").replace("&quot;", "''")
                .replace("&amp;", "&")
                .replace("&#39;", "'")

                try {
                    // Each element with class tag-user becomes an EmployeeEntity, in document
                    // order. These entities are later matched by index to the rendered mentions. A
                    // parse failure leaves the list empty, but the text is still rendered.
                    val document = Jsoup.parse(textTmp)
                    val tagUser = document.getElementsByClass("tag-user")
                    for (eTagUser in tagUser) {
                        val username = eTagUser.text()
                        val userID = eTagUser.attr("user-id")
                        val fullName = eTagUser.attr("user-fullname")
                        val email = eTagUser.attr("user-email")
                        listData.add(EmployeeEntity(userID = userID, fullName = fullName, email = email))
                    }
                }catch (e:Exception){ handleException(e)}
            // Trailing empty pieces are dropped. A leading match yields empty pieces, which the
            // loop skips because they contain no </span> and are empty.
            val listContent = regex.split(textTmp).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (listContent.isNotEmpty()) {
                val span = SpannableStringBuilder()
                if (owner != null) {
                    span.setSpan(StyleSpan(Typeface.BOLD), span.length, span.append("$owner ").length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                var indexMention = -1
                for (content in listContent) {
                    if (content.contains("</span>")) {
                        // Only a piece containing three closing spans in a row counts as a full
                        // mention, and only then is the next EmployeeEntity given a position. For
                        // example, "@Name</span></span></span> hi" matches, and its pieces are
                        // "@Name", "", "" and " hi".
                        val hasSpaceAtLast = content.matches(""".+((</span></span></span>).*)${'$'}""".toRegex())
                        val mentions = content.split("</span>".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        if (mentions.isNotEmpty() && mentions[0].isNotEmpty()) {
                            if (hasSpaceAtLast) {
                                indexMention += 1
                                // Only the first mention is trimmed, and this happens before its
                                // position and length are recorded, so the stored length matches
                                // the appended text.
                                if (indexMention == 0) mentions[0] = mentions[0].trim()
                                if (listData.size > indexMention) {
                                    // The start is the current length of the builder, which
                                    // includes any bold owner prefix. These offsets are what
                                    // convertCommentMentionToCommentHtml later uses to insert
                                    // tags.
                                    listData[indexMention].startPosition = span.length
                                    listData[indexMention].lenght = mentions[0].length
                                }
                            }
                            span.append(mentions[0])

                            // The span covers exactly the appended mention text. onClick does
                            // nothing, and the span only sets the color, removes the underline and
                            // sets the weight.
                            span.setSpan(object : ClickableSpan() {
                                override fun onClick(widget: View) {
                                }

                                override fun updateDrawState(ds: TextPaint) {
                                    super.updateDrawState(ds)
                                    ds.color = ContextCompat.getColor(context, color)
                                    ds.isUnderlineText = false
                                    ds.typeface = Typeface.create(Typeface.DEFAULT, if (isBold) Typeface.BOLD else Typeface.NORMAL)
                                }
                            }, span.length - mentions[0].length, span.length, 0)
                            // Text after the closing spans in the same piece, such as " hi", is
                            // appended without HTML decoding.
                            for (i in 1 until mentions.size) {
                                span.append(mentions[i])
                            }
                            // LinkMovementMethod is needed for ClickableSpan to receive touches in
                            // a TextView.
                            textView.movementMethod = LinkMovementMethod.getInstance()
                        }
                    } else if (content.isNotEmpty() && content != "</span></span>") {
                        // Pieces without a mention are decoded as HTML. A leftover
                        // "</span></span>" piece is skipped so no stray tags show.
                        val dataSpanned = HtmlCompat.fromHtml(content, HtmlCompat.FROM_HTML_MODE_COMPACT);
                        span.append(dataSpanned)
                    }
                }
                // A trailing space lets the cursor or following text sit outside the last
                // clickable span.
                if (isAppendSpaceAtLast) span.append(" ")

                textView.setText(span, TextView.BufferType.SPANNABLE)
            }
            return listData
        } catch (e: Exception) {
            handleException(e)
        }
        return arrayListOf()
    }


    /**
     * convert comment with mentions to html
     */
    fun convertCommentMentionToCommentHtml(context: Context, comment: String, listMention: List<EmployeeEntity>): String {
        // Rebuilds HTML from plain text and the mention offsets recorded by buildMention. Any
        // error stops the work, and the text built so far is still wrapped and returned.
        val sb = StringBuilder()
        var contentTemp = comment
        try {
            val listMentionTmp = arrayListOf<EmployeeEntity>()
            // Works on copies, because the offsets are shifted below and the caller's entities
            // must keep their original positions.
            listMention.forEach { emp ->
                listMentionTmp.add(cloneObject(emp, EmployeeEntity::class.java))
            }
            // Each newline becomes "<br>", and mentions after it move 3 places right. For example,
            // in "a\n@Name" with the mention at 2, the newline is at 1, so the start becomes 5 in
            // "a<br>@Name".
            while (contentTemp.contains("\n")) {
                val index = contentTemp.indexOf("\n")
                listMentionTmp.forEach { emp ->
                    if (emp.startPosition > index) {
                        emp.startPosition = emp.startPosition + "<br>".length - "\n".length
                    }
                }
                contentTemp = contentTemp.replaceFirst("\n".toRegex(), "<br>")
            }
            sb.append(contentTemp)
            // Mentions are processed from last to first, so inserting tags never shifts the
            // offsets of mentions not yet handled.
            for (i in listMentionTmp.size - 1 downTo 0) {
                val emp = listMentionTmp[i]
                val format = context.getString(R.string.mention_start_tag)
                val htmlText = String.format(
                    format, emp.fullName ?: "", emp.userID ?: "",
                    emp.fullName ?: "", emp.email ?: ""
                )
                // The end tag is inserted before the start tag. Inserting at the higher offset
                // first keeps startPosition pointing at the mention's first character.
                sb.insert(
                    emp.startPosition + emp.lenght,
                    context.getString(R.string.mention_end_tag)
                )
                sb.insert(emp.startPosition, htmlText)
            }
        } catch (e: Exception) {
            handleException(e)
        }
        // The whole result is wrapped in the mention_text resource format with a single string
        // argument.
        return String.format(context.getString(R.string.mention_text), sb.toString())
    }


    /**
     * logg device info
     */
    fun logInfoDevice() {
        try{
            // Writes build and screen details at error level under the INFO_DEVICE tag, inside one
            // try block so a failing field stops the rest.
            Log.e("INFO_DEVICE", "SERIAL: " + Build.SERIAL)
            Log.e("INFO_DEVICE", "MODEL: " + android.os.Build.MODEL)
            Log.e("INFO_DEVICE", "ID: " + android.os.Build.ID)
            Log.e("INFO_DEVICE", "Manufacture: " + android.os.Build.MANUFACTURER)
            Log.e("INFO_DEVICE", "brand: " + android.os.Build.BRAND)
            Log.e("INFO_DEVICE", "type: " + android.os.Build.TYPE)
            Log.e("INFO_DEVICE", "user: " + android.os.Build.USER)
            Log.e("INFO_DEVICE", "BASE: " + android.os.Build.VERSION_CODES.BASE)
            Log.e("INFO_DEVICE", "INCREMENTAL " + android.os.Build.VERSION.INCREMENTAL)
            Log.e("INFO_DEVICE", "SDK  " + android.os.Build.VERSION.SDK)
            Log.e("INFO_DEVICE", "BOARD: " + android.os.Build.BOARD)
            Log.e("INFO_DEVICE", "BRAND " + android.os.Build.BRAND)
            Log.e("INFO_DEVICE", "HOST " + android.os.Build.HOST)
            Log.e("INFO_DEVICE", "FINGERPRINT: " + android.os.Build.FINGERPRINT)
            Log.e("INFO_DEVICE", "Version Code: 202407191")
            Log.e("INFO_DEVICE", "GetScreenWidth: $screenWidth")
            Log.e("INFO_DEVICE", "GetScreenHeight: $screenHeight")
        } catch (e: Exception) {
            handleException(e)
        }
    }
    /**
     * Get total screen width
     */
    val screenWidth: Int
        get() = Resources.getSystem().displayMetrics.widthPixels
    /**
     * print and log exception
     */
    fun handleException(e: Exception) {
        // Prints the stack trace and logs the message when it is not null. The inner catch keeps a
        // logging failure from reaching the caller.
        try {
            e.printStackTrace()
            e.message?.let { Log.e("Error", it) }
        } catch (ex: Exception) {
            ex.message?.let { Log.e("Error Exception", it) }
        }
    }

    /**
     * Get screen height of window
     */
    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        // Uses the default display of the context's window manager, so the value can differ from
        // screenHeight, which reads system resources.
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.heightPixels
    }
    /**
     * Get screen width of window
     */
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        return displayMetrics.widthPixels
    }

    fun getShortName(name: String?): String {
        try {
            if (name.isNullOrEmpty()) return ""
            val tempName = name.trim()
            val arrName = tempName.split(" ")
            // Takes the first letter of the first word and of the last word, in uppercase. For
            // example, "alpha beta gamma" gives "AG" and "alpha" gives "A". Any indexing error
            // returns "".
            return if (arrName.size >= 2) "${arrName[0].trim().toCharArray()[0].toString().uppercase(Locale.ROOT)}${arrName[arrName.size - 1].trim().toCharArray()[0].toString().uppercase(Locale.ROOT)}" else arrName[arrName.size - 1].trim().toCharArray()[0].toString().uppercase(Locale.ROOT)
        } catch (e: Exception) {
            handleException(e)
        }
        return ""
    }

    /**
     * get avatar color of member
     */
    fun getUserAvatarColor(member: Member, context: Context): Int {
        // The order is: the member's own color string first, then the cached color for its userID,
        // then a random palette color. An invalid color string makes Color.parseColor throw
        // IllegalArgumentException.
        val userColor: Int = when {
            member.avatarColor != null -> Color.parseColor(member.avatarColor)
            memberAvatarColor.containsKey(member.userID) -> memberAvatarColor[member.userID] ?: ContextCompat.getColor(context, R.color.gray_dark)
            else -> getRandomColor(context)
        }
        // Storing the result every time keeps a random color the same for that userID on later
        // calls.
        memberAvatarColor[member.userID] = userColor
        return userColor
    }
    /**
     * Set event current screen
     */
    fun setFirebaseCurrentScreen(activity: Activity, mClass: Class<*>) {
        try {
            var mName = ""
            // Each known fragment class maps to a fixed screen name. Any other class maps to null,
            // and nothing is reported.
            val nameDefaultScreen: String? = when (mClass) {
                ListTaskFragment::class.java -> {
                    "Danh s\u00e1ch c\u00f4ng vi\u1ec7c"
                }
                ListTaskSearchFragment::class.java -> {
                    "T\u00ecm ki\u1ebfm c\u00f4ng vi\u1ec7c"
                }
                ListApprovalFragment::class.java -> {
                    "Danh s\u00e1ch ph\u00ea duy\u1ec7t"
                }
                ListApprovalSearchFragment::class.java -> {
                    "T\u00ecm ki\u1ebfm ph\u00ea duy\u1ec7t"
                }
                AddTaskFragment::class.java -> {
                    "Th\u00eam c\u00f4ng vi\u1ec7c"
                }
                TaskDetailFragment::class.java -> {
                    "Chi ti\u1ebft c\u00f4ng vi\u1ec7c"
                }
                CalendarFragment::class.java -> {
                    "L\u1ecbch c\u00f4ng t\u00e1c"
                }
                CalendarDetailFragment::class.java -> {
                    "Xem l\u1ecbch c\u00f4ng t\u00e1c"
                }
                AddCalendarFragment::class.java -> {
                    "Th\u00eam l\u1ecbch c\u00f4ng t\u00e1c"
                }
                ReportFragment::class.java -> {
                    "B\u00e1o c\u00e1o"
                }
                DetailReportFragment::class.java -> {
                    "Chi ti\u1ebft b\u00e1o c\u00e1o"
                }
                NotificationFragment::class.java -> {
                    "Th\u00f4ng b\u00e1o"
                }
                ContactFragment::class.java -> {
                    "Danh b\u1ea1"
                }

                else -> null
            }

            if(!nameDefaultScreen.isNullOrEmpty()) {
                mName = nameDefaultScreen
                // Reports the screen to Firebase Analytics with the fixed name, using the class's
                // simple name as the screen class.
                FirebaseAnalytics.getInstance(GovApplication.mInstance).setCurrentScreen(activity, mClass.simpleName, mName)
            }
        } catch (e: Exception) {
            handleException(e)
        }
    }

    fun getLinkDownLoadFile(fileID: String?): GlideUrl {
        // The session header value is the Base64-decoded COOKIE preference. Glide builds the cache
        // key from the URL string only, so the header does not affect which cached image is used.
        return GlideUrl(
            "https://api.example/Image?storageType=10&fileName=$fileID",
            LazyHeaders.Builder().addHeader("x-sessionid", decrypt(PreferenceHelper.instance.get("COOKIE", String::class.java).toString())).build()
        )
    }

    fun handleError(throwable: Throwable, successCallBack: () -> Unit) {
        try {
            // Only an HTTP 401 triggers a re-login, which then calls successCallBack, for example
            // to retry the request. All other errors are dropped without logging.
            if ((throwable as? HttpException)?.code() == 401) {
                LoginModel().reLogin { successCallBack.invoke() }
            }
        } catch (e:Exception){ handleException(e) }
    }

    fun getRootDirPath(context: Context): String {
        // When external storage is mounted, the first of the app's external files directories is
        // used. Otherwise the internal files directory is used.
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file: File = ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath
        }
    }

    fun encrypt(text: String): String {
        return if (text.isNotEmpty()) {
            // Base64.DEFAULT wraps lines and adds a trailing newline, so "abc" gives "YWJj\n".
            // decrypt accepts this form, and an empty input gives "".
            Base64.encodeToString(text.toByteArray(charset("UTF-8")), Base64.DEFAULT)
        } else ""
    }

    /**
     * remove Vietnamese accents
     */
    fun stripAcents(value: String?): String? {
        value ?: return null
        return try {
            // NFD splits each accented letter into a base letter plus combining marks, and the
            // marks are then removed. For example, "é" becomes "e".
            val temp = Normalizer.normalize(value, Normalizer.Form.NFD)
            val pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+")
            // U+0110 and U+0111 do not split under NFD, so they are mapped to D and d explicitly.
            // For example, "Đà" becomes "Da".
            pattern.matcher(temp).replaceAll("")
                .replace("\u0110".toRegex(), "D")
                .replace("\u0111".toRegex(), "d")
        } catch (e: Exception) {
            handleException(e)
            null
        }
    }

}
