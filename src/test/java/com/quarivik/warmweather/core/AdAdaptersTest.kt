/*
 * Tests the vendor ad adapters and ad wrappers for several ad SDKs: how ads are loaded, shown,
 * clicked, closed, released and reported. setUp creates a fresh activity, sets
 * DebugState.debuggable to false so adapter errors come back through onAdFailed, and clears
 * recorded events; tearDown resets debuggable to null. load drives an adapter synchronously by
 * idling the main looper after the request and returns whichever callback arrived. The view
 * helpers then show or tap the results while listeners append to a log that is compared in order,
 * and adEvents and appEvents flush AppStatistics before reading AnalyticsProvider.EVENTS.
 */
package com.quarivik.warmweather.core

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.mobads.sdk.api.XAdNativeResponse
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.oh.ad.core.OhAds
import com.oh.ad.core.base.OhAdError
import com.oh.ad.core.base.OhExpressAd
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.base.VendorConfig
import com.oh.ad.core.expressad.OhExpressAdView
import com.oh.ad.core.nativead.OhNativeAdView
import com.oh.app.R
import com.oh.app.modules.externalAlert.ExternalAlertBatteryActivity
import com.oh.framework.analytics.AnalyticsProvider
import com.qq.e.ads.banner2.UnifiedBannerView
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdAdaptersTest {
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        DebugState.debuggable = false // release behaviour: errors are reported, not thrown
        AnalyticsProvider.EVENTS.clear()
    }

    @After
    fun tearDown() {
        // Null leaves debuggable unset for later tests instead of forcing either mode.
        DebugState.debuggable = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Loads through [adapter] as the ad library does: the ads, or the error. */
    private fun load(adapter: AdAdapter, count: Int = 1): Any {
        // Holds whatever the last callback delivered; if neither callback fires before idle
        // returns, the !! below fails the test with a NullPointerException.
        var result: Any? = null
        adapter.load(count, activity, null, object : AdAdapter.Listener {
            override fun onAdLoaded(adapter: AdAdapter, ads: List<Any>) { result = ads }
            override fun onAdFailed(adapter: AdAdapter, code: Int, error: OhAdError) { result = error }
        })
        // Running queued main-thread work lets adapters that deliver asynchronously call back
        // before the result is read.
        idle()
        return result!!
    }

    /**
     * The cast throws ClassCastException when the load returned an error instead of ads.
     */
    private fun ads(adapter: AdAdapter, count: Int = 1) = load(adapter, count) as List<*>

    /** The ad library's events per vendor, sorted (the reporter delivers on several threads). */
    private fun adEvents(vendor: String): List<String> {
        AppStatistics.flush()
        // Events without a matching vendor param are dropped.
        return AnalyticsProvider.EVENTS.filter { it.params["vendor"] == vendor }.map { it.name }.sorted()
    }

    private fun appEvents(): List<String> {
        AppStatistics.flush()
        // Unlike adEvents, this keeps every event, with or without a vendor, in recorded order.
        return AnalyticsProvider.EVENTS.map { it.name }
    }

    /** An express ad view of the library on screen, logging what it reports. */
    private fun expressView(log: MutableList<String>) = OhExpressAdView(activity, "Test").also {
        it.setExpressAdViewListener(object : OhExpressAdView.ExpressAdViewListener {
            override fun onAdClicked(expressAdView: OhExpressAdView, expressAd: OhExpressAd) { log += "clicked" }
            override fun onAdFirstViewed(expressAdView: OhExpressAdView, expressAd: OhExpressAd) { log += "viewed" }
            override fun onAdSwitched(expressAdView: OhExpressAdView, expressAd: OhExpressAd) { log += "switched" }
        })
        // The view is attached to the activity so that it is laid out and can report a view once
        // the looper idles.
        activity.setContentView(it)
    }

    /**
     * Idling between show and click lets the view report its first view before the tap, giving the
     * viewed-then-clicked order the tests compare.
     */
    private fun showAndTap(view: OhExpressAdView, ad: OhExpressAd) {
        view.showAd(ad)
        idle()
        ad.getExpressAdView().performClick()
        idle()
    }

    private fun listen(ad: OhInterstitialAd, log: MutableList<String>) = ad.setInterstitialAdListener(object : OhInterstitialAd.OhInterstitialAdListener {
        override fun onAdClicked() { log += "clicked" }
        override fun onAdDisplayed() { log += "displayed" }
        override fun onAdClosed() { log += "closed" }
        // Failures are logged together with their error code.
        override fun onAdDisplayFailed(adError: OhAdError) { log += "failed ${adError.code}" }
    })

    /** Taps the full-screen ad on show, then closes it. */
    private fun tapAndClose() {
        idle()
        // Takes the ad to be the most recently shown dialog; the first child of its content root
        // receives the tap.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0).performClick()
        idle()
        dialog.dismiss()
        idle()
    }

    @Test
    fun pangleAdaptersWrapTheirAdsAndReportViewsAndClicks() {
        // Asks for 2 banners and expects both to be returned.
        val banner = ads(ToutiaoBannerAdapter(VendorConfig("tt_banner", mapOf("placementId" to "901", "adFormat" to "banner"))), 2)
        assertEquals(2, banner.size)
        val log = ArrayList<String>()
        showAndTap(expressView(log), banner[0] as ToutiaoExpressAd)
        assertEquals(listOf("viewed", "clicked"), log)

        // single() also asserts that the native adapter returned exactly one ad.
        val native = ads(ToutiaoNativeAdAdapter(VendorConfig("tt_native", mapOf("adId" to "902")))).single() as ToutiaoNativeAd
        val title = TextView(activity).apply { text = native.getTitle() }
        val adView = OhNativeAdView(activity).apply { adContentView = title }
        native.register(adView, listOf(title))
        activity.setContentView(adView)
        idle()
        title.performClick()
        idle()
        // The click after unregister is not reported, so the vendor records only one click and one
        // view event.
        native.unregister()
        title.performClick()
        idle()
        assertEquals(listOf("OhAd_Clicked", "OhAd_Viewed"), adEvents("tt_native"))

        val reward = ads(ToutiaoRewardAdapter(VendorConfig("tt_reward", mapOf("codeId" to "903")))).single() as ToutiaoRewardAd
        log.clear()
        listen(reward, log)
        reward.show(activity)
        tapAndClose()
        assertEquals(listOf("displayed", "clicked", "closed"), log)
    }

    @Test
    fun kuaishouAdaptersWrapTheirAdsAndReportViewsAndClicks() {
        // widthScale and backgroundColor come from the vendor config; the color ends up as the
        // express view's background.
        val config = VendorConfig("ks_feed", mapOf("ksBannerId" to "501", "widthScale" to 300, "backgroundColor" to "#112233"))
        val feeds = ads(KsFeedAdapter(config), 8)
        assertEquals(5, feeds.size) // at most 5 per request
        val feed = feeds[0] as KsFeedExpressAd
        val log = ArrayList<String>()
        showAndTap(expressView(log), feed)
        assertEquals(listOf("viewed", "clicked"), log)
        assertEquals(Color.parseColor("#112233"), (feed.getExpressAdView().background as ColorDrawable).color)

        val interstitial = ads(KsInterstitialAdapter(VendorConfig("ks_inter", mapOf("posId" to "601")))).single() as KsInterstitialAdWrapper
        log.clear()
        listen(interstitial, log)
        interstitial.show(activity)
        tapAndClose()
        assertEquals(listOf("displayed", "clicked", "closed"), log)
        assertEquals(listOf("OhAd_Clicked", "OhAd_Viewed"), adEvents("ks_inter"))
    }

    @Test
    fun gdtAndBaiduAdsWrapTheirSdkObjects() {
        // Wraps the given data in a GDT native ad and returns only its call-to-action text.
        fun cta(data: NativeUnifiedADData) = GdtNativeAd(VendorConfig("gdt"), data).getCallToAction()
        // Install and download states label app ads only.
        assertEquals(listOf("查看详情", "下载中 35%", "下载中", "立即打开", "立即下载"), listOf(cta(NativeUnifiedADData(appStatus = 4)),
            cta(NativeUnifiedADData(isAppAd = true, appStatus = 4, progress = 35)), cta(NativeUnifiedADData(isAppAd = true, appStatus = 4)),
            cta(NativeUnifiedADData(isAppAd = true, appStatus = 1)), cta(NativeUnifiedADData(isAppAd = true, appStatus = 3))))

        // With adPatternType 2, register puts a MediaView into the primary view, as the assertion
        // below checks.
        val data = NativeUnifiedADData(adPatternType = 2)
        val gdt = GdtNativeAd(VendorConfig("gdt"), data)
        val content = TextView(activity)
        val primary = FrameLayout(activity).apply { addView(View(activity)) }
        val adView = OhNativeAdView(activity).apply { adContentView = content; adPrimaryView = primary }
        gdt.register(adView, listOf(content))
        activity.setContentView(adView)
        idle()
        content.performClick()
        idle()
        // register wraps the content view in the SDK's NativeAdContainer.
        assertTrue(content.parent is NativeAdContainer)
        assertTrue(primary.childCount == 1 && primary.getChildAt(0) is MediaView) // video ads play in the primary view
        assertEquals(listOf("OhAd_Clicked", "OhAd_Viewed"), adEvents("gdt"))
        // release destroys the wrapped SDK data object.
        gdt.release()
        assertTrue(data.isDestroyed)

        val log = ArrayList<String>()
        val view = expressView(log)
        val bannerView = UnifiedBannerView(activity)
        // The GDT banner is shown first and is then replaced in the same view by the Baidu ad.
        view.showAd(GdtBannerExpressAd(VendorConfig("gdt_banner"), bannerView))
        // titleFontColor is a valid color and brandFontColor is not; the invalid value leaves the
        // brand text at TextView's default color, as the last assertion checks.
        val baidu = BaiduExpressAd(activity, VendorConfig("baidu", mapOf("titleFontColor" to "#FF0000", "brandFontColor" to "bad")), XAdNativeResponse("T", "B"))
        showAndTap(view, baidu)
        assertEquals(0, bannerView.childCount) // the replaced banner was destroyed
        assertEquals(listOf("viewed", "clicked"), log)
        // The first child of the Baidu view holds the title and brand texts, in that order.
        val texts = ((baidu.getExpressAdView() as ViewGroup).getChildAt(0) as ViewGroup)
        assertEquals(Color.RED, (texts.getChildAt(0) as TextView).currentTextColor)
        assertEquals(TextView(activity).currentTextColor, (texts.getChildAt(1) as TextView).currentTextColor)
    }

    @Test
    fun adapterErrorsAreReportedWithTheirCodes() {
        // Returns the error code; the cast fails if the adapter loaded ads instead.
        fun code(adapter: AdAdapter, count: Int = 1) = (load(adapter, count) as OhAdError).code
        // A non-numeric id and an empty id give the same code, 14002, while the id "0" gives
        // 12004.
        assertEquals(14002, code(KsFeedAdapter(VendorConfig("ks", mapOf("ksBannerId" to "abc")))))
        assertEquals(14002, code(KsInterstitialAdapter(VendorConfig("ks", mapOf("posId" to "")))))
        assertEquals(12004, code(KsFeedAdapter(VendorConfig("ks", mapOf("ksBannerId" to "0")))))
        assertEquals(12003, code(ToutiaoNativeAdAdapter(VendorConfig("tt"))))
        // Requesting 0 ads is itself reported as an error.
        assertEquals(13001, code(ToutiaoBannerAdapter(VendorConfig("tt", mapOf("placementId" to "1"))), 0))
        // Of the two Toutiao failures above, the events recorded under vendor tt come to exactly
        // one OhAd_3rdError.
        assertEquals(listOf("OhAd_3rdError"), adEvents("tt"))

        DebugState.debuggable = true // debuggable builds fail loudly instead
        // The same id that returned 14002 above now throws out of load.
        assertThrows(RuntimeException::class.java) { load(KsFeedAdapter(VendorConfig("ks", mapOf("ksBannerId" to "abc")))) }
    }

    @Test
    fun interstitialProxyServesAnAdToAnotherProcess() {
        OhAds.setActivity(activity)
        val hosted = ads(KsInterstitialAdapter(VendorConfig("ks_proxy", mapOf("posId" to "77")))).single() as OhInterstitialAd
        // Each side sees the other's binder as a remote one, so calls travel as parcels.
        fun remote(binder: IBinder): IBinder = object : IBinder by binder {
            // With no local interface, Stub.asInterface returns its Proxy class, and every call
            // goes through transact and onTransact.
            override fun queryLocalInterface(descriptor: String): IInterface? = null
        }
        // The proxy wraps the loaded ad, so show, release and isExpired reach the hosted
        // interstitial only through the binder.
        val service = InterstitialAdService.Stub.asInterface(remote(InterstitialAdProxy(hosted, Binder())))
        val log = ArrayList<String>()
        service.setAdListener(object : InterstitialAdCallback.Stub() {
            override fun onAdClicked() { log += "clicked" }
            override fun onAdDisplayed() { log += "displayed" }
            override fun onAdClosed() { log += "closed" }
            override fun onAdDisplayFailed(code: Int, message: String?) { log += "failed $code $message" }
            // The callback's own binder is wrapped too, so the host calls back through parcels as
            // well.
            override fun asBinder() = remote(this)
        })
        assertFalse(service.isExpired)
        service.show()
        tapAndClose()
        assertEquals(listOf("displayed", "clicked", "closed"), log)

        // After release, the hosted ad reports itself released, and a later show reaches the
        // callback as failure code 1 with the message "ad released".
        service.release()
        idle()
        assertTrue(hosted.isReleased)
        service.show()
        idle()
        assertEquals("failed 1 ad released", log.last())
    }

    @Test
    fun splashListenerReportsToItsHostAndDismissesOnce() {
        val log = ArrayList<String>()
        val host = SplashAdHost(VendorConfig("tt_splash"), object : SplashAdHost.Listener {
            override fun onSplashClicked(ad: SplashAdHost) { log += "clicked" }
            override fun onSplashShown(ad: SplashAdHost) { log += "shown" }
            override fun onSplashDismissed(ad: SplashAdHost) { log += "dismissed" }
        })
        // The SDK listener is driven directly, through an Item of a Holder of the host.
        val sdkListener: TTSplashAd.AdInteractionListener = SplashAdListener(host.Holder().Item())
        sdkListener.onAdShow(null, 1)
        sdkListener.onAdClicked(null, 1)
        // Skip and time-over both end the splash, yet the host logs dismissed only once.
        sdkListener.onAdSkip()
        sdkListener.onAdTimeOver()
        idle()
        assertEquals(listOf("shown", "clicked", "dismissed"), log)
    }

    @Test
    fun chargingAndDay40ListenersLogTheirAdViews() {
        val charging = Robolectric.buildActivity(ExternalAlertBatteryActivity::class.java).setup().get()
        idle()
        // Finds the first express ad view anywhere in the charging screen's view tree.
        val adView = charging.window.decorView.findViewOfType(OhExpressAdView::class.java)!!
        assertEquals(Color.WHITE, ((adView.parent as View).background as ColorDrawable).color)
        adView.currentAd!!.getExpressAdView().performClick()
        // Idling for a full refresh period lets the view switch ads, which produces the switched
        // event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(OhExpressAdView.REFRESH_MILLIS))
        assertTrue(appEvents().containsAll(listOf("ad_chargingalert_viewed", "chargingreport_ad_clicked", "inner_app_ad_clicked",
            "ad_chargingalert_switched", "inner_app_ad_viewed")))

        val item = ExpressAdItem(activity)
        // Inflated without attaching, so the item's view holder is created for a detached row in
        // the same way as for an adapter row.
        val row = LayoutInflater.from(activity).inflate(item.getLayoutId(), FrameLayout(activity), false)
        val list: Adapter<*> = Adapter(listOf<BaseItem>(item))
        item.createViewHolder(row, list)
        activity.setContentView(row)
        val offset = row.findViewById<View>(R.id.ad_bottom_offset)
        // The bottom offset starts hidden and becomes visible only after queued main-thread work
        // has run.
        assertEquals(View.GONE, offset.visibility)
        idle()
        assertEquals(View.VISIBLE, offset.visibility)
        row.findViewOfType(OhExpressAdView::class.java)!!.currentAd!!.getExpressAdView().performClick()
        assertTrue(appEvents().containsAll(listOf("ad_day40_viewed", "ad_day40_clicked")))
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null.
     */
    private fun <T : View> View.findViewOfType(type: Class<T>): T? = when {
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findViewOfType(type) }
        else -> null
    }

    @Test
    fun preloadConfigReadsAutoRefreshAndPreloadOptions() {
        fun fields(c: PreloadConfig) = listOf(c.enabled, c.autoRefreshEnabled, c.intervalSecond, c.inventory, c.preloadStrategy)
        val options = mapOf("autoRefresh" to mapOf("enable" to false, "intervalSecond" to 30), "preload" to mapOf("inventory" to 3, "strategy" to "app"))
        // Options given override the defaults: refresh off, interval 30, inventory 3, and the
        // strategy "app" maps to 3.
        assertEquals(listOf(true, false, 30, 3, 3), fields(object : PreloadConfig(options) {}))
        // An empty map keeps preloading enabled with the defaults: refresh on, 12 seconds,
        // inventory 1, strategy 1.
        assertEquals(listOf(true, true, 12, 1, 1), fields(object : PreloadConfig(emptyMap()) {}))
        // A null map disables preloading and gives strategy 0, while the other fields keep their
        // defaults.
        assertEquals(listOf(false, true, 12, 1, 0), fields(object : PreloadConfig(null) {}))
        // An unknown strategy name maps to 0.
        assertEquals(0, object : PreloadConfig(mapOf("preload" to mapOf("strategy" to "x"))) {}.preloadStrategy)
    }
}
