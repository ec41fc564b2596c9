/*
 * Defines the list items of the AQI page and their view holders for a flexible adapter: each item
 * names its layout, creates its holder and fills it on bind. Section items carry their data in
 * public fields that are filled from outside before binding. List sections pass their child items
 * to a nested adapter held by their holder. Each item equals only itself, so the adapter treats
 * two instances with the same data as different entries.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.main.aqi.view.AqiLevelView
import com.oh.app.main.home.view.CurveLineView
import java.io.Serializable

// Sections of the AQI tab (AqiSectionController) and their sub-items.

/** Pollutant values of the realtime AQI. */
class AqiLevelItem(val context: Context) : BaseItem(), AdapterItem, AqiDataItem {
    override var aqiData: RealtimeAqi? = null

    override fun getItemType() = 1
    override fun getLayoutId() = R.layout.layout_aqi_level_item
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        // Without data, the holder is left unchanged and keeps whatever it last showed.
        val data = aqiData ?: return
        holder as Holder
        // The order must match NAMES, because cell i shows values[i] above NAMES[i]; an empty
        // value shows as a dash, e.g. an empty pm25 gives "-" over PM2.5.
        val values = listOf(data.pm25, data.pm10, data.so2, data.no2, data.co, data.o3)
        holder.values.forEachIndexed { i, tv -> tv.text = "${values[i].ifEmpty { "-" }}\n${NAMES[i]}" }
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    /** One centred cell per pollutant, added to the row layout. */
    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        // The six cells are created in code and added to the item root, which must be a
        // LinearLayout; zero width with equal weight splits the row evenly.
        val values: List<TextView> = NAMES.map {
            TextView(view.context).apply { gravity = Gravity.CENTER }
                .also { tv -> (view as LinearLayout).addView(tv, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)) }
        }
    }

    private companion object {
        val NAMES = listOf("PM2.5", "PM10", "SO₂", "NO₂", "CO", "O₃")
    }
}

/** The next 24 hours' AQI as a horizontal strip. */
internal class HourlyAqiItem(val context: Context) : BaseItem(), AdapterItem {
    /**
     * Filled from outside; each bind passes the current list to the nested adapter.
     */
    val items: MutableList<AqiForecastItem> = ArrayList()

    override fun getItemType() = 4
    override fun getLayoutId() = R.layout.layout_aqi_hourly_item
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder =
        ListHolder(view, adapter, LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false))

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        (holder as ListHolder).adapter.updateItems(items)
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)
}

/** Five days' AQI as a curve. */
class DailyAqiItem(val context: Context) : BaseItem(), AdapterItem {
    val items: MutableList<DailyAqiViewItem> = ArrayList()

    override fun getItemType() = 5
    override fun getLayoutId() = R.layout.layout_aqi_daily_item
    /**
     * Five columns, one per day; if there are more than five items, the extra items wrap onto
     * further rows.
     */
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder =
        ListHolder(view, adapter, GridLayoutManager(view.context, 5))

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        (holder as ListHolder).adapter.updateItems(items)
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)
}

/** Holder of a section whose body is a nested list (R.id.rv_section). */
class ListHolder(view: View, adapter: Adapter<*>, manager: RecyclerView.LayoutManager) : FlexibleViewHolder(view, adapter, false) {
    /**
     * Each holder owns its nested adapter, created empty, and the outer item fills it on bind; the
     * layout must contain R.id.rv_section.
     */
    val adapter = Adapter<BaseItem>(ArrayList())
    val list: RecyclerView = view.findViewById<RecyclerView>(R.id.rv_section).also {
        it.layoutManager = manager
        it.adapter = this.adapter
    }
}

/** One day of the 5-day AQI curve; [bind] stores the curve values shown at bind time. */
class DailyAqiViewItem(val dayLabel: String, val monthDate: String, val aqi: String, val level: String) : BaseItem() {
    private var max = 0
    private var min = 0
    private var prev = 0
    private var cur = 0
    private var next = 0
    private var leftPast = false
    private var rightPast = false
    private var color = Color.WHITE

    /** [leftPast]/[rightPast]: the segment to the previous/next day lies in the past (drawn grey). */
    fun bind(max: Int, min: Int, prev: Int, cur: Int, next: Int, leftPast: Boolean, rightPast: Boolean, color: Int) {
        // Only stores the values; they reach the curve at the next bindViewHolder, so an item that
        // is already shown needs to be rebound to show new values.
        this.max = max; this.min = min; this.prev = prev; this.cur = cur; this.next = next
        this.leftPast = leftPast; this.rightPast = rightPast; this.color = color
    }

    override fun getLayoutId() = R.layout.layout_aqi_daily_sub_item
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as Holder
        holder.day.text = dayLabel
        holder.date.text = monthDate
        holder.value.text = aqi
        holder.level.setAqiLevel(level)
        holder.curve.apply {
            // The curve's own text is made invisible; the value is shown in tv_aqi instead.
            textColor = Color.TRANSPARENT
            setTextPosition(0)
            setRange(max, min)
            setLastValue(prev)
            setCurrentValue(cur)
            setNextValue(next)
            // A zero at either end hides that side's segment, e.g. prev 0 with cur 80 draws no
            // left line.
            setDrawLeftLine(prev != 0 && cur != 0)
            setDrawRightLine(next != 0 && cur != 0)
            leftColor = if (leftPast) Color.LTGRAY else color
            rightColor = if (rightPast) Color.LTGRAY else color
            // A solid dot marks the day where past meets future: the left segment is past and the
            // right one is not.
            setSolidCircle(leftPast && !rightPast)
        }
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val day: TextView = view.findViewById(R.id.tv_day)
        val date: TextView = view.findViewById(R.id.tv_date)
        val value: TextView = view.findViewById(R.id.tv_aqi)
        val level: AqiLevelView = view.findViewById(R.id.aqi_level)
        val curve: CurveLineView = view.findViewById(R.id.curve_view)
    }
}

/** Nearest monitoring stations; collapsed it shows the first [COLLAPSED_COUNT]. */
class CityRankItem(val context: Context) : BaseItem(), AdapterItem {
    var cityName = ""
    val items: MutableList<AqiMapSubItem> = ArrayList()
    var aqiCities = ArrayList<AqiCityItem>()
    var expanded = false

    /** Stations for the map: the selected one first. */
    var stationData: Serializable = ArrayList<AqiCityItem>()

    fun selectCity(city: AqiCityItem) {
        // Puts the chosen station first and keeps the others in their existing order; the same
        // instance is dropped from the rest, so it appears once.
        stationData = ArrayList<AqiCityItem>().apply { add(city); addAll(aqiCities.filter { it !== city }) }
    }

    fun updateExpandState(holder: ItemHolder) {
        // Collapsed, the list shows at most three stations, e.g. the first three of five; the
        // toggle appears only when there are more than three, and its label switches between
        // collapse and show all.
        holder.adapter.updateItems(if (expanded) items else items.take(COLLAPSED_COUNT))
        holder.toggle.visibility = if (items.size > COLLAPSED_COUNT) View.VISIBLE else View.GONE
        holder.toggle.text = if (expanded) "收起" else "展开全部"
    }

    override fun getItemType() = 7
    override fun getLayoutId() = R.layout.layout_aqi_city_rank_item
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = ItemHolder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as ItemHolder
        holder.title.text = "$cityName 监测站"
        updateExpandState(holder)
        // Fresh listeners are set on every bind, so a recycled holder acts on the item it now
        // shows.
        holder.toggle.setOnClickListener(ToggleClickListener(this, holder))
        holder.map.setOnClickListener(StationMapClickListener(this))
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class ItemHolder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val title: TextView = view.findViewById(R.id.tv_section_title)
        val toggle: TextView = view.findViewById(R.id.tv_toggle)
        val map: View = view.findViewById(R.id.tv_map)
        val adapter = Adapter<AqiMapSubItem>(ArrayList())
        val list: RecyclerView = view.findViewById<RecyclerView>(R.id.rv_section).also {
            it.layoutManager = LinearLayoutManager(view.context)
            it.adapter = this.adapter
        }
    }

    private companion object {
        const val COLLAPSED_COUNT = 3
    }
}

/** Nearest station first; a distance that is not a number sorts last. */
class ItemComparator : Comparator<AqiCityItem> {
    /**
     * Distances are parsed from text; one that can't be parsed becomes Double.MAX_VALUE, so "1.2"
     * sorts before "abc", and two unparsable distances compare equal.
     */
    override fun compare(o1: AqiCityItem, o2: AqiCityItem) =
        compareValues(o1.distance.toDoubleOrNull() ?: Double.MAX_VALUE, o2.distance.toDoubleOrNull() ?: Double.MAX_VALUE)
}

/** One life index cell; a click opens its detail. */
class LifeIndexViewItem(val context: Context, val indexData: LifeIndexData) : BaseItem() {
    override fun getLayoutId() = R.layout.layout_life_index_sub_item
    override fun createViewHolder(view: View, adapter: Adapter<*>): RecyclerView.ViewHolder = Holder(view, adapter)

    override fun bindViewHolder(adapter: Adapter<*>, holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
        holder as Holder
        holder.title.text = indexData.title
        holder.desc.text = indexData.desc
        // The click listener is reset on each bind, so a recycled cell opens its current index.
        holder.itemView.setOnClickListener(LifeIndexClickListener(this))
    }

    override fun equals(other: Any?) = other === this
    override fun hashCode() = System.identityHashCode(this)

    class Holder(view: View, adapter: Adapter<*>) : FlexibleViewHolder(view, adapter, false) {
        val title: TextView = view.findViewById(R.id.tv_title)
        val desc: TextView = view.findViewById(R.id.tv_desc)
    }
}
