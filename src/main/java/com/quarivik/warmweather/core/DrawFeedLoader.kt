/*
 * Loads a KsAdSDK content page as soon as the loader is constructed and places its fragment into
 * containerId of the given activity.
 */
package com.quarivik.warmweather.core

import androidx.annotation.IdRes
import com.kwad.sdk.api.KsAdSDK
import com.kwad.sdk.api.KsContentPage
import com.kwad.sdk.api.KsScene

class DrawFeedLoader(
  val activity: BaseActivity,
  @IdRes val containerId: Int
) {

  var contentPage: KsContentPage? = null

  init {
    // A missing or non-numeric position ID yields null; then nothing is loaded and contentPage
    // stays null.
    val posId = AesUtils.getString("", "Application", "Modules", "DrawFeed", "KsPosId").toLongOrNull()
    if (posId != null) {
      contentPage = KsAdSDK.getLoadManager()
        .loadContentPage(
          KsScene.Builder(posId)
            .build()
        )
      // commitAllowingStateLoss lets the replace run even after the activity saved its state.
      contentPage?.fragment?.let {
        activity.supportFragmentManager
          .beginTransaction()
          .replace(containerId, it)
          .commitAllowingStateLoss()
      }
    }
  }
}
