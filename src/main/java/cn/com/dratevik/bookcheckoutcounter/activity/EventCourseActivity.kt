/*
 * Shows two pages, events and courses, in a pager where swiping is turned off, switched from a tab
 * bar above it. initView builds one fragment per tab title, gives them to the inner adapter, and
 * links the two widgets both ways: a tab click sets the pager's page, and a page change sets the
 * tab highlight. The tab titles and the fragment list share positions, so index 0 is the event
 * page and index 1 is the course page in every callback.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity

import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.entity.TabEntity
import cn.com.dratevik.bookcheckoutcounter.fragment.EventFragment
import cn.com.dratevik.bookcheckoutcounter.view.NoScrollViewPager

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener

class EventCourseActivity : AppCompatActivity() {
    /**
     * Tab labels, read by index in the tab bar and in getPageTitle, so their order must match
     * mFragmentList.
     */
    private var tabTitle = arrayOf("活动", "课程")
    /**
     * Filled only in initView before the adapter is attached; getCount returns its size, so the
     * pager shows two pages.
     */
    private var mFragmentList: ArrayList<Fragment> = arrayListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_course)
        initView()
    }

    private fun initView() {
        findViewById<CommonTabLayout>(R.id.tab_event_course).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                findViewById<NoScrollViewPager>(R.id.pg_activity)?.currentItem = position
            }

            override fun onTabReselect(position: Int) {}

        })

        val tab = ArrayList<CustomTabEntity>()


        // The order here decides which page each tab opens: position 0 gets AT_EVENT and position
        // 1 gets AT_COURSE.
        mFragmentList.add(EventFragment.getInstance("AT_EVENT"))
        mFragmentList.add(EventFragment.getInstance("AT_COURSE"))
        // One tab entry per title, so the tab bar has as many tabs as the pager has pages.
        tabTitle.forEach { tab.add(TabEntity(it, 0, 0)) }
        findViewById<NoScrollViewPager>(R.id.pg_activity).setCanScroll(false)//没有滑动效果
        findViewById<NoScrollViewPager>(R.id.pg_activity).adapter = ActivityAdapter(supportFragmentManager)
        // Keeps the highlighted tab in step whenever the pager's page changes, including changes
        // made in code such as setting currentItem.
        findViewById<NoScrollViewPager>(R.id.pg_activity).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                findViewById<CommonTabLayout>(R.id.tab_event_course).currentTab = position
            }

            override fun onPageScrollStateChanged(state: Int) {}

        })
        findViewById<CommonTabLayout>(R.id.tab_event_course).setTabData(tab)
        // A tab click moves the pager to the same index, which is the only user-driven way to
        // change pages once swiping is off.
        findViewById<CommonTabLayout>(R.id.tab_event_course).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabReselect(position: Int) {
            }

            override fun onTabSelect(position: Int) {
                findViewById<NoScrollViewPager>(R.id.pg_activity).currentItem = position
            }
        })
        // Opens on the first page, the events tab.
        findViewById<NoScrollViewPager>(R.id.pg_activity).currentItem = 0

    }

    /**
     * Serves the prebuilt fragments from mFragmentList, so each position always returns the same
     * instance instead of creating a new one.
     */
    private inner class ActivityAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            // Only positions below getCount, 0 and 1 here, are valid, because tabTitle has exactly
            // two entries.
            return tabTitle[position]
        }

        override fun getItem(position: Int): Fragment? {
            return mFragmentList[position]
        }
    }
}
