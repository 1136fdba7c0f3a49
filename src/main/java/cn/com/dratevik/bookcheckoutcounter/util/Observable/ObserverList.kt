/*
 * An Observer whose update callback ignores every notification it receives.
 */
package cn.com.dratevik.bookcheckoutcounter.util.Observable

import java.util.Observable
import java.util.Observer

 class ObserverList : Observer {
     override fun update(o: Observable?, arg: Any?) {
     }
 }
