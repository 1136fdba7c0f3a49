/*
 * Declares one parameterless init method that each implementing area must provide.
 */
package cn.com.dratevik.bookcheckoutcounter.view

/**
 * 抽象控制不同区域的接口
 */
interface IInputArea {
    fun init()
}
