/*
 * Screen for adding a city. Typing a keyword swaps the full city list for a search-results list,
 * and clearing it swaps back. Every text change cancels the previous search job, empties the
 * results and resets the visibility of the list, progress and no-result views before it launches a
 * new job. The two adapters read the shared result list and the shipped city list, and hand clicks
 * to listener classes together with the adapter or a region.
 */
package com.oh.app.modules.cityManager

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.repositories.region.Region
import com.quarivik.warmweather.cn.SearchResultClickListener
import com.quarivik.warmweather.core.CityAddClickListener
import com.quarivik.warmweather.core.CityAddDismissAction
import com.quarivik.warmweather.core.RegionHolder
import com.quarivik.warmweather.core.switchResultMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Looks up the add-city layout's views once, when the binding is created.
 */
class ActivityCityAddBinding(val root: View) {
    val etSearch: EditText = root.findViewById(R.id.et_search)
    val progress: ProgressBar = root.findViewById(R.id.progress)
    val tvNoResult: TextView = root.findViewById(R.id.tv_no_result)
    val rvSearchResult: RecyclerView = root.findViewById(R.id.rv_search_result)
    val rvCityList: RecyclerView = root.findViewById(R.id.rv_city_list)

    companion object {
        // Inflated with a null parent, so nothing is attached until setContentView.
        fun inflate(inflater: LayoutInflater) = ActivityCityAddBinding(inflater.inflate(R.layout.activity_city_add, null))
    }
}

/** Search cities by keyword (results replace the city list while a keyword is typed), or add one from the full list. */
class CityAddActivity : CityLocatingActivity() {
    /**
     * Creates a new CityAddDismissAction on each read.
     */
    override val dismissAction: () -> Unit get() = CityAddDismissAction(this)
    lateinit var binding: ActivityCityAddBinding
    var keyword = ""
    /**
     * The same list instance that SearchResultAdapter reads, so the two must change together.
     */
    val searchResult: MutableList<Region> = ArrayList()
    val searchResultAdapter = SearchResultAdapter()
    /**
     * Every search job runs in this scope on the main thread, and onDestroy cancels it.
     */
    private val scope = MainScope()
    private var searchJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCityAddBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        binding.root.findViewById<View>(R.id.tv_locate).setOnClickListener { locate() }
        binding.rvSearchResult.apply { layoutManager = LinearLayoutManager(context); adapter = searchResultAdapter }
        binding.rvCityList.apply { layoutManager = LinearLayoutManager(context); adapter = CityListAdapter() }
        // Leading and trailing spaces are trimmed, so a blank entry counts as an empty keyword.
        binding.etSearch.doAfterTextChanged { search(it.toString().trim()) }
    }

    private fun search(text: String) {
        keyword = text
        // The previous job is cancelled before the new one starts, so only one search runs at a
        // time.
        searchJob?.cancel()
        searchResult.clear()
        // The adapter is told about the cleared list at once, so old results never show under a
        // new keyword.
        searchResultAdapter.notifyDataSetChanged()
        val searching = text.isNotEmpty()
        binding.rvSearchResult.visibility = if (searching) View.VISIBLE else View.GONE
        binding.rvCityList.visibility = if (searching) View.GONE else View.VISIBLE
        binding.tvNoResult.visibility = View.GONE
        binding.progress.visibility = if (searching) View.VISIBLE else View.GONE
        // A job is launched only for a non-empty keyword; an empty one just restores the city
        // list.
        if (searching) searchJob = scope.launch { switchResultMode() }
    }

    override fun onDestroy() {
        // Cancelling the scope here stops any running search along with the screen.
        scope.cancel()
        super.onDestroy()
    }

    inner class SearchResultAdapter : RecyclerView.Adapter<CityRow>() {
        val activity get() = this@CityAddActivity
        /**
         * Sized from the shared list, so it shows whatever the search has put there.
         */
        override fun getItemCount() = searchResult.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CityRow(parent)
        override fun onBindViewHolder(holder: CityRow, position: Int) {
            holder.bind(searchResult[position].name, searchResult[position])
            // The listener receives the adapter and the row's position.
            holder.itemView.setOnClickListener(SearchResultClickListener(this, position))
        }
    }

    /** Every shipped city; saved ones are marked. */
    inner class CityListAdapter : RecyclerView.Adapter<CityRow>() {
        val activity get() = this@CityAddActivity
        override fun getItemCount() = RegionHolder.cities.size
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = CityRow(parent)
        override fun onBindViewHolder(holder: CityRow, position: Int) {
            // Binds a copy() of the shared entry, and that copy is what the click listener
            // receives.
            val region = RegionHolder.cities[position].copy()
            // A city is marked 已添加 when any saved region has the same id. The saved list is
            // scanned on each bind.
            holder.bind(region.name, region, if (RegionHolder.getRegionList().any { it.id == region.id }) "已添加" else "")
            holder.itemView.setOnClickListener(CityAddClickListener(this, region))
        }
    }
}
