/*
 * Hosts a single fragment in one container, and the launching intent decides which fragment that
 * is. A Builder packs a fragment class name and an argument bundle into the intent, and onCreate
 * creates that class by reflection with those arguments and puts it in the container. onCreate
 * then reads an optional notification JSON extra. Depending on its action, that extra either posts
 * a schedule-callback event and finishes the activity, or opens a task detail fragment and posts
 * an event that marks the notification as viewed. Hosted fragments can call replaceFragment and
 * addFragment to swap or stack content in the same container.
 */
package vn.cyretro.task.gso.base.activitites

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.events.EventCallBackNotification
import vn.cyretro.task.gso.events.EventMarkNotifyAsView
import vn.cyretro.task.gso.ui.task.TaskDetailFragment
import vn.cyretro.task.gso.utils.GovCommon
import vn.cyretro.task.gso.utils.StringUtility

class AloneFragmentActivity : BaseActivity<AloneFragmentPresenter>() {

    private var fragment: Fragment? = null

    override fun getPresenter(): AloneFragmentPresenter {
        return AloneFragmentPresenter()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_alone_fragment
    }

    override fun initView() {

    }

    /**
     * Unwraps the nested argument bundle that the Builder stores under ARGS. Yields null when
     * there are no extras or the key is absent.
     */
    fun getArgsForFragment(params: Bundle?): Bundle? {
        return if (params == null) null else params.getBundle(ARGS)
    }

    /**
     * Fragment.instantiate builds the named class through its no-argument constructor and attaches
     * the unwrapped bundle as its arguments. Only then is the callback handed the new fragment.
     */
    private fun getFragmentForOpen(params: Bundle?, fragmentForOpen: (fragment: Fragment) -> Unit) {
        StringUtility.with(params?.getString(FRAGMENT_NAME))
            .doIfPresent {
                val newFragment =
                    Fragment.instantiate(applicationContext, it, getArgsForFragment(params))
                fragmentForOpen.invoke(newFragment)
            }
    }

    private fun getIntentForOpenTaskDetailFromNotification() {
        try {
            // A missing extra becomes an empty string, so the blank check below skips the whole
            // notification path.
            val extras = intent?.getStringExtra(NOTIFICATION_ITEM) ?: ""
            if (extras.trim().isNotEmpty()) {
                val notificationEntity = GovCommon.convertJsonToObject(
                    extras,
                    NotificationEntity::class.java
                )
                // Both working-schedule actions only notify listeners through EventBus and then
                // close this activity. The early returns keep them from also opening task detail.
                if (notificationEntity.action == "TasGov_Update_Working_Schedule") {
                    EventBus.getDefault().post(EventCallBackNotification())
                    finish()
                    return
                } else if (notificationEntity.action == "TasGov_Update_Working_Schedule_Edit") {
                    val extraData = notificationEntity.extraData
                    EventBus.getDefault().post(EventCallBackNotification(extraData?.userID ?: ""))
                    finish()
                    return
                }
                // A task ID that is absent or not numeric becomes null here and is passed to the
                // detail bundle as null.
                val taskId = notificationEntity.taskID?.toIntOrNull()
                val fragment = TaskDetailFragment()
                fragment.arguments = TaskDetailFragment.newBundle(taskId)
                replaceFragment(fragment, false)
                // Posted after the detail fragment is committed. A missing id becomes an empty
                // string, and a missing Mongo id becomes 0.
                EventBus.getDefault().post(
                    EventMarkNotifyAsView(
                        notificationEntity.id ?: "",
                        notificationEntity.notificationMongoID ?: 0
                    )
                )
            }
        } catch (e: Exception) {
            // A JSON parse failure or an event failure goes to the shared handler, and the
            // activity stays open.
            GovCommon.handleException(e)
        }
    }

    /**
     * Stacks f over the current content and records the transaction on the back stack, so Back
     * removes it again. commitAllowingStateLoss lets this run even after state has been saved,
     * though the change can then be lost on restore.
     */
    fun addFragment(f: Fragment) {
        supportFragmentManager.beginTransaction().add(R.id.frmContainer, f)
            .addToBackStack(null)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        GovCommon.setFullStatusBarLight(this)
        // The named fragment is placed first. When the intent also carries a notification, the
        // task detail fragment replaces it, because that commit comes later.
        getFragmentForOpen(intent?.extras) {
            replaceFragment(it, false)
        }
        getIntentForOpenTaskDetailFromNotification()
    }

    fun replaceFragment(f: Fragment, addToBackStack: Boolean) {
        try {
            // Records the requested fragment before the transaction, so the field is updated even
            // if the commit throws.
            fragment = f
            val transaction =
                supportFragmentManager.beginTransaction().replace(R.id.frmContainer, f)
            if (addToBackStack) {
                transaction.addToBackStack(null)
            }

            transaction.commitAllowingStateLoss()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setFullStatusBarColorLight(color: Int) {
        try {
            // Both status-bar setters need the current layout to contain viewStatusBar. A failed
            // lookup ends in an exception that goes to the shared handler.
            GovCommon.setFullStatusBarLight(this, findViewById<View>(R.id.viewStatusBar))
            findViewById<View>(R.id.viewStatusBar).setBackgroundColor(color)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun setStatusBarColor(color: Int) {
        try {
            GovCommon.setFullStatusBar(this, findViewById<View>(R.id.viewStatusBar))
            findViewById<View>(R.id.viewStatusBar).setBackgroundColor(color)
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    /**
     * Collects launch settings. Exactly one of contextForOpen and fragmentForOpen is set,
     * depending on which constructor ran.
     */
    class Builder {

        private var params: Bundle? = null
        private var contextForOpen: Context? = null
        private var fragmentForOpen: Fragment? = null
        private var translucent: Boolean = false

        constructor(context: Context) {
            contextForOpen = context
        }

        constructor(fragment: Fragment) {
            fragmentForOpen = fragment
        }

        fun parameters(params: Bundle): Builder {
            this.params = params
            return this
        }

        /**
         * A context passed to the Builder must be an Activity. Otherwise the cast fails, the
         * exception is only printed, and nothing opens.
         */
        fun start(fragmentClass: Class<out Fragment>) {
            try {
                val intent = createIntentForStart(fragmentClass)
                if (contextForOpen != null) {
                    (contextForOpen as Activity).startActivity(intent)
                } else {
                    fragmentForOpen!!.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        fun setStatusTransluent(translucent: Boolean): Builder {
            this.translucent = translucent
            return this
        }

        private fun createIntentForStart(fragmentClass: Class<out Fragment>): Intent {
            val intent = getIntent(contextForOpen, fragmentForOpen, params)
            // onCreate later passes this stored class name to Fragment.instantiate.
            intent.putExtra(FRAGMENT_NAME, fragmentClass.name)
            intent.putExtra(TRANSLUCENT, translucent)
            return intent
        }

        /**
         * When the Builder was made from a fragment, that fragment's current context builds the
         * intent. The params go under ARGS, with an empty Bundle when none were set.
         */
        private fun getIntent(context: Context?, fragment: Fragment?, params: Bundle?): Intent {
            var context = context
            if (context == null) {
                context = fragment!!.context
            }

            val intent = Intent(context, AloneFragmentActivity::class.java)
            intent.putExtra(ARGS, params ?: Bundle())
            return intent
        }
    }

    companion object {
        const val NOTIFICATION_ITEM = "NOTIFICATION_ITEM"
        private const val ARGS = "ARGS"
        private const val FRAGMENT_NAME = "fragment_name"
        private const val TRANSLUCENT = "translucent"
        private const val TAG = "AloneFragmentActivity"
        /**
         * Entry points for the Builder, for example
         * with(activity).parameters(bundle).start(TaskDetailFragment::class.java).
         */
        fun with(context: Context): Builder {
            return Builder(context)
        }

        fun with(fragment: Fragment): Builder {
            return Builder(fragment)
        }
    }

}
