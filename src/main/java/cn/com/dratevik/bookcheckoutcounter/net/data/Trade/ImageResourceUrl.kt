/*
 * Turns an image URL block into four string fields with a custom Gson deserializer. Each key may
 * arrive as a plain string or as an array of entries that carry a Url. deserialize starts from an
 * empty ImageResourceUrl and fills the fields in order through deserializeUrlObj. If one entry is
 * malformed, the exception is printed and every field not yet filled stays "".
 */
package cn.com.dratevik.bookcheckoutcounter.net.data.Trade

import com.google.gson.JsonArray
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

import java.lang.reflect.Type

class ImageResourceUrl {
    var MallQuery = ""
    var MallUrl = ""
    var LogoUrl = ""
    var ThumbUrl = ""

    class UrlWrap {
        var Type = ""
        var Sort = 1
        var Url = ""
    }

    class ImageUrlDeserializer : JsonDeserializer<ImageResourceUrl> {
        // Takes the first entry's "Url" from an array, a plain value as is, and "" for objects, empty arrays, null or a missing key
        fun deserializeUrlObj(urlObj: JsonObject, key: String): String {
            val value = urlObj.get(key)
            if(value is JsonArray) {
                if (value.size() > 0) {
                    // Only index 0 is read and Sort is ignored, so [{"Url":"a"},{"Url":"b"}] gives
                    // "a". An entry that isn't an object or lacks "Url" throws here.
                    return value.get(0).asJsonObject.get("Url").asString
                }
            } else if(value is JsonPrimitive) {
                return value.asString
            }

            return ""
        }

        override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): ImageResourceUrl {
            val result = ImageResourceUrl()
            json?.let {
                // Runs outside the try, so input that is not an object throws to the caller. A
                // null json skips this block and returns the empty result.
                val jsonObject = json.asJsonObject
                try {
                    result.MallQuery = deserializeUrlObj(jsonObject, "MallQuery")
                    result.MallUrl = deserializeUrlObj(jsonObject, "MallUrl")
                    result.LogoUrl = deserializeUrlObj(jsonObject, "LogoUrl")
                    result.ThumbUrl = deserializeUrlObj(jsonObject, "ThumbUrl")
                } catch (e : Exception) {
                    e.printStackTrace()
                }

            }
            return result
        }
    }
}
