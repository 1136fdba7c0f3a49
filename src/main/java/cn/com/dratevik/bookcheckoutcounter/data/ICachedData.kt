/*
 * Contract for a holder of nullable cached data of type T, with a save method.
 */
package cn.com.dratevik.bookcheckoutcounter.data

interface ICachedData<T> {
    val cachedData:T?
    fun saveData()
}
