/*
 * Handles a tap on a city: it shows a progress dialog and loads that region's weather. Only on
 * success does it add the region, make it current and bring MainActivity back with the listed
 * flags. Both outcomes first release the loader and dismiss the dialog; a failure leaves the
 * region list unchanged and shows a toast.
 */
package com.quarivik.warmweather.core

import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.oh.app.main.MainActivity
import com.oh.app.modules.cityManager.CityChooseActivity
import com.oh.app.repositories.region.Region

class CityClickListener(val chooser:CityChooseActivity.Chooser,val regionItem:RegionItem):View.OnClickListener{
  override fun onClick(v:View?){
    val progress=ProgressDialog.show(chooser.activity,"","正在加载城市")
    val loader=WeatherRepository.Loader()
    // regionItem.value must be a Region, or the cast throws before any loading starts.
    loader.load((regionItem.value as Region).id,object:WeatherRepository.Callback{
      override fun onSuccess(){
        loader.release();progress.dismiss();RegionHolder.addRegion(regionItem.value as Region);RegionHolder.setCurrentRegion(regionItem.value as Region)
        chooser.activity.startActivity(Intent(chooser.activity,MainActivity::class.java).apply{addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)})
      }
      override fun onFailure(){loader.release();progress.dismiss();Toast.makeText(chooser.activity,"网络开小差了，请稍后再试",Toast.LENGTH_SHORT).show()}
    })
  }
}
