package vn.cyretro.task.gso.customview

import vn.cyretro.task.gso.customview.viewpager.CustomViewpager

/**
 * ViewPager không vuốt được: CustomViewpager mặc định đã tắt vuốt
 * */
typealias NoneSwipeViewPager = CustomViewpager
