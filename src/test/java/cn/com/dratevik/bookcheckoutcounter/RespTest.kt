/*
 * Reads a Resp whose Message is a JSON array through Resp.MessageDeserializer built for Goods, and
 * checks that MessageArray holds Goods items in array order.
 */
package cn.com.dratevik.bookcheckoutcounter

import cn.com.dratevik.bookcheckoutcounter.net.data.Trade.Goods
import cn.com.dratevik.bookcheckoutcounter.net.data.common.Resp
import com.google.gson.GsonBuilder
import org.junit.Assert.assertEquals
import org.junit.Test

class RespTest {
    @Test
    fun anArrayMessageIsReadAsItemsOfTheAnswersType() {
        val json = """{"Code":"0","Method":0,"Compressed":false,"Encrypted":false,
            "Message":[{"GoodsID":"G015","GoodsTitle":"红楼梦"},{"GoodsID":"G013","GoodsTitle":"唐诗三百首"}]}"""
        // Registered for Resp itself, so Gson passes the top-level object through it; the Goods
        // class given picks each item's type.
        val resp = GsonBuilder().registerTypeAdapter(Resp::class.java, Resp.MessageDeserializer(Goods::class.java))
            .create().fromJson(json, Resp::class.java)
        assertEquals(listOf("红楼梦", "唐诗三百首"), resp.MessageArray!!.map { (it as Goods).goodsTitle })
    }
}
