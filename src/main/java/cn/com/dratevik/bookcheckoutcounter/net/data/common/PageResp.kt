/*
 * Base for paged responses: counts, current page, page count, return status and a page size that
 * defaults to 10.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.common

abstract class PageResp: IResp {
    var rtnCount = 0

    var rtnCurPage = 0

    var rtnPageCount = 0

    var RtnValue = 0

    var RtnMsg: Int = 1

    var PageSize: Int = 10

}
