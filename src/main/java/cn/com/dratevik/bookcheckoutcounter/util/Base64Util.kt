/*
 * Encodes a bitmap as base64 text so an image can travel inside a string.
 */
package cn.com.dratevik.bookcheckoutcounter.util

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

class Base64Util {
    companion object {
        /**
         * The bitmap as JPEG, in base64 on one line.
         */
        fun bitmapToBase64(bitmap: Bitmap): String {
            val out = ByteArrayOutputStream()
            // JPEG carries no alpha, so any transparency in the bitmap is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }
    }
}
