/*
 * Holds the Gson-mapped shapes for contract requests and responses. Contract carries trade data as
 * plain strings, while ContractResp holds a typed ContractTrade and a goods array. Request bodies
 * build on ContractTradeReqParam, whose defaults fill in the order source, trade type, postage
 * template and platform. CreateContractReqParam adds money fields to it, and ContractGoods
 * describes each item. ContractPriceReqParam stands apart as a flat set of constructor strings.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import cn.com.dratevik.bookcheckoutcounter.net.data.common.IResp
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Trade and TradeGoodsList are vals that start as empty strings, so Kotlin code cannot reassign
 * them. UsedContractList is the only writable one of the three.
 */
class Contract : IResp {

    val Trade: String = ""
    val TradeGoodsList: String = ""
    var UsedContractList: String = ""

    /**
     * Nested rather than inner, so it holds no link to a Contract instance. Both arrays start
     * empty rather than null.
     */
    class ContractResp : IResp {
        //合同信息
        var trade: ContractTrade? = null

        //商品信息
        var tradeGoodsList = emptyArray<Trade.Goods>()

        var UsedContractList = emptyArray<Any>()
    }

    /**
     * Open, so it can be subclassed. Numeric fields start at zero and booleans at false. Fields
     * typed Nothing? can only ever hold null in Kotlin. Fields typed Any? take whatever value they
     * are given with no fixed Kotlin type, so a reader must check the runtime type before using
     * one.
     */
    open class ContractTrade {
        var contractFee = 0.0
        var StationID: String = ""
        var ReductionAmount: Int = 0
        var sumPrice = 0.0
        var PayBonus = 0.0
        var CardList: Nothing? = null
        var SellerCategoryReduction: Any? = null
        var SellerName: Any? = null
        var TradeType: String = ""
        var BuyerName: String = ""
        var CancelType = 0
        var IsPrint = 0
        var ConfigID: Any? = null
        var ZipCode: Any? = null
        var TradeGoods: Any? = null
        var SellerAddress: Any? = null
        var CommissionRate = 0.0
        var TradeID: Nothing? = null
        var ProvinceID: String = ""
        var CityID: String = ""
        var DistrictID: String = ""
        var BuyerAddress: String = ""
        var BuyerPhone: Any? = null
        var UID: String = ""
        var PayTime: Date? = null
        var PayChannel: Any? = null
        var PlatformID: String = ""
        var ExpressNO: Any? = null
        var ExpressUrl: Any? = null
        var ExpressName: String = ""
        var BonusExchangeRate = 0.0
        var BonusExchangeCashPoints = 0.0
        var IsFirstTradeContract: Boolean = false
        var CancelTime: Date? = null
        var DetailCount = 0
        var ReductionFee = 0.0
        var LastReductionAmount: Int = 0
        var UserID: Any? = null
        var OptionalContractIDList: Nothing? = null
        var BonusExchangeCashPercent = 0.0
        var Status: Any? = null
        var RefundFee = 0.0
        var ContractBase = 0.0
        var FactMoney = 0.0
        var ReceiptID: Any? = null
        var CreateTime: Date? = null
        var ReCargoStatus = 0
        var Delay = 0.0
        var SerialNumber: Nothing? = null
        var DisableCard = false
        var AcceptUserName: Any? = null
        var AuditTime: Date? = null
        var DeliveryUserID: Any? = null
        var Payment = 0
        var UpdateTime: Date? = null
        var CancelRole = 0
        var ReCargoTime: Date? = null
        var totalMoney = 2.0
        var DelayTime: Date? = null
        var Freight = 0.0
        var LockEndTime: Date? = null
        var DelayStatus = false
        var AcceptUserID: Any? = null
        var AcceptTime: Date? = null
        var DeliveryUserName: Any? = null
        var Data: String = ""
        var AuditStatus = 0
        var DisableContract = false
        var LockTime: Date? = null
        var SaleUID: Any? = null
        var LockUserName: Any? = null
        var PostageTempletID: String = ""
        var SellerPhone: Any? = null
        var OuterID: Any? = null
        var CompleteTime: Date? = null
        var IsTradeGoodsPrice = false
        var CommissionMoney = 0
        var OriginalMoney = 0.0
        var ExchangeBonus = 0.0
        var ExchangeCash = 0.0
        var GiveBonus = 0.0
        var PostageTempletName: Any? = null
        var RefundTime: Date? = null
        var OptionalContractPrice = 0.0
        var RefundStatus = 0
        var CancelReason: Any? = null
        var LockStatus = 0
        var LockBeginTime: Date? = null
        var DeliveryTime: Date? = null
        var PayStatus = 0
        var TradeSource: String = ""
        var DeliveryFree = false
        var LockUserID: Any? = null
        var Remark: String = ""
    }
    /**
     * Open with a no-argument constructor so that CreateContractReqParam can extend it. Gson also
     * writes superclass fields, so a create request carries these fields along with its own.
     */
    open class ContractTradeReqParam(){
        var buyerName: Any? = null
        var buyerPhone: Any? = null
        var ContractID: Any? = null//合同ID
        /**
         * Any request that does not set the source, trade type, postage template or platform is
         * sent with these defaults.
         */
        var tradeSource: String = "TS_MOBILE_POS"//交易订单来源

        var tradeType: String = "Fixed"
        var provinceID: String = ""
        var cityID: String = ""
        var districtID: String = ""
        var buyerAddress: String = ""
        /**
         * The annotation fixes the JSON key as UID, whatever the Kotlin property is called.
         */
        @SerializedName("UID") var uid: String = ""
        var postageTempletID: String = "PTT_FREE"
        var platformID: String = "YOUR_PLATFORM_ID"

        var tradeGoods = emptyArray<ContractGoods>()
        var stationID: String = ""
        var remark: String = ""
    }
    /**
     * Money amounts here are strings that start empty. Freight and payBonus are Any? and stay null
     * unless set.
     */
    class CreateContractReqParam() : ContractTradeReqParam() {

        var totalMoney: String = ""
        var sumPrice: String = ""
        var userID: String = ""
        var shopCartType: String = ""
        var freight: Any? = null
        var contractFee: String = ""
        var payBonus: Any? = null
    }
    /**
     * Price and quantity are kept as strings that start at "0". Bonus is the only numeric field.
     */
    class ContractGoods{
        var price = "0"
        var goodsNumber: String = "0"
        var goodsID: String = ""
        var goodsName: String = ""
        var bonus: Int = 0
        var payMode: String = ""

    }
    /**
     * Every parameter defaults to an empty string, so a caller can pass just the values it has by
     * name and leave the rest blank.
     */
    class ContractPriceReqParam(var BuyerUID: String = "",
                                var GoodsIDs: String = "",
                                var PlatformID: String = "",
                                var StationID: String = "",
                                var UID: String = "",
                                var UserAccessToken: String = "")
}
