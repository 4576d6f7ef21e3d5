/*
 * Dialog hosting a WebView that shows fixed inline HTML. Its width is the screen width less the
 * dimen_50 resource.
 */
package vn.cyretro.task.gso.customview.dialog

import android.view.View
import android.webkit.WebView
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.fragment.BaseDialogFragment
import vn.cyretro.task.gso.entity.task.ISMACResponse
import vn.cyretro.task.gso.utils.GovCommon

class ISMACDialog(param: ISMACResponse?) : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.dialog_ismac
    }

    override fun getLayoutWidth(): Int {
        return GovCommon.getScreenWidth(mActivity) - resources.getDimensionPixelOffset(R.dimen.dimen_50)
    }

    override fun initView(view: View) {


        // JavaScript is switched on before loading content, and the HTML is passed as data with a
        // UTF-8 charset rather than loaded from a URL.
        requireView().findViewById<WebView>(R.id.webView).settings.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView).loadData("<b>Pham minh khoa</b> 1234", "text/html;charset=utf-8","UTF-8")


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
