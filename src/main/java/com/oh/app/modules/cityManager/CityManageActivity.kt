package com.oh.app.modules.cityManager

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.quarivik.warmweather.core.DismissLocationStateAction
import com.quarivik.warmweather.core.RegionHolder

/** Saved cities (current one marked): pick, remove, locate, add by search or by province. No back when `extra_can_go_back` is false. */
class CityManageActivity : CityLocatingActivity() {
    override val dismissAction: () -> Unit get() = DismissLocationStateAction(this)
    private var canGoBack = true
    private val adapter = CityAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_manage)
        canGoBack = intent.getBooleanExtra("extra_can_go_back", true)
        findViewById<View>(R.id.iv_back).apply { visibility = if (canGoBack) View.VISIBLE else View.INVISIBLE; setOnClickListener { finish() } }
        findViewById<View>(R.id.tv_locate).setOnClickListener { locate() }
        findViewById<View>(R.id.tv_add).setOnClickListener { startActivity(Intent(this, CityAddActivity::class.java)) }
        findViewById<View>(R.id.tv_choose).setOnClickListener { startActivity(Intent(this, CityChooseActivity::class.java)) }
        findViewById<RecyclerView>(R.id.rv_cities).apply { layoutManager = LinearLayoutManager(context); adapter = this@CityManageActivity.adapter }
    }

    override fun onResume() {
        super.onResume()
        adapter.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        if (canGoBack) super.onBackPressed()
    }

    inner class CityAdapter : RecyclerView.Adapter<CityRow>() {
        override fun getItemCount() = RegionHolder.getRegionList().size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CityRow(parent)
        override fun onBindViewHolder(holder: CityRow, position: Int) {
            val region = RegionHolder.getRegionList()[position]
            holder.bind(region.displayName, region, if (region.isCurrent()) "当前" else "")
            holder.itemView.setOnClickListener { RegionHolder.setCurrentRegion(region); backToMain() }
            holder.ivDelete.visibility = View.VISIBLE
            holder.ivDelete.setOnClickListener { RegionHolder.removeRegion(region); notifyDataSetChanged() }
        }
    }
}
