/*
 * Registers an empty Glide module so Glide's annotation processor generates its app-level API.
 */
package cn.com.dratevik.bookcheckoutcounter

import com.bumptech.glide.annotation.GlideModule

@GlideModule
class AppGlideModule : com.bumptech.glide.module.AppGlideModule() {

}
