package com.oh.app.modules.cpucooler

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.R
import com.quarivik.warmweather.core.Adapter
import com.quarivik.warmweather.core.AppInfoLoader
import com.quarivik.warmweather.core.AppListItem
import com.quarivik.warmweather.core.BaseItem
import com.quarivik.warmweather.core.CpuDetailCategoryItem
import com.quarivik.warmweather.core.CpuDetailSelection
import com.quarivik.warmweather.core.CpuScanAlphaListener
import com.quarivik.warmweather.core.RunningAppInfo

/** CPU cooler: a scan animation, then the running apps to close, all selected at first. */
class CpuScanActivity : AppCompatActivity() {
    lateinit var lottieView: LottieAnimationView
    lateinit var recyclerView: RecyclerView
    private val runningApps = LinkedHashMap<String, RunningAppInfo>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cpu_scan)
        lottieView = findViewById(R.id.lottie_view)
        recyclerView = findViewById(R.id.recycler_view)
        lottieView.setAnimation("lottie/cpuScan/data.json")
        lottieView.playAnimation()

        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (process in manager.runningAppProcesses.orEmpty()) {
            for (packageName in process.pkgList.orEmpty()) {
                if (packageName != this.packageName) runningApps.getOrPut(packageName) { RunningAppInfo(packageName) }
            }
        }
        AppInfoLoader.load(runningApps.keys)

        ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 500
            startDelay = 2000
            addUpdateListener(CpuScanAlphaListener(this@CpuScanActivity))
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) = showList()
            })
        }.start()
    }

    private fun showList() {
        lottieView.visibility = View.GONE
        val desc = findViewById<TextView>(R.id.desc_text_view)
        desc.alpha = 1f
        desc.text = "发现 ${runningApps.size} 个应用正在耗电发热"
        CpuDetailSelection.allItems.clear()
        CpuDetailSelection.selectedPackages.clear()
        runningApps.values.forEach {
            CpuDetailSelection.allItems.add(AppListItem(it.packageName, it))
            CpuDetailSelection.setSelected(it.packageName, true)
        }
        val items = ArrayList<BaseItem>()
        items.add(CpuDetailCategoryItem())
        items.addAll(CpuDetailSelection.allItems)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = Adapter(items)
        findViewById<Button>(R.id.cool_button).apply {
            visibility = View.VISIBLE
            setOnClickListener { cool() }
        }
    }

    private fun cool() {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val selected = CpuDetailSelection.selectedItems
        selected.forEach { manager.killBackgroundProcesses(it.packageName) }
        Toast.makeText(this, "已关闭 ${selected.size} 个应用", Toast.LENGTH_SHORT).show()
        finish()
    }
}
