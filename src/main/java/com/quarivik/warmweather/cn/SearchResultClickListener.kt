/*
 * Adds the tapped search result as a city once its weather loads. A blocking progress dialog is
 * shown and a new WeatherRepository.Loader loads by the result's id. On success the region is
 * added, made current, and MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP. On failure the
 * dialog closes and a toast is shown.
 */
package com.quarivik.warmweather.cn

import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.oh.app.main.MainActivity
import com.oh.app.modules.cityManager.CityAddActivity
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.WeatherRepository

/**
 * Click to add city.
 */
class SearchResultClickListener(
    val owner: CityAddActivity.SearchResultAdapter,
    val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val progressDialog = ProgressDialog.show(
            owner.activity, "", "正在加载城市"
        )
        val loader = WeatherRepository.Loader()
        loader.load(owner.activity.searchResult[position].id, object : WeatherRepository.Callback {

            override fun onSuccess() {
                loader.release()
                progressDialog.dismiss()
                // The region is added to the list before it is made current.
                RegionHolder.addRegion(owner.activity.searchResult[position])
                RegionHolder.setCurrentRegion(owner.activity.searchResult[position])
                owner.activity.startActivity(
                    Intent(
                        owner.activity,
                        MainActivity::class.java
                    ).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    }
                )
            }

            override fun onFailure() {
                progressDialog.dismiss()
                Toast.makeText(
                    owner.activity, "网络开小差了，请稍后再试",
                    Toast.LENGTH_SHORT
                ).show()
            }

        })
    }
}
