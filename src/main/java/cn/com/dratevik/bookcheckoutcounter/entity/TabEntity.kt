/*
 * Adapts a title and two icon resource ids to the tab layout library's CustomTabEntity, so a tab
 * bar can show them.
 */
package cn.com.dratevik.bookcheckoutcounter.entity

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntity(var title: String, var selectedIcon: Int, var unSelectedIcon: Int) : CustomTabEntity {

    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
