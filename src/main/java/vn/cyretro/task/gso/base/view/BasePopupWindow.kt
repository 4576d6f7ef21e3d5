package vn.cyretro.task.gso.base.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.annotation.LayoutRes

/**
 * Base cho các popup window: tạo view từ layout ngay khi khởi tạo
 * */
abstract class BasePopupWindow(val context: Context) : PopupWindow(context) {

    init {
        onCreate()
        val rootView = LayoutInflater.from(context).inflate(getLayout(), null)
        contentView = rootView
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        // nhấn ra ngoài thì đóng popup
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        onViewCreated(rootView)
        initView(rootView)
    }

    /**
     * layout của popup
     * */
    @LayoutRes
    abstract fun getLayout(): Int

    /**
     * chạy trước khi tạo view
     * */
    abstract fun onCreate()

    /**
     * view đã được tạo
     * */
    abstract fun onViewCreated(rootView: View)

    /**
     * khởi tạo view
     * */
    abstract fun initView(rootView: View)
}
