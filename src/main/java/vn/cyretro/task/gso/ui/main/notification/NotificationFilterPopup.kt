package vn.cyretro.task.gso.ui.main.notification

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.view.BasePopupWindow
import vn.cyretro.task.gso.utils.GovCommon

class NotificationFilterPopup(context: Context, private var consumer: (type: Int) -> Unit) : BasePopupWindow(context) {
    var currentOption = ALL_NOTIFY
    override fun getLayout(): Int {
        return R.layout.popup_notification_filter
    }

    private lateinit var tvAll: TextView
    private lateinit var tvNotRead: TextView
    private lateinit var tvMarkAsReadAll: TextView

    override fun initView(rootView: View) {
    }

    override fun onCreate() {
    }

    private fun initEvents() {
        tvAll.setOnClickListener {
            if (currentOption != ALL_NOTIFY) {
                consumer.invoke(ALL_NOTIFY)
            }
            dismiss()
        }

        tvNotRead.setOnClickListener {
            if (currentOption != NOT_READ) {
                consumer.invoke(NOT_READ)
            }
            dismiss()
        }

        tvMarkAsReadAll.setOnClickListener {
            consumer.invoke(MARK_AS_READ)
            dismiss()
        }
    }

    override fun onViewCreated(rootView: View) {
        try {
            tvAll = rootView.findViewById(R.id.tvAll)
            tvNotRead = rootView.findViewById(R.id.tvNotRead)
            tvMarkAsReadAll = rootView.findViewById(R.id.tvMarkAsReadAll)

            initEvents()
        } catch (e: Exception) {
            GovCommon.handleException(e)
        }
    }

    fun setCurrentTypeSelect(type: Int) {
        currentOption = type
        if (type == ALL_NOTIFY) {
            tvAll.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
        } else if (type == NOT_READ) {
            tvNotRead.setTextColor(ContextCompat.getColor(context, R.color.textBlue))
        }
    }

    companion object {
        const val ALL_NOTIFY = 0
        const val NOT_READ = 2
        const val MARK_AS_READ = 3
    }
}
