/*
 * Wraps a HashMap as a java.util.Observable: put, remove and clear change the map, then mark it
 * changed and notify observers without an argument.
 */
package cn.com.dratevik.bookcheckoutcounter.util.Observable

import java.util.HashMap
import java.util.Observable

class ObservableMap<K, V>(map: HashMap<K, V>) : Observable() {

    var map: HashMap<K, V>? = map

    fun put(k: K, v: V) {
        map?.let {
            it.put(k, v)
            setChanged()
            notifyObservers()
        }
    }

    fun remove(k: K) {
        map?.let {
            // Observers are notified even when k was absent, because the result of remove is not
            // checked.
            it.remove(k)
            setChanged()
            notifyObservers()
        }
    }

    fun clear() {
        map?.let {
            it.clear()
            setChanged()
            notifyObservers()
        }
    }
}
