/*
 * Handles a tap on a region in the add-city list: it shows a progress dialog, asks a
 * WeatherRepository.Loader to load that region's id, and waits for its callback. On success the
 * region is added to RegionHolder, the list is refreshed, the region becomes current and the main
 * screen is brought forward. On failure the dialog is dismissed and a short toast is shown.
 */
package com.quarivik.warmweather.core

import android.app.ProgressDialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import com.oh.app.main.MainActivity
import com.oh.app.modules.cityManager.CityAddActivity
import com.oh.app.repositories.region.Region

class CityAddClickListener(
        val adapter: CityAddActivity.CityListAdapter,
        val region: Region
) : View.OnClickListener {

    override fun onClick(view: View) {
        val progress = ProgressDialog.show(adapter.activity, "", "正在加载城市")
        val loader = WeatherRepository.Loader()
        loader.load(region.id, object : WeatherRepository.Callback {
            override fun onSuccess() {
                // The loader is released first on both outcomes.
                loader.release()
                RegionHolder.addRegion(region)
                adapter.notifyDataSetChanged()
                try {
                    progress.dismiss()
                    RegionHolder.setCurrentRegion(region)
                    val activity = adapter.activity
                    // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the stack and
                    // finishes the screens above it instead of adding a new copy.
                    activity.startActivity(Intent(adapter.activity, MainActivity::class.java).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    })
                } catch (e: Exception) {
                    // Failures while leaving the page are ignored.
                }
            }

            override fun onFailure() {
                loader.release()
                progress.dismiss()
                Toast.makeText(adapter.activity, "网络开小差了，请稍后再试", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
