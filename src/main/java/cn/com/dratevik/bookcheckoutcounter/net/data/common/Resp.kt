/*
 * Holds a response envelope and builds it from JSON, decoding Message against a type given when
 * the deserializer is constructed. Code, Method, Compressed and Encrypted are copied straight from
 * the JSON object. Message ends up as a string, as an object of msgType, or, through MessageArray,
 * as an array of msgType items. A null JSON input returns a Resp with its default field values.
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.common

import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

class Resp {
    var Code: String = ""
    var Method: Int  = 0
    var Compressed: Boolean = false
    var Encrypted: Boolean = false

    var Message: Any ?= null

    var MessageArray: Array<IResp> ?= null

    class MessageDeserializer(type: Type): JsonDeserializer<Resp> {

        /**
         * Target type for Message, fixed at construction; it is also the element type when Message
         * is an array.
         */
        var msgType: Type ? = null

        init {
            msgType = type
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Resp {
            val result = Resp()
            if (json != null) {
                val jsonObject = json.asJsonObject
                result.Code = jsonObject.get("Code").asString
                result.Method = jsonObject.get("Method").asInt
                result.Compressed = jsonObject.get("Compressed").asBoolean
                result.Encrypted = jsonObject.get("Encrypted").asBoolean
                val jsonMsgElem = jsonObject.get("Message")
                try {
                    // A string or other primitive Message is kept as text; an object Message
                    // throws here and moves on to parsing against msgType.
                    result.Message = jsonMsgElem.asString
                } catch (e: Exception) {
                    try {
                        if (msgType != null) {
                            // With msgType null nothing is parsed and no exception is raised, so
                            // Message stays null and MessageArray is never tried.
                            result.Message = YHApi.gson.fromJson<Any>(jsonMsgElem.toString(), msgType)
                        }
                    } catch (e: Exception) {
                        // An array Message holds items of msgType.
                        result.MessageArray = YHApi.gson.fromJson<Array<IResp>>(jsonMsgElem.toString(), TypeToken.getArray(msgType).type)
                    }

                }

            }

            return result
        }
    }

}
