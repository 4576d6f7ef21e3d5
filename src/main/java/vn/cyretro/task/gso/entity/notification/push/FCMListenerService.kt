/*
 * Receives Firebase Cloud Messaging data messages and turns each into a system notification.
 * onMessageReceived copies the message's string fields into a PushDataEntity and hands it to
 * showPushNotification. That method converts it with convertNotify, alerts any open screen through
 * EventBus, builds the tap intent and text, and posts the notification. Each stage catches its own
 * exceptions and passes them to GovCommon.handleException, so a bad message can drop or weaken its
 * notification without crashing the service.
 */
package vn.cyretro.task.gso.entity.notification.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.text.HtmlCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import java.util.Calendar
import java.util.Random
import org.greenrobot.eventbus.EventBus
import vn.cyretro.task.R
import vn.cyretro.task.gso.GovApplication
import vn.cyretro.task.gso.base.activitites.AloneFragmentActivity
import vn.cyretro.task.gso.entity.notification.ExtraDataRaw
import vn.cyretro.task.gso.entity.notification.NotificationEntity
import vn.cyretro.task.gso.events.EventInCreateNotificationCount
import vn.cyretro.task.gso.ui.main.MainActivity
import vn.cyretro.task.gso.utils.DateTimeUtil
import vn.cyretro.task.gso.utils.GovCommon

class FCMListenerService : FirebaseMessagingService() {
    private val TAG = "FcmListener"
    private val CHANNEL_ID = "Channel_NewsFeed"
    private val NewsFeed = "NewsFeed Mobile"

    /**
     * These keys label the extras on the MainActivity intent, so whatever reads that intent must
     * use the same strings.
     */
    companion object {
        // push with data
        const val FROM_PUSH = "FROM_PUSH"
        const val PUSH_DATA = "PUSH_DATA_FROM_PUSH"
    }

    /**
     * Both notificationID and id come from the same string; the Int copy is null when the string
     * isn't numeric, e.g. "123" gives 123 but "abc" gives null while id keeps "abc". If something
     * throws partway, the outer catch still returns the entity with only the fields set so far.
     */
    private fun convertNotify(pushDataEntity: PushDataEntity): NotificationEntity {
        val notify = NotificationEntity()
        try {
            notify.notificationID = pushDataEntity.notificationID?.toIntOrNull()
            notify.id = pushDataEntity.notificationID
            notify.notificationText = pushDataEntity.alert
            notify.action = pushDataEntity.actionType
            val extraDataRaw: ExtraDataRaw?
            if (pushDataEntity.message?.isNotEmpty() == true) {
                // The message field holds extra JSON; a missing, empty or malformed value leaves
                // extraData null instead of failing the whole conversion.
                extraDataRaw = try {
                    val gson = GsonBuilder().enableComplexMapKeySerialization().create()
                    gson.fromJson(pushDataEntity.message, object : TypeToken<ExtraDataRaw>() {}.type)
                } catch (ex: Exception) {
                    null
                }
            } else {
                extraDataRaw = null
            }
            notify.extraData = extraDataRaw
            // createdDate is the device clock at receipt, not a time sent by the server.
            notify.createdDate = DateTimeUtil.convertDateToString(Calendar.getInstance().time, "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ")
            notify.taskID = pushDataEntity.taskID
            notify.notificationMongoID = pushDataEntity.notificationMongoID?.toIntOrNull()
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
        return notify
    }

    /**
     * If building the JSON extra fails, this falls back to a bare Intent with no target activity.
     */
    private fun getIntentWhenAppOnForceGround(notify: NotificationEntity): Intent {
        try {
            val intent = Intent(this, AloneFragmentActivity::class.java)
            intent.putExtra("NOTIFICATION_ITEM", GovCommon.convertObjectToJson(notify))
            return intent
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
        return Intent()
    }
    
    private fun showPushNotification(pushData: PushDataEntity) {
        try {
            val notify = convertNotify(pushData)
            // The app counts as in the foreground whenever GovApplication holds a current
            // activity, not by checking process state.
            val isOnForeground = GovApplication.mInstance.currentActivity != null

            //Update the notification count when the app is in the foreground
            if (isOnForeground) {
                EventBus.getDefault().post(EventInCreateNotificationCount(notify))
            }

            // A push without a taskID gets no PendingIntent, so tapping it only dismisses it
            // through auto-cancel.
            val pendingIntent: PendingIntent? = if (notify.taskID != null) {
                val intent = Intent(this, MainActivity::class.java)
                intent.putExtra(FROM_PUSH, true)
                intent.putExtra(PUSH_DATA, GovCommon.convertObjectToJson(notify))
                // Clearing the task makes MainActivity start fresh and read the push extras,
                // rather than resuming an old instance.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Android 12 and later require an explicit mutability flag. FLAG_UPDATE_CURRENT
                // keeps the request code's existing PendingIntent but swaps in the new extras.
                // Since the request code is notificationID or 0, every push with no numeric ID
                // shares code 0. Tapping an older notification then opens the latest push's data.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent.getActivity(this, notify.notificationID ?: 0, if (isOnForeground) getIntentWhenAppOnForceGround(notify) else intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                } else PendingIntent.getActivity(this, notify.notificationID ?: 0, if (isOnForeground) getIntentWhenAppOnForceGround(notify) else intent, PendingIntent.FLAG_UPDATE_CURRENT)
            }
            else null

            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val notifiManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            //create channel id
            val notifyBuilder: NotificationCompat.Builder
            // Re-creating a channel with an existing ID doesn't raise its importance, so changing
            // IMPORTANCE_HIGH here won't affect devices that already have the channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, NewsFeed, NotificationManager.IMPORTANCE_HIGH)
                notifiManager.createNotificationChannel(channel)
                notifyBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
            } else notifyBuilder = NotificationCompat.Builder(this)

            // The alert is decoded twice. The first pass turns escaped entities into tags, and the
            // second strips those tags. For example, "&lt;b&gt;Hi&lt;/b&gt;" becomes "<b>Hi</b>"
            // and then "Hi".
            val text = if (!notify.notificationText.isNullOrBlank()) {
                HtmlCompat.fromHtml(
                    HtmlCompat.fromHtml((notify.notificationText?: ""), HtmlCompat.FROM_HTML_MODE_LEGACY).toString(),
                    HtmlCompat.FROM_HTML_MODE_LEGACY
                ).toString()
            }
            else {
                // With no alert text, only the two schedule action types get generated text from
                // the sender, job title and manager names in extraData; any other type posts an
                // empty body.
                when (pushData.actionType) {
                    "TasGov_Update_Working_Schedule" -> {
                        HtmlCompat.fromHtml(
                            getString(R.string.update_working_schedule, notify.extraData?.senderName),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        ).toString()
                    }
                    "TasGov_Update_Working_Schedule_Edit" -> {
                        HtmlCompat.fromHtml(
                            getString(R.string.update_working_schedule_edit, notify.extraData?.senderName, notify.extraData?.jobTitleName, notify.extraData?.managerName),
                            HtmlCompat.FROM_HTML_MODE_LEGACY
                        ).toString()
                    }
                    else -> {
                        ""
                    }
                }
            }

            notifyBuilder.setSmallIcon(R.drawable.ic_logo_push)
            notifyBuilder.setColor(resources.getColor(R.color.textBlue))
            notifyBuilder.priority = NotificationCompat.PRIORITY_MAX
            notifyBuilder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            notifyBuilder.setContentTitle(resources.getString(R.string.app_name))
            notifyBuilder.setContentText(text)
            notifyBuilder.setAutoCancel(true)
            notifyBuilder.setSound(defaultSoundUri)
            notifyBuilder.setContentIntent(pendingIntent)
            val bigTextStyle = NotificationCompat.BigTextStyle().bigText(text)
            notifyBuilder.setStyle(bigTextStyle)
            // The notification ID is random from 0 to 999, so pushes usually show separately. Two
            // pushes can still draw the same number, and the later one then replaces the earlier.
            notifiManager.notify(Random().nextInt(1000), notifyBuilder.build())
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            // The whole data map is logged at error level on every message.
            Log.e(TAG, (remoteMessage.data?.toString() ?:""))
            if (remoteMessage.data != null) {
                // Keys are matched case-sensitively, so "NotificationID" and "TaskID" must arrive
                // with exactly this capitalisation or the fields stay null.
                val pushData = PushDataEntity().apply {
                    this.alert = remoteMessage.data["alert"]
                    this.badge = remoteMessage.data["badge"]
                    this.sound = remoteMessage.data["sound"]
                    this.notificationID = remoteMessage.data["NotificationID"]
                    this.notificationMongoID = remoteMessage.data["NotificationMongoID"]
                    this.message = remoteMessage.data["message"]
                    this.actionType = remoteMessage.data["actionType"]
                    this.taskID = remoteMessage.data["TaskID"]
                }
                showPushNotification(pushData)
            }
        } catch (ex: Exception) {
            GovCommon.handleException(ex)
        }
    }
}
