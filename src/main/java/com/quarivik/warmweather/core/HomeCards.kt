/*
 * Defines the rows of the home and page lists. Each row reports a layout id and an item type,
 * creates its own holder and fills that holder in bindViewHolder. Each row compares equal only to
 * itself, so two rows with the same data are still distinct. The two AQI rows share slotAqi, which
 * uses the data a page set on the row or else the current region's realtime AQI, and fillAqiCells,
 * which builds the pollutant columns. Rows with nothing to show collapse through showRow instead
 * of leaving a gap.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.home.view.Days15ForecastLayout
import eu.davidea.flexibleadapter.FlexibleAdapter

/** Shows or collapses a list row completely: a GONE row still keeps its size and margins in a RecyclerView. */
internal fun View.showRow(show: Boolean, marginDp: Int = 16) {
    visibility = if (show) View.VISIBLE else View.GONE
    // When the row is not a direct RecyclerView child, only its visibility changes.
    val lp = layoutParams as? RecyclerView.LayoutParams ?: return
    // Converts dp to pixels: 16 dp at density 2.0 gives 32 px.
    val margin = if (show) (marginDp * resources.displayMetrics.density).toInt() else 0
    // A hidden row gets zero height and, below, zero margins, so it takes no space at all.
    lp.height = if (show) RecyclerView.LayoutParams.WRAP_CONTENT else 0
    lp.setMargins(margin, margin, margin, margin)
    // The params are assigned back so the change triggers a new layout.
    layoutParams = lp
}

/** 15-day forecast rows. */
class Days15ForecastItem : BaseItem(), AdapterItem {
    /**
     * Filled by the caller. Each bind passes the current list contents to the layout.
     */
    val forecasts = ArrayList<Day15Item>()

    override fun getLayoutId() = R.layout.layout_home_days15_item
    override fun getItemType() = 3
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)
    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) =
        (holder as Holder).layout.setData(forecasts)

    /**
     * Equality is by identity, so this row never equals another instance, even one holding the
     * same forecasts.
     */
    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val layout: Days15ForecastLayout = view.findViewById(R.id.days15_layout)
    }
}

/** Bottom spacer of a page list. */
class EmptyItem(val context: Context) : BaseItem(), AdapterItem {
    override fun getLayoutId() = R.layout.layout_home_empty_item
    override fun getItemType() = 10
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)
    /**
     * The spacer has no data, so binding does nothing.
     */
    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {}
    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false)
}

/** Grid of life indexes (filled by the AQI page; the home page leaves it empty, so it hides). */
class LifeIndexItem(val context: Context) : BaseItem(), AdapterItem {
    val items: MutableList<LifeIndexViewItem> = ArrayList()

    override fun getLayoutId() = R.layout.layout_home_life_index_item
    override fun getItemType() = 2
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as Holder
        // Collapses when the page supplied no indexes.
        holder.itemView.showRow(items.isNotEmpty())
        // The grid receives a fresh list on each bind.
        holder.gridAdapter.updateItems(ArrayList<BaseItem>(items))
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val gridAdapter = Adapter<BaseItem>(ArrayList())

        init {
            view.findViewById<RecyclerView>(R.id.life_index_grid).apply {
                // Four indexes per row.
                layoutManager = GridLayoutManager(view.context, 4)
                this.adapter = gridAdapter
            }
        }
    }
}

/** News section header: the channel tabs; the news feed (NewsFeedManager) follows it in the list. */
class NewsItem(val context: Context) : BaseItem(), AdapterItem {
    private val channels = listOf(NewsChannel(0, "推荐"), NewsChannel(1, "热点"), NewsChannel(2, "本地"), NewsChannel(3, "娱乐"))
    /**
     * The first channel starts out selected.
     */
    private val titles = channels.map { NewsTitleAdapter(context, it) }.also { it[0].selected = true }

    override fun getLayoutId() = R.layout.layout_home_news_item
    override fun getItemType() = 11
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = NewsViewHolder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as NewsViewHolder
        // Set again on every bind, so the callback always refers to this item's titles. A click
        // marks exactly one title as selected.
        holder.onTitleClick = { pos ->
            titles.forEachIndexed { i, t -> t.selected = i == pos }
            holder.titleAdapter.notifyDataSetChanged()
        }
        holder.titleAdapter.updateItems(titles)
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class NewsViewHolder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val titleAdapter = Adapter<BaseItem>(ArrayList())
        var onTitleClick: ((Int) -> Unit)? = null

        init {
            // Set before any title holder exists: FlexibleViewHolder wires clicks only when a listener is present.
            titleAdapter.mItemClickListener = FlexibleAdapter.OnItemClickListener { _, pos -> onTitleClick?.invoke(pos); true }
            view.findViewById<RecyclerView>(R.id.channel_list).apply {
                layoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
                this.adapter = titleAdapter
            }
        }
    }
}

/**
 * The order must match values(), because zip pairs names and values by index.
 */
private val aqiNames = listOf("AQI", "PM2.5", "PM10", "SO₂", "NO₂", "CO", "O₃")

private fun RealtimeAqi.values() = listOf(aqi, pm25, pm10, so2, no2, co, o3)

/** The AQI data an AQI slot shows: what its page set, else the current region's. */
private fun slotAqi(set: RealtimeAqi?): RealtimeAqi? =
    set ?: RegionHolder.getCurrentRegion()?.let { WeatherRepository.getWeatherData(it.id)?.airQuality?.realtime }

/** Fills [cells] with the first [count] pollutant columns (name over value). */
private fun fillAqiCells(cells: LinearLayout, aqi: RealtimeAqi, count: Int, textColor: Int, valueColor: Int) {
    // Old columns are removed first, so rebinding does not stack new ones onto them.
    cells.removeAllViews()
    // The count is clamped to 1..7. spanCount 3 gives AQI, PM2.5 and PM10, and 0 still shows the
    // AQI column.
    aqi.values().zip(aqiNames).take(count.coerceIn(1, aqiNames.size)).forEach { (value, name) ->
        val column = LinearLayout(cells.context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
        column.addView(TextView(cells.context).apply { text = value; setTextColor(valueColor); textSize = 16f; gravity = Gravity.CENTER })
        column.addView(TextView(cells.context).apply { text = name; setTextColor(textColor); textSize = 11f; gravity = Gravity.CENTER })
        // Width 0 with weight 1 gives every column an equal share of the row.
        cells.addView(column, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }
}

/** Compact AQI row of a page slot ("home", "aqi1", "aqi2"): level icon, pollutant columns, divider. */
class AqiSimpleItem(val context: Context, val slot: String) : BaseItem(), AdapterItem, AqiDataItem {
    /**
     * showIcon, showDivider, colorRes and weight are read at bind time, so a change takes effect
     * on the next bind.
     */
    var showIcon = true
    var showDivider = false
    /** Number of pollutant columns (AQI first). */
    var spanCount = 7
    var colorRes = R.color.white_color
    /** Sort key. */
    var weight = 0
    override var aqiData: RealtimeAqi? = null

    override fun getLayoutId() = R.layout.layout_home_aqi_simple_item
    /**
     * The sort key also serves as the view type, so rows with different weights get different view
     * types.
     */
    override fun getItemType() = weight
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as Holder
        val aqi = slotAqi(aqiData)
        // This compact row uses no margins, unlike the default 16 dp.
        holder.itemView.showRow(aqi != null, 0)
        if (aqi == null) return
        val color = ContextCompat.getColor(context, colorRes)
        holder.icon.visibility = if (showIcon) View.VISIBLE else View.GONE
        // The icon is a plain fill in the level colour of the AQI value.
        holder.icon.setImageDrawable(android.graphics.drawable.ColorDrawable(AqiUtils.getLevelColor(aqi.aqi)))
        holder.divider.visibility = if (showDivider) View.VISIBLE else View.GONE
        // Names and values are drawn in the same configured colour here.
        fillAqiCells(holder.cells, aqi, spanCount, color, color)
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val icon: ImageView = view.findViewById(R.id.iv_aqi_icon)
        val cells: LinearLayout = view.findViewById(R.id.aqi_cells)
        val divider: View = view.findViewById(R.id.aqi_divider)
    }
}

/** AQI card of a page slot ("home", "aqi"): pollutant columns on a background, values in the level colour. */
class AqiItem(val context: Context, val slot: String) : BaseItem(), AdapterItem, AqiDataItem {
    var spanCount = 7
    var backgroundColor = Color.TRANSPARENT
    /** Sort key. */
    var priority = 0
    /** Colour of the values; 0 = the level colour of the AQI shown. */
    var color = 0
    override var aqiData: RealtimeAqi? = null

    override fun getLayoutId() = R.layout.layout_home_aqi_item
    /**
     * As in AqiSimpleItem, the view type equals the sort key.
     */
    override fun getItemType() = priority
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as Holder
        val aqi = slotAqi(aqiData)
        holder.itemView.showRow(aqi != null)
        if (aqi == null) return
        holder.itemView.setBackgroundColor(backgroundColor)
        // Names are always white. Values use the set colour, or the level colour of the AQI when
        // color is 0.
        fillAqiCells(holder.cells, aqi, spanCount, Color.WHITE, if (color != 0) color else AqiUtils.getLevelColor(aqi.aqi))
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val cells: LinearLayout = view.findViewById(R.id.aqi_cells)
    }
}
