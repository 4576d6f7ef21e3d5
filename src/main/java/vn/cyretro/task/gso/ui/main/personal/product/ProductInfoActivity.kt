package vn.cyretro.task.gso.ui.main.personal.product

import android.content.Intent
import android.net.Uri
import androidx.core.text.HtmlCompat
import io.reactivex.disposables.CompositeDisposable
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_product_info.*
import vn.cyretro.task.BuildConfig
import vn.cyretro.task.R
import vn.cyretro.task.gso.base.activitites.BaseActivity
import vn.cyretro.task.gso.utils.GovCommon

class ProductInfoActivity : BaseActivity<ProductInfoPresenter>() {

	private val layoutId = R.layout.activity_product_info

	override fun getLayoutId(): Int {
		return layoutId
	}

	override fun initView() {
		try {
			GovCommon.setFullStatusBarLight(this, heightStatusBar)
			tvCopyRight.text = HtmlCompat.fromHtml(
				String.format(
					getString(R.string.copyright),
					Calendar.getInstance().get(Calendar.YEAR).toString()
				), HtmlCompat.FROM_HTML_MODE_LEGACY
			)
			tvVersion.text = getString(R.string.version, BuildConfig.VERSION_NAME)
			ivBack.setOnClickListener { finish() }
			rlPolicy.setOnClickListener {
				startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor-site.example/chinh-sach-bao-mat")))
				// The tapped row is passed to disableView right after the browser intent is
				// started.
				GovCommon.disableView(it)
			}
		} catch (e: Exception) {
			GovCommon.handleException(e)
		}
	}

	override fun getPresenter(): ProductInfoPresenter {
		// Each call builds a new presenter with its own fresh CompositeDisposable.
		return ProductInfoPresenter(this, CompositeDisposable())
	}
}
