/*
 * Runs the app's main screen: a five-page pager with custom tab views, wrapped in flows for
 * location permission, locating the first region, interstitial ads, launch content and a daily
 * update check. onCreate builds the pager from fragments the FragmentManager may already hold,
 * registers two broadcast receivers, and then either forwards the launch intent to EnterActivity
 * or shows launch content. onStart and onResume repeat their checks each time the screen returns.
 * Location results arrive through the LocationHelper.LocationCallback methods only while the
 * activity is resumed, because the listener is added in onResume and removed in onPause.
 */
package com.oh.app.main

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.provider.Settings
import android.text.TextUtils
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import androidx.core.os.TraceCompat
import androidx.fragment.app.Fragment

import androidx.fragment.app.FragmentPagerAdapter
import com.amap.api.location.AMapLocationClient
import com.quarivik.warmweather.core.AppContextHolder
import com.quarivik.warmweather.core.ActivityMainBinding
import com.quarivik.warmweather.core.AesUtils
import com.quarivik.warmweather.core.AnalyticsReporter
import com.quarivik.warmweather.core.ApkDownloadCallback
import com.quarivik.warmweather.core.ApkDownloadRunnable
import com.quarivik.warmweather.core.AqiFragment
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.ChannelInfo
import com.quarivik.warmweather.core.ContentListener
import com.quarivik.warmweather.core.ContentManager
import com.quarivik.warmweather.core.DrawFragment
import com.quarivik.warmweather.core.ForecastFragment
import com.quarivik.warmweather.core.HomeFragment
import com.quarivik.warmweather.core.HostActivityReceiverCallbacks
import com.quarivik.warmweather.core.InterstitialListener
import com.quarivik.warmweather.core.InterstitialLoadCallback
import com.quarivik.warmweather.core.LocationDialog
import com.quarivik.warmweather.core.LocationHelper
import com.quarivik.warmweather.core.MainPagerAdapter
import com.quarivik.warmweather.core.MainStartupTask
import com.quarivik.warmweather.core.NewsFeedManager
import com.quarivik.warmweather.core.ProfileFragment
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.RemotePushPermissionGuide
import com.quarivik.warmweather.core.RequestNotificationPermissionDialog
import com.quarivik.warmweather.core.StatusBarInfo
import com.quarivik.warmweather.core.TabItemView
import com.quarivik.warmweather.core.TabPageChangeListener
import com.quarivik.warmweather.core.UpdateDialogHelper
import com.quarivik.warmweather.core.UpdateManager
import com.quarivik.warmweather.core.ValidContentItem
import com.quarivik.warmweather.core.WeatherHomeController
import com.quarivik.warmweather.core.WeatherRepository
import com.quarivik.warmweather.core.WeightComparator
import com.oh.ad.core.OhAds
import com.oh.ad.core.base.OhInterstitialAd
import com.oh.ad.core.interstitialad.OhInterstitialAdLoader
import com.oh.ad.core.interstitialad.OhInterstitialAdManager
import com.oh.app.R
import com.oh.app.ads.AdAnalytics
import com.oh.app.enter.EnterActivity
import com.oh.app.modules.cityManager.CityManageActivity
import com.oh.app.repositories.region.Region

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlin.jvm.internal.Ref

class MainActivity : BaseActivity(), LocationHelper.LocationCallback {

    private lateinit var binding: ActivityMainBinding

    /**
     * Read from the launch intent in onCreate. When true, handleIntent does not send a start that
     * already came through EnterActivity back there.
     */
    private var isFromEnter = false

    // 是否由 EnterActivity 带插屏标记进入
    private var isEnterInterstitial = false

    /**
     * Set by handleIntent only on the jump-to-module path, including calls from onNewIntent. The
     * next onStart clears it and skips the update check that one time.
     */
    private var intentHandled = false

    /**
     * Starts true and is cleared the first time a days-15 tab change broadcast arrives.
     */
    private var needResumeWithDays15Tab = true

    /**
     * Created at most once by showHomeInterstitialAd. While it is non-null and no ad is set, later
     * calls start no second load.
     */
    private var interstitialAdLoader: OhInterstitialAdLoader? = null

    /**
     * Public and mutable. showHomeInterstitialAd shows it whenever it is non-null, and onDestroy
     * releases it.
     */
    var interstitialAd: OhInterstitialAd? = null

    /**
     * Holds the ad picked in onBackPressed so that onDestroy can release it.
     */
    private var backInterstitialAd: OhInterstitialAd? = null

    /**
     * Holds the tab receiver registered in onCreate so that onDestroy can unregister the same
     * instance.
     */
    private var tabReceiver: BroadcastReceiver? = null

    /**
     * Time of the last back press that showed the exit tip. At 0, any first press is outside the
     * exit window and shows the tip.
     */
    private var lastBackPressTimestamp = 0L

    /**
     * Assigned in onCreate, before any location callback can reach it, because the listener is
     * only added in onResume.
     */
    private lateinit var locationStateDialog: LocationDialog

    /**
     * True while the locating dialog, or the no-network or GPS-off state, is up.
     * showLocationDialog returns early while it is set, so a second locate request cannot stack
     * another dialog.
     */
    private var showingDialog = false

    /**
     * Bound to the main looper. It runs the delayed home interstitial and the posts from
     * enterFinishedReceiver.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that the window and the inflated views
        // pick it up.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)

        // Opens a trace section that endSection closes near the end of onCreate. Nothing in
        // between returns early, so the two stay paired.
        TraceCompat.beginSection("Opt_App_MainActivity_create")

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Zero clears every system UI visibility flag on the decor view.
        window.decorView.systemUiVisibility = 0

        StatusBarInfo.of(this).setup()
        HostActivityReceiverCallbacks(this)

        AMapLocationClient(this)
        locationStateDialog = LocationDialog(this)

        // 通过 intent 检查是否为 EnterActivity 来的
        isFromEnter = intent?.getBooleanExtra(EXTRA_KEY_IS_FROM_ENTER, false) ?: false

        isEnterInterstitial = intent?.getBooleanExtra(EXTRA_KEY_IS_ENTER_INSTERSTITIAL, false) ?: false

        AMapLocationClient(this)
        val fragmentManager = supportFragmentManager
        val viewPager = binding.viewPager
        val tabLayout = binding.tabLayout
        // Each page is looked up by the tag FragmentPagerAdapter gives its fragments,
        // "android:switcher:<pagerId>:<position>". After recreation the restored fragment is
        // reused instead of a duplicate being created. A new instance is made only when no
        // fragment with that tag exists.
        val fragments = SparseArray<Fragment>().apply {
            put(0, (fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:0") as HomeFragment?) ?: HomeFragment())
            put(1, (fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:1") as ForecastFragment?) ?: ForecastFragment())
            put(2, (fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:2") as AqiFragment?) ?: AqiFragment())
            put(3, (fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:3") as DrawFragment?) ?: DrawFragment())
            put(4, (fragmentManager.findFragmentByTag("android:switcher:${viewPager.id}:4") as ProfileFragment?) ?: ProfileFragment())
        }
        // With this behaviour only the page on screen reaches RESUMED, and the other pages stop at
        // STARTED.
        viewPager.adapter = MainPagerAdapter(fragments, fragmentManager, fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // A limit of 4 with five pages keeps every page attached, so the fragment lookups by tag
        // elsewhere in this class can find any page once it has been created.
        viewPager.offscreenPageLimit = 4
        viewPager.addOnPageChangeListener(TabPageChangeListener(tabLayout, fragments))
        tabLayout.setupWithViewPager(viewPager)

        // Only index 0 starts selected, which matches the pager's initial page. Any tab past index
        // 4 would get a TabItemView with no icon or title set.
        for (index in 0 until tabLayout.tabCount) {
            val tab = tabLayout.getTabAt(index) ?: continue

            val tabItemView = TabItemView(this)
            when (index) {
                0 -> {
                    tabItemView.setIconRes(R.drawable.svg_tab_weather)
                    tabItemView.setTitle(getString(R.string.main_tab_title_weather))
                    tabItemView.setLottieRes(R.raw.lottie_tab_weather)
                    tabItemView.setTabSelected(true)
                }
                1 -> {
                    tabItemView.setIconRes(R.drawable.svg_tab_days_15)
                    tabItemView.setLottieRes(R.raw.lottie_tab_days_15)
                    tabItemView.setTitle(getString(R.string.main_tab_title_forecast))
                    tabItemView.setTabSelected(false)
                }
                2 -> {
                    tabItemView.setIconRes(R.drawable.svg_tab_aqi)
                    tabItemView.setLottieRes(R.raw.lottie_tab_aqi)
                    tabItemView.setTitle(getString(R.string.main_tab_title_aqi))
                    tabItemView.setTabSelected(false)
                }
                3 -> {
                    tabItemView.setIconRes(R.drawable.svg_tab_draw)
                    tabItemView.setLottieRes(R.raw.lottie_tab_draw)
                    tabItemView.setTitle(getString(R.string.main_tab_title_draw))
                    tabItemView.setTabSelected(false)
                }
                4 -> {
                    tabItemView.setIconRes(R.drawable.svg_tab_profile)
                    tabItemView.setLottieRes(R.raw.lottie_tab_profile)
                    tabItemView.setTitle(getString(R.string.main_tab_title_profile))
                    tabItemView.setTabSelected(false)
                }
            }
            tab.customView = tabItemView
        }

        // This request uses code 0. onRequestPermissionsResult only reacts to
        // REQUEST_LOCATION_PERMISSION, so the storage result is not handled there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val readPermission = Manifest.permission.READ_EXTERNAL_STORAGE
            val hasPermissions = ContextCompat.checkSelfPermission(this, readPermission) == PackageManager.PERMISSION_GRANTED

            if (!hasPermissions) {
                requestPermissions(arrayOf(readPermission), 0)
            }
        }

        // start is true here, so a jump intent that did not come from EnterActivity is forwarded
        // there. onCreate still runs to the end afterwards.
        handleIntent(intent, true)

        OhAds.setActivity(this)

        WeatherHomeController(this)

        // 检查定位权限
        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid(), packageName) != PermissionChecker.PERMISSION_GRANTED) {
            showLocationPermissionDialog()
        }

        // The filter listens for four actions, but the receiver below acts only on the tab switch
        // and the days-15 change. The region and data actions reach it and do nothing.
        val filter = IntentFilter(ACTION_SWITCH_TAB).apply {
            addAction(ACTION_REGION_CHANGED)
            addAction(DAYS15_TAB_CHANGED_ACTION)
            addAction(ACTION_DATA_CHANGED)
        }
        registerReceiver(object : BroadcastReceiver() {

            // For ACTION_SWITCH_TAB, the receiver jumps without animation to EXTRA_TAB_INDEX,
            // which defaults to 0. On tab 1 it also hands "EXTRA_SUB_PAGE_INDEX" to the forecast
            // view model and refreshes it. Example: index 1 with sub page 2 opens the forecast
            // page with subPageIndex 2. If the forecast fragment has not been created yet, the
            // lookup returns null and only the page switch happens.
            override fun onReceive(context: Context?, intent: Intent?) {
                val action = intent?.action
                if (ACTION_SWITCH_TAB == action) {
                    val mainTabIndex = intent.getIntExtra(EXTRA_TAB_INDEX, 0)
                    binding.viewPager.setCurrentItem(mainTabIndex, false)
                    if (mainTabIndex == 1) {
                        val forecastTabIndex = intent.getIntExtra("EXTRA_SUB_PAGE_INDEX", 0)
                        (supportFragmentManager.findFragmentByTag("android:switcher:${binding.viewPager.id}:1") as ForecastFragment?)?.viewModel?.let {
                            it.subPageIndex = forecastTabIndex
                            it.refresh()
                        }
                    }
                } else if (intent?.action != ACTION_REGION_CHANGED &&
                    intent?.action != ACTION_DATA_CHANGED &&
                    intent?.action == DAYS15_TAB_CHANGED_ACTION
                ) {
                    // The branch condition reduces to the action being DAYS15_TAB_CHANGED_ACTION,
                    // and the only effect is clearing the flag.
                    if (needResumeWithDays15Tab) {
                        needResumeWithDays15Tab = false
                    }
                }
            }

        }.also { tabReceiver = it }, filter)

        // This first call passes true. onResume calls startLocation again with false on every
        // resume.
        LocationHelper.startLocation(true)
        // This registration is always made, so onDestroy unregisters the receiver unconditionally
        // and swallows any error.
        registerReceiver(enterFinishedReceiver, IntentFilter(EnterActivity.ACTION_ENTER_ACTIVITY_FINISHED))

        // The work is posted 100 ms later, so it runs after onCreate returns. The value
        // EXTRA_TO_TODAY selects forecast sub page 1. Any other value, null included, selects sub
        // page 2.
        if (intent.hasExtra(EXTRA_KEY_FROM_ALERT)) {
            val from = intent.getStringExtra(EXTRA_KEY_FROM_ALERT)
            binding.root.postDelayed({
                binding.viewPager.setCurrentItem(1, false)
                val subPageIndex = if (EXTRA_TO_TODAY == from) 1 else 2
                (supportFragmentManager.findFragmentByTag("android:switcher:${binding.viewPager.id}:1") as ForecastFragment?)?.viewModel?.let {
                    it.subPageIndex = subPageIndex
                    it.refresh()
                }
            }, 100)
        }

        // 从 EnterActivity 带插屏标记过来时，延迟显示插屏广告
        if (isEnterInterstitial) {
            // The 500 ms delay pushes the first show past the rest of onCreate.
            // enterFinishedReceiver may also call showHomeInterstitialAd, and the loader guard
            // there keeps the two calls from loading twice.
            handler.postDelayed({
                showHomeInterstitialAd()
            }, 500)
        }

        MainStartupTask.run()

        TraceCompat.endSection()

        // The guide is offered here only when a region already exists. With no region,
        // onLocationSuccess offers it after the first region's weather loads. The "showed" flag is
        // stored right after the dialog opens.
        if (RegionHolder.getRegionList().isNotEmpty() && !RemotePushPermissionGuide.isNotificationPermissionGranted(this) && RemotePushPermissionGuide.shouldShowPermissionGuide()) {
            RequestNotificationPermissionDialog(this).show()
            RemotePushPermissionGuide.storage.putBoolean(SHARED_PREFS_KEY_REMOTE_PUSH_PERMISSION_GUIDE_SHOWED, true)
        }
    }

    // 显示插屏广告，尚未加载时开始加载
    private fun showHomeInterstitialAd() {
        // There are three cases. With an ad set, it is shown. With no ad and no loader, one
        // "InterstitialHome" loader is created to load one ad through InterstitialLoadCallback.
        // With a loader but no ad yet, nothing happens.
        if (interstitialAd != null) {
            interstitialAd?.show(this)
        } else if (interstitialAdLoader == null) {
            interstitialAdLoader = OhInterstitialAdManager.createLoaderWithPlacement("InterstitialHome")
            interstitialAdLoader?.load(1, this, InterstitialLoadCallback(this))
        }
    }

    /**
     * The city manager starts with request code 1003 and slides in from the left. Every caller in
     * this class passes false for canGoBack.
     */
    private fun openCityManager(canGoBack: Boolean) {
        val intent = Intent(this, CityManageActivity::class.java).apply {
            putExtra("extra_can_go_back", canGoBack)
        }

        startActivityForResult(intent, REQUEST_CODE_SHOW_CITY_MANAGE)
        overridePendingTransition(R.anim.animation_slide_in_from_left, R.anim.animation_slide_out_to_right)
    }

    /**
     * An intent with no jump-to-module extra, or an empty one, takes the launcher path: it counts
     * the launch, may show one piece of content, and returns. On that path intentHandled stays
     * unset and EnterActivity is never started. Any other intent is logged by entry name, marked
     * handled, and then either forwarded to EnterActivity or stripped of its jump extras.
     */
    private fun handleIntent(intent: Intent?, start: Boolean) {

        intent?.let {
            if (TextUtils.isEmpty(intent.getStringExtra(EXTRA_KEY_JUMP_TO_MODULE))) {
                AnalyticsReporter.logEvent("main_page_viewed", "entryway", "launcher")

                // The count grows on every launcher-path call, onNewIntent included. The first
                // launch reaches 1 and never shows content.
                val launchAmount = ContentManager.preferences.getInt(PREF_KEY_APP_LAUNCH_AMOUNT, 0) + 1
                ContentManager.preferences.putInt(PREF_KEY_APP_LAUNCH_AMOUNT, launchAmount)
                if (launchAmount > 1) {
                    val lastShowContentTime = ContentManager.preferences.getLong(PREF_KEY_LAST_SHOW_CONTENT_TIME, 0L)
                    // 距上次展示超过 4 小时，且当天展示次数未达上限时才展示
                    val canShowContent: Boolean
                    // 4 * 60 * 60 * 1000 is 14,400,000 ms and fits in an Int. Example: shown at
                    // 10:00, now 13:00, that is 3 h, so nothing is shown. At 15:00 the same day
                    // with one show already counted, 1 < 2 allows another. A stored time of 0
                    // passes this gap and then resets the daily counter below.
                    if (System.currentTimeMillis() - lastShowContentTime > 4 * 60 * 60 * 1000) {
                        val currentCalendar = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() }
                        val lastShowContentCalendar = Calendar.getInstance().apply { timeInMillis = lastShowContentTime }

                        // "Same day" compares year, month and day of month in the default time
                        // zone. A new day resets the counter to 0 before the show is allowed.
                        if (currentCalendar[Calendar.YEAR] == lastShowContentCalendar[Calendar.YEAR] && currentCalendar[Calendar.MONTH] == lastShowContentCalendar[Calendar.MONTH] && currentCalendar[Calendar.DATE] == lastShowContentCalendar[Calendar.DATE]) {
                            canShowContent = ContentManager.preferences.getInt(PREF_KEY_SHOW_AMOUNT_IN_TODAY, 0) < MAX_SHOW_AMOUNT_IN_TODAY

                        } else {
                            ContentManager.preferences.putInt(PREF_KEY_SHOW_AMOUNT_IN_TODAY, 0)
                            canShowContent = true
                        }
                    } else {
                        canShowContent = false
                    }
                    if (canShowContent) {
                        // Only registered names that also have a weight stay in the list.
                        // WeightComparator orders them, and the first item whose isValid() returns
                        // true wins.
                        val weightMap = ContentManager.registry.contentWeightMap
                        val sortedNameList = ArrayList(ContentManager.registry.registeredContentMap.keys)

                        val iterator = sortedNameList.iterator()
                        while (iterator.hasNext()) {
                            val name = iterator.next()
                            if (!weightMap.containsKey(name)) {
                                iterator.remove()
                            }
                        }
                        sortedNameList.sortWith(WeightComparator(weightMap))

                        val nameIterator = sortedNameList.iterator()
                        var validContentItem: ValidContentItem? = null
                        while (nameIterator.hasNext()) {
                            val contentItem = ContentManager.registry.registeredContentMap[nameIterator.next()]
                            if (contentItem != null && contentItem.isValid()) {
                                validContentItem = contentItem
                                break
                            }
                        }

                        // The counter and the timestamp change only when an item is actually
                        // shown. When nothing is valid, the next launch tries again without the
                        // 4-hour wait.
                        validContentItem?.prepare()
                        if (validContentItem != null) {
                            validContentItem.show(this, ContentListener())
                            ContentManager.preferences.putInt(PREF_KEY_SHOW_AMOUNT_IN_TODAY, ContentManager.preferences.getInt(PREF_KEY_SHOW_AMOUNT_IN_TODAY, 0) + 1)
                            ContentManager.preferences.putLong(PREF_KEY_LAST_SHOW_CONTENT_TIME, System.currentTimeMillis())
                            AnalyticsReporter.logEvent("AppLaunch_${validContentItem.getEventName()}_Viewed", null)
                        }
                    }
                }
                // Returning here keeps intentHandled false, so the following onStart still runs
                // the update check.
                return
            }

            // "Toggle" switches to the toggle region, when one exists, and broadcasts
            // ACTION_REGION_CHANGED. "LocalPush" only logs. Any other entry name does nothing.
            if (!TextUtils.isEmpty(intent.getStringExtra(EXTRA_KEY_ENTRY_NAME))) {

                if ("Toggle" == intent.getStringExtra(EXTRA_KEY_ENTRY_NAME)) {
                    AnalyticsReporter.logEvent("main_page_viewed", "entryway", "toggle")
                    AnalyticsReporter.logEvent("toggle_clicked", null)

                    RegionHolder.getToggleRegion()?.let {
                        RegionHolder.setCurrentRegion(it)
                        sendBroadcast(Intent(ACTION_REGION_CHANGED))
                    }

                } else if ("LocalPush" == intent.getStringExtra(EXTRA_KEY_ENTRY_NAME)) {
                    AnalyticsReporter.logEvent("main_page_viewed", "entryway", "localpush")
                    AnalyticsReporter.logEvent("local_push_clicked", null)
                }
            }

            intentHandled = true
            // Only the first delivery in onCreate, on a start that did not come from
            // EnterActivity, hands the whole intent to EnterActivity as an extra. The return keeps
            // the jump extras on this intent.
            if (start && !isFromEnter) {
                val enterIntent = Intent(this, EnterActivity::class.java)
                enterIntent.putExtra(EnterActivity.EXTRA_KEY_MAIN_INTENT, intent)
                enterIntent.putExtra("EXTRA_KEY_FROM_NAME", "Main")
                enterIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(enterIntent)
                overridePendingTransition(0, 0)
                return
            }

            // Removing the jump extras marks the intent as consumed.
            intent.removeExtra(EXTRA_KEY_JUMP_TO_MODULE)
            intent.removeExtra("EXTRA_KEY_JUMP_FROM_NOTIFICATION")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // start is false, so a new intent is never forwarded to EnterActivity.
        handleIntent(intent, false)

    }

    /**
     * The post defers the ad to a later turn of the main loop, after onReceive has returned.
     */
    private val enterFinishedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            handler.post {
                showHomeInterstitialAd()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        interstitialAd?.release()
        backInterstitialAd?.release()
        tabReceiver?.let { unregisterReceiver(it) }
        try {
            unregisterReceiver(enterFinishedReceiver)
        } catch (e: Throwable) {
            // Do nothing
        }
        // Clears the items of the shared news feed cache when this screen is destroyed.
        NewsFeedManager.getFeedCache().items.clear()
    }

    override fun onResume() {
        super.onResume()

        val tag = MainActivity::class.java.simpleName
        // Uses the same key that onPause removes, so the listener is registered only between
        // resume and pause.
        LocationHelper.addListener(tag, this)

        // 预加载插屏广告
        OhInterstitialAdManager.preload("InterstitialAd", 1)
        // "InterstitialAd" is the first placement onBackPressed fetches, and "InterstitialHome" is
        // the one showHomeInterstitialAd loads.
        OhInterstitialAdManager.preload("InterstitialHome", 1)

        // These checks run only while no region exists. With permission granted, the location
        // checks start. Without permission on API 23+, and with no rationale to show, the city
        // manager opens instead. That no-rationale case also covers a permission that has never
        // been asked for. Below API 23 without permission, nothing happens here.
        if (RegionHolder.getRegionList().isEmpty()) {
            if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid(), packageName) == PermissionChecker.PERMISSION_GRANTED) {
                checkLocationState()

            } else {
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    openCityManager(false)
                }
            }
        }

        // Runs on every resume, whether or not regions exist.
        LocationHelper.startLocation(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An empty result, where the request was interrupted, is treated like a denial: both open
        // the city manager so the user can pick a city by hand.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.isEmpty()) {
                openCityManager(false)

            } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AnalyticsReporter.logEvent("location_permission_agreed", null)
                checkLocationState()

            } else {
                openCityManager(false)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        val tag = MainActivity::class.java.simpleName
        LocationHelper.removeListener(tag)
    }

    override fun onStart() {
        super.onStart()
        // Consumes the flag that handleIntent set, so a start that carried a jump intent skips the
        // update check once.
        if (this.intentHandled) {
            this.intentHandled = false
            return
        }

        // The dialog is skipped once the activity is finishing. The trailing Unit gives the lambda
        // the return type that ApkDownloadCallback takes.
        val onNeedShowUpdateAlertDialog = { apkDownloadUrl: String, apkFile: File?, versionCode: Int, versionName: String ->
            if (!isFinishing) {
                UpdateDialogHelper.showUpdateAlertDialog(this, apkDownloadUrl, apkFile, versionCode, versionName)
            }
            Unit
        }

        // A stored time of 0 means no pop time has been recorded yet.
        val lastPopTime = UpdateManager.prefs.getLong("PREF_KEY_NAME_UPDATE_DIALOG_POP_TIME", 0L)
        var isSameDay = false
        // A stored time of 0 means the update dialog has never popped. isSameDay then stays false
        // and the check runs.
        if (lastPopTime != 0L) {
            val calendar = Calendar.getInstance().apply { time = Date(lastPopTime) }
            val newCalendar = Calendar.getInstance().apply {
                time = Date(System.currentTimeMillis())
            }
            // Same day means matching DAY_OF_YEAR and YEAR. Example: a pop at 23:50 and a check at
            // 00:10 the next day differ in day of year, so the check runs.
            isSameDay = newCalendar[Calendar.DAY_OF_YEAR] == calendar[Calendar.DAY_OF_YEAR] && newCalendar[Calendar.YEAR] == calendar[Calendar.YEAR]
        }

        // The update check runs only on a connected network, and it runs on a new thread rather
        // than the main thread.
        if (!isSameDay) {
            val context = AppContextHolder.appContext
            // A SecurityException yields null, and a null manager means no network, so the check
            // is skipped.
            val connectivityManager = try {
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            } catch (ignore: SecurityException) {
                null
            }
            val networkInfo = connectivityManager?.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                val apkDownloadCallback = ApkDownloadCallback(onNeedShowUpdateAlertDialog)
                Thread(ApkDownloadRunnable(apkDownloadCallback)).start()
            }
        }
    }

    // 定位结果回调
    override fun onLocationSuccess(region: Region, poi: String) {
        // When regions already exist, the location region is replaced and refreshed only if one
        // was already set. A user with only manually added cities gets no location region from a
        // locate.
        if (RegionHolder.getRegionList().isNotEmpty()) {
            if (RegionHolder.getLocationRegion() == null) {
                return
            }
            RegionHolder.setLocationRegion(region)
            WeatherRepository.refresh(region.id)
            return
        }
        RegionHolder.setLocationRegion(region)

        // The loader is released in both callbacks, so each load frees it exactly once.
        val loader = WeatherRepository.Loader()
        loader.load(region.id, object : WeatherRepository.Callback {

            override fun onSuccess() {
                loader.release()
                // The region name falls back to an empty string when it is null.
                locationStateDialog.showState(1, poi = region.name ?: "")
                showingDialog = false // the success state closes itself, so a later locate must show the dialog again
                (supportFragmentManager.findFragmentByTag("android:switcher:${binding.viewPager.id}:0") as HomeFragment?)?.onResume()

                // The notification guide waits 1200 ms after the first region's weather loads. It
                // is shown only when permission is missing and the guide still applies.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (!RemotePushPermissionGuide.isNotificationPermissionGranted(this@MainActivity) && RemotePushPermissionGuide.shouldShowPermissionGuide()) {
                        RequestNotificationPermissionDialog(this@MainActivity).show()
                        RemotePushPermissionGuide.storage.putBoolean(SHARED_PREFS_KEY_REMOTE_PUSH_PERMISSION_GUIDE_SHOWED, true)
                    }
                }, 1200)
            }

            override fun onFailure() {
                loader.release()
                // Both failure paths use state 2, with retry and dismiss as the dialog's two
                // actions.
                locationStateDialog.showState(2, ::retry, ::dismissLocationStateDialog)
                Toast.makeText(this@MainActivity, "网络开小差了，请稍后再试", Toast.LENGTH_SHORT).show()
            }

        })
    }

    override fun onLocationFailed() {
        locationStateDialog.showState(2, ::retry, ::dismissLocationStateDialog)
    }

    override fun onBackPressed() {
        // A press 2000 ms or more after the last recorded one shows the tip and records the time.
        // Example: presses at t=10,000 and t=11,500 are 1,500 ms apart, which is under 2,000, so
        // the second press goes on to exit.
        if ((System.currentTimeMillis() - lastBackPressTimestamp < TIME_LIMIT_TO_EXIT_APP).not()) {
            Toast.makeText(this, R.string.main_back_tip, Toast.LENGTH_SHORT).show()
            lastBackPressTimestamp = System.currentTimeMillis()
            return
        }

        // When this lookup returns false, the app finishes without an ad.
        val needShowInterstitial = AesUtils.getBoolean(true,
            "Application", "Ads", "SpecialAd", ChannelInfo.getStoreChannel(), "MainQuit", "ShowAd"
        )
        if (needShowInterstitial.not()) {
            finish()
            return
        }

        // The ref holds the AdAnalytics for whichever placement is finally used, and
        // InterstitialListener receives it. A chance is logged for each placement tried, so a
        // fallback logs two.
        val adAnalyticsRef = Ref.ObjectRef<AdAnalytics>()
        adAnalyticsRef.element = AdAnalytics("InterstitialAd", "HomeBack").apply { logChance() }

        var ohInterstitialAds = OhInterstitialAdManager.fetch("InterstitialAd", 1)
        if (ohInterstitialAds == null || ohInterstitialAds.isEmpty()) {
            adAnalyticsRef.element = AdAnalytics("InterstitialManyInOne", "HomeBack").apply { logChance() }

            ohInterstitialAds = OhInterstitialAdManager.fetch("InterstitialManyInOne", 1)
        }

        if (ohInterstitialAds == null || ohInterstitialAds.isEmpty()) {
            finish()
            return
        }

        // Only the first fetched ad is used. Once it is shown, this method does not call finish
        // itself.
        backInterstitialAd = ohInterstitialAds.first()

        backInterstitialAd?.setInterstitialAdListener(InterstitialListener(this, adAnalyticsRef))
        backInterstitialAd?.show(this)
    }

    private fun dismissLocationStateDialog() {
        locationStateDialog.dismiss()
        showingDialog = false
    }

    /**
     * The checks run in order: permission, then network, then GPS, then locating. Each failing
     * step shows its own dialog or state, sets showingDialog where it applies, and stops there.
     */
    private fun checkLocationState() {
        if (PermissionChecker.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid(), packageName) != PermissionChecker.PERMISSION_GRANTED) {
            showLocationPermissionDialog()
            return
        }

        val connectivityManager = try {
            this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        } catch (ignore: SecurityException) {
            null
        }
        val networkInfo = connectivityManager?.activeNetworkInfo
        if (!(networkInfo != null && networkInfo.isConnected)) {
            locationStateDialog.show()
            locationStateDialog.showState(3, { LocationHelper.openWifiSettings(this) }, ::dismissLocationStateDialog)
            showingDialog = true
            return
        }

        if (LocationHelper.isGpsEnabled(this).not()) {
            locationStateDialog.show()
            locationStateDialog.showState(4, { LocationHelper.openLocationSettings(this) }, ::dismissLocationStateDialog)
            showingDialog = true
            return
        }

        showLocationDialog()
    }

    /**
     * The early return keeps a second call from restarting the dialog and the locate while one is
     * in progress.
     */
    private fun showLocationDialog() {
        if (showingDialog) {
            return
        }

        showingDialog = true
        locationStateDialog.showState(0)
        locationStateDialog.show()

        LocationHelper.startLocation(true)
    }

    /**
     * showingDialog is cleared before calling showLocationDialog. Without that, the guard there
     * would return at once and no new locate would start.
     */
    private fun retry() {
        locationStateDialog.dismiss()
        showingDialog = false
        showLocationDialog()
    }

    /**
     * The go button requests the permission directly below API 23, or when a rationale should be
     * shown. Otherwise it toasts and opens the location source settings, falling back to app
     * details when no activity handles that intent. The close button opens the city manager when
     * no region exists. The dialog is not cancelable, so only these two buttons close it.
     */
    private fun showLocationPermissionDialog() {
        val builder = AlertDialog.Builder(this)
        val dialogView = LayoutInflater.from(this).inflate(R.layout.need_location_permission_dialog, null)
        dialogView.findViewById<View>(R.id.go_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dismissDialog()
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ActivityCompat.requestPermissions(this@MainActivity, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), REQUEST_LOCATION_PERMISSION)
                    return
                }
                Toast.makeText(this@MainActivity, "请手动授予权限", Toast.LENGTH_LONG).show()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size > 0) {
                    startActivity(intent)
                } else {
                    openAppSettings()
                }
            }
        })
        dialogView.findViewById<View>(R.id.iv_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (RegionHolder.getRegionList().isEmpty()) {
                    openCityManager(false)
                }
                dismissDialog()
            }
        })
        builder.setView(dialogView)
        builder.setCancelable(false)
        val dialog = builder.create()
        // The transparent window background lets the inflated layout's own background show.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        showDialog(dialog)
    }

    /**
     * Any Throwable from starting the settings screen is ignored, so a missing settings activity
     * just does nothing.
     */
    private fun openAppSettings() {
        try {
            startActivity(Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
                addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            })
        } catch (ignore: Throwable) {
            // Do nothing
        }
    }

    /**
     * Request codes 1002 and 1003 are kept apart from the 0 used for storage. Back presses must
     * come within 2000 ms to exit, and launch content is capped at two shows per calendar day.
     */
    companion object {
        private const val EXTRA_KEY_IS_FROM_ENTER = "EXTRA_KEY_IS_FROM_ENTER"
        private const val EXTRA_KEY_IS_ENTER_INSTERSTITIAL = "EXTRA_KEY_IS_ENTER_INSTERSTITIAL"
        private const val EXTRA_KEY_FROM_ALERT = "EXTRA_KEY_FROM_ALERT"
        private const val EXTRA_TO_TODAY = "EXTRA_TO_TODAY"
        private const val EXTRA_KEY_JUMP_TO_MODULE = "EXTRA_KEY_JUMP_TO_MODULE"
        private const val EXTRA_KEY_ENTRY_NAME = "EXTRA_KEY_ENTRY_NAME"
        private const val EXTRA_TAB_INDEX = "EXTRA_TAB_INDEX"
        private const val ACTION_SWITCH_TAB = "ACTION_SWITCH_TAB"
        private const val ACTION_REGION_CHANGED = "app.weather.repository.ACTION_REGION_CHANGED"
        private const val ACTION_DATA_CHANGED = "weather.repository.ACTION_DATA_CHANGED"
        private const val DAYS15_TAB_CHANGED_ACTION = "action.days15.tab.changed"
        private const val PREF_KEY_APP_LAUNCH_AMOUNT = "PREF_KEY_APP_LAUNCH_AMOUNT"
        private const val PREF_KEY_LAST_SHOW_CONTENT_TIME = "PREF_KEY_LAST_SHOW_CONTENT_TIME"
        private const val PREF_KEY_SHOW_AMOUNT_IN_TODAY = "PREF_KEY_SHOW_AMOUNT_IN_TODAY"
        private const val MAX_SHOW_AMOUNT_IN_TODAY = 2
        private const val SHARED_PREFS_KEY_REMOTE_PUSH_PERMISSION_GUIDE_SHOWED = "REMOTE_PUSH_PERMISSION_GUIDE_SHOWED"
        private const val TIME_LIMIT_TO_EXIT_APP = 2000L
        private const val REQUEST_CODE_SHOW_CITY_MANAGE = 1003
        private const val REQUEST_LOCATION_PERMISSION = 1002
    }

}
