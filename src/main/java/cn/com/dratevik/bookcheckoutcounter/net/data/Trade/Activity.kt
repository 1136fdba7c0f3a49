/*
 * Holds one activity record and ActivityResp, a PageResp subclass whose resultList carries the
 * activities and starts as an empty array rather than null.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.PageResp

class Activity{
    class ActivityResp:PageResp(){
        var resultList = arrayOf<Activity>()
    }

    var ActivityID = ""
    var ActivityType = ""
    var activityName = ""
    var activitySubName = ""
    var activityLogo = ""
    var ActivityImages = ""
    var price = 0.0
    var BonusPrice = 0.0
    var BonusExtra = 0.0
    var StepPrice = ""
    var CancelTime = 0
    var AttendLimit = 0
    var UserAttendLimit = 0
    var GiveTicketLimit = 0
    var AttendCloseTime =""
    var startTime =""
    var EndTime =""
    var Introduction =""
    /**
     * Unlike the other fields this one is nullable, so an absent value stays null and can be told
     * apart from an explicit false.
     */
    var DisableCard : Boolean? = null
    var address =""
    var StationID =""
    var PlatformID =""
}
