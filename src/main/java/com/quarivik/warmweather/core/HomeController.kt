/*
 * Runs the home screen: a view pager with one weather page per saved region, a shared
 * pull-to-refresh header, and a top bar whose tint follows the current page's scroll. The
 * constructor wires the adapter and refresh listener to each other, registers two repository
 * broadcasts and loads the regions once. refreshRegions is the central path: it copies the region
 * list into the controller and the adapter, updates pages already built and picks the current
 * page. It then updates the background, top area and tint, in that order.
 */
package com.quarivik.warmweather.core

import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.oh.app.R
import com.oh.app.main.home.view.CustomSwipeRefreshLayout
import com.oh.app.repositories.region.Region

class HomeController(val activity:BaseActivity,val binding:FragmentHomeBinding):NewsPositionListener,IntResultCallback{
  /**
   * Snapshot from the last refreshRegions; getCurrentRegion indexes it by pager position.
   */
  var regions=ArrayList<Region>()
  lateinit var homePageAdapter:WeatherPagerAdapter
  /**
   * Starts at 0, so the first broadcast refreshes at once; the init call to refreshRegions does
   * not set it.
   */
  var lastRefreshTime=0L
  // A broadcast within a second of the last refresh is folded into one refresh at the end of that second (none is lost)
  val deferredRefresh=Runnable{lastRefreshTime=System.currentTimeMillis();refreshRegions()}
  /**
   * Say the last refresh ran at 10000 ms. A broadcast at 10300 posts the deferred run 700 ms
   * later, and one at 10600 replaces it with a 400 ms delay, so both end in one refresh at 11000.
   */
  val dataChangeReceiver=object:BroadcastReceiver(){override fun onReceive(context:Context?,intent:Intent?){val now=System.currentTimeMillis();if(now-lastRefreshTime<1000){binding.root.removeCallbacks(deferredRefresh);binding.root.postDelayed(deferredRefresh,1000-(now-lastRefreshTime));return};lastRefreshTime=System.currentTimeMillis();refreshRegions()}}
  // A failed refresh sends no data change: end the refresh on every page so pulling works again.
  val refreshFailedReceiver=object:BroadcastReceiver(){override fun onReceive(context:Context?,intent:Intent?){for((_,view)in homePageAdapter.viewMap)view.startRefresh()}}
  /**
   * homePageAdapter is assigned before the receivers are registered and before refreshRegions,
   * since both read it. The listener gets the adapter afterwards because the adapter is built from
   * it.
   */
  init{
    binding.topArea.setPadding(0,StatusBarInfo.statusBarHeight,0,0)
    binding.backHomeLayout.setPadding(0,StatusBarInfo.statusBarHeight,0,0)
    binding.titleLayout.setPadding(0,StatusBarInfo.statusBarHeight,0,0)
    val swipeListener=SwipeRefreshListener(activity,binding)
    homePageAdapter=WeatherPagerAdapter(activity,swipeListener,this,this)
    swipeListener.adapter=homePageAdapter
    binding.mainViewPager.adapter=homePageAdapter
    binding.mainViewPager.addOnPageChangeListener(CityPageChangeListener(this,swipeListener))
    binding.pageIndicator.setupWithViewPager(binding.mainViewPager)
    binding.ivShare.setOnClickListener(HomeClickListener(0,this))
    if(ShareConfig.shareHandler==null)
      binding.ivShare.visibility=View.GONE
    binding.backHomeLayout.setOnClickListener(HomeClickListener(1,this))
    binding.tvCurrentCity.setOnClickListener(HomeClickListener(2,this))
    binding.ivMenu.setOnClickListener(HomeClickListener(3,this))
    val filter=IntentFilter()
    filter.addAction("weather.repository.ACTION_DATA_CHANGED")
    filter.addAction("app.weather.repository.ACTION_REGION_CHANGED")
    activity.registerReceiver(dataChangeReceiver,filter)
    activity.registerReceiver(refreshFailedReceiver,IntentFilter("weather.repository.ACTION_RETRIEVE_DATA_FAILED"))
    refreshRegions()
  }
  /**
   * Returns null when the pager position is outside the snapshot, for example while the list is
   * empty.
   */
  fun getCurrentRegion():Region?{val i=binding.mainViewPager.currentItem;return if(i in 0 until regions.size)regions[i]else null}
  fun refreshRegions(){
    val updated=ArrayList(RegionHolder.getRegionList())
    regions=updated
    val adapter=homePageAdapter
    // Compared before the clear. The adapter is notified only when the page count changes;
    // otherwise built pages are updated in place, and pages absent from viewMap are skipped.
    val sizeChanged=adapter.regionList.size!=updated.size
    adapter.regionList.clear()
    adapter.regionList.addAll(updated)
    for(i in 0 until adapter.regionList.size){adapter.viewMap[i]?.updateRegion(adapter.regionList[i]);adapter.viewMap[i]?.refreshIfExpired()}
    if(sizeChanged)adapter.notifyDataSetChanged()
    // Selects the last region whose isCurrent() is true; the id match below can still move the
    // pager.
    for(i in regions.indices){if(regions[i].isCurrent())binding.mainViewPager.currentItem=i}
    val selectedRegion=RegionHolder.getCurrentRegion()
    // Matches by id against a fresh getRegionList() call; the last match wins and the
    // switch is not animated.
    if(selectedRegion!=null){binding.tvCurrentCity.text=selectedRegion.displayName;val list=RegionHolder.getRegionList();list.forEachIndexed{idx,region->if(region.id==selectedRegion.id)binding.mainViewPager.setCurrentItem(idx,false)}}
    updateWeatherBackground()
    updateTopAreaVisibility()
    updateTitleBarTint()
  }
  fun updateTopAreaVisibility(){
    val current=binding.mainViewPager.currentItem
    val newsOnTop=homePageAdapter.viewMap[current]?.binding?.recyclerView?.isNewsOnTop()==true
    if(newsOnTop){binding.topArea.visibility=View.INVISIBLE;binding.backHomeLayout.visibility=View.VISIBLE}
    else{binding.topArea.visibility=View.VISIBLE;binding.backHomeLayout.visibility=View.GONE}
  }
  fun updateTitleBarTint(){
    val current=binding.mainViewPager.currentItem
    val temperatureTop=homePageAdapter.viewMap[current]?.getTemperatureTop()?:-1
    // Returns without changing any colour until the page reports positive tops for both the
    // temperature and the days2 layouts.
    if(temperatureTop<=0)return
    val days2Top=homePageAdapter.viewMap[current]?.getDays2LayoutTop()?:-1
    if(days2Top<=0)return
    val transparent=ContextCompat.getColor(activity,R.color.black_00_transparent)
    val scrollY=homePageAdapter.viewMap[current]?.recyclerScrollY?:0
    if(scrollY<=0){binding.weatherBgView.setForegroundProgress(0f);binding.topArea.setBackgroundColor(transparent);binding.backHomeLayout.setBackgroundColor(transparent);return}
    if(scrollY>=days2Top){binding.weatherBgView.setForegroundProgress(1f);val dark=Color.argb(0x66,0,0,0);binding.topArea.setBackgroundColor(dark);binding.backHomeLayout.setBackgroundColor(dark);return}
    // Between the two tops the overlay alpha rises linearly to 0x66. With temperatureTop 200,
    // days2Top 600 and scrollY 400, progress is 400/600 and alpha is 200/400 × 0x66 = 51.
    binding.weatherBgView.setForegroundProgress(scrollY.toFloat()/days2Top)
    if(scrollY<=temperatureTop){binding.topArea.setBackgroundColor(transparent);binding.backHomeLayout.setBackgroundColor(transparent)}
    else{val alpha=((scrollY-temperatureTop).toFloat()/(days2Top-temperatureTop)*0x66).toInt();val c=Color.argb(alpha,0,0,0);binding.topArea.setBackgroundColor(c);binding.backHomeLayout.setBackgroundColor(c)}
  }
  /**
   * Keeps the previous background when the repository has no realtime weather type for the current
   * region.
   */
  fun updateWeatherBackground(){binding.run{getCurrentRegion()?.let{region->WeatherRepository.getWeatherData(region.id)?.realtime?.weatherType?.let{weatherBgView.showWeather(it)}}}}
  override fun onNewsPositionChanged(){binding.topArea.visibility=View.INVISIBLE;binding.backHomeLayout.visibility=View.VISIBLE}
  /**
   * The result value is ignored; any result just recomputes the tint.
   */
  override fun onResult(result:Int)=updateTitleBarTint()
  /**
   * Drives the header views in the fragment binding from the pages' pull and refresh events.
   */
  class SwipeRefreshListener(val context:Context,val binding:FragmentHomeBinding):CustomSwipeRefreshLayout.HeaderStateListener{
    var adapter:WeatherPagerAdapter?=null
    val rotateAnimator=ObjectAnimator.ofFloat(binding.ivStateProgress,View.ROTATION,0f,359f)
    override fun onRefreshStart(header:View){
      rotateAnimator.interpolator=LinearInterpolator();rotateAnimator.repeatCount=ObjectAnimator.INFINITE;rotateAnimator.duration=800;rotateAnimator.start()
      binding.tvState.text=context.resources.getString(R.string.refresh_state_progress)
      // On every built page it clears the drag flag, posts a ScrollRunnable after 500 ms and
      // disables further pulls. This step is skipped while adapter is null.
      adapter?.let{for((_,view)in it.viewMap){val layout=view.binding.swipeRefreshLayout;layout.isBeingDragged=false;layout.postDelayed(ScrollRunnable(layout),500);view.binding.swipeRefreshLayout.setRefreshEnable(false)}}
      // Only the current region is refreshed; with no current region, nothing is requested.
      RegionHolder.getCurrentRegion()?.let{WeatherRepository.refresh(it.id)}
    }
    override fun onPullProgress(header:View,headerHeight:Int,maxDragHeight:Int){
      // The icon makes two full turns per 500 px of header, so a 250 px header gives 360 degrees.
      binding.ivStateProgress.rotation=headerHeight.toFloat()/500*360*2
      if(maxDragHeight==0)binding.updateTipLayout.visibility=View.GONE
      else{binding.ivStateProgress.setImageResource(R.drawable.ic_refreshing);binding.updateTipLayout.visibility=View.VISIBLE;binding.tvState.text=context.resources.getString(R.string.refresh_state_pull)}
    }
    // The success flag does not change what is shown; the tip hides one second after completion.
    override fun onRefreshComplete(header:View,success:Boolean){
      rotateAnimator.end();binding.ivStateProgress.setImageResource(R.drawable.ic_refresh_complete);binding.tvState.text=context.resources.getString(R.string.refresh_state_complete)
      binding.tvState.postDelayed(object:Runnable{override fun run(){binding.updateTipLayout.visibility=View.GONE}},1000)
    }
  }
}
