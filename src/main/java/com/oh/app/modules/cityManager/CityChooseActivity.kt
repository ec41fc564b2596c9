package com.oh.app.modules.cityManager

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.repositories.region.Region
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.CityClickListener
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.RegionItem

/** Province → city tree over the shipped city list. */
class CityChooseActivity : BaseActivity() {
    private val provinces: List<RegionItem> by lazy {
        RegionHolder.cities.groupBy { it.fullName.split(",").let { p -> p[p.size - 2] } }
            .map { (province, regions) -> RegionItem(province, regions.map { RegionItem(it.copy()) }) }
    }
    private val chooser = Chooser()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_city_choose)
        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<RecyclerView>(R.id.rv_choose).apply { layoutManager = LinearLayoutManager(context); adapter = chooser }
        chooser.show(null)
    }

    override fun onBackPressed() {
        if (chooser.province != null) chooser.show(null) else super.onBackPressed()
    }

    inner class Chooser : RecyclerView.Adapter<CityRow>() {
        val activity get() = this@CityChooseActivity
        var province: RegionItem? = null
        private var items: List<RegionItem> = emptyList()

        fun show(province: RegionItem?) {
            this.province = province
            items = province?.children ?: provinces
            findViewById<TextView>(R.id.tv_title).text = province?.value as String? ?: "选择省份"
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CityRow(parent)
        override fun onBindViewHolder(holder: CityRow, position: Int) {
            val item = items[position]
            val region = item.value as? Region
            holder.bind(region?.name ?: item.value.toString(), region)
            holder.itemView.setOnClickListener(if (region != null) CityClickListener(this, item) else View.OnClickListener { show(item) })
        }
    }
}
