/*
 * Marker interface with no members; Resp.MessageArray is declared as an array of it.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.common

interface IResp {
}
