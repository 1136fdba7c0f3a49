/*
 * A ViewPager whose swipe paging can be switched off with setCanScroll. While it is off, touch
 * events are neither intercepted nor handled, and setCurrentItem jumps to the page without
 * animation.
 */
package cn.com.dratevik.bookcheckoutcounter.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

/**
 * 不能左右滑动的ViewPager
 */
class NoScrollViewPager : ViewPager {
    private var isCanScroll: Boolean = true

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {}

    fun setCanScroll(isCanScroll: Boolean) {
        this.isCanScroll = isCanScroll
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Short-circuiting keeps the base class from seeing the event at all while scrolling is
        // disabled.
        return isCanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isCanScroll && super.onTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, isCanScroll)
    }
}
