/*
 * Wraps an ArrayList as a java.util.Observable: add, removeAt and clear change the list, then mark
 * it changed and notify observers without an argument.
 */
package cn.com.dratevik.bookcheckoutcounter.util.Observable

import java.util.ArrayList
import java.util.Observable

class ObservableList<T>(list: ArrayList<T>) : Observable() {
    /**
     * When this is null, each mutator does nothing and sends no notification.
     */
    var list: ArrayList<T>? = list

    fun add(t: T) {
        list?.let {
            it.add(t)
            setChanged()
            notifyObservers()
        }
    }

    fun removeAt(i: Int) {
        list?.let {
            it.removeAt(i)
            setChanged()
            notifyObservers()
        }
    }

    fun clear() {
        list?.let {
            it.clear()
            setChanged()
            notifyObservers()
        }
    }


}
