/*
 * A ViewPager whose height follows the page view handed to measureCurrentView. The page is
 * measured with unlimited height, and the pager is then fixed to that height. Until a view is
 * given, it measures like a normal ViewPager.
 */
package vn.cyretro.task.gso.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for Fragments that can be measured dynamically according to the
 * current displayed fragment's measure.
 *
 */
public class WrapContentViewPager extends ViewPager {
	private View mCurrentView;

	public WrapContentViewPager(Context context) {
		super(context);
	}

	public WrapContentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Should be called whenever the displayed page changes; requestLayout triggers onMeasure with
	 * the new view.
	 */
	public void measureCurrentView(View currentView) {
		mCurrentView = currentView;
		requestLayout();
	}

	public int measureFragment(View view) {
		if (view == null) {
			return 0;
		}
		// A spec of 0 is UNSPECIFIED with size 0, so both dimensions take their natural size.
		view.measure(0, 0);
		return view.getMeasuredHeight();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mCurrentView == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		mCurrentView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = mCurrentView.getMeasuredHeight();
		if (height <= 0) {
			height = 0;
		}
		// Measuring the page's height as UNSPECIFIED, then passing that height as EXACTLY, makes
		// the pager wrap the page.
		heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
