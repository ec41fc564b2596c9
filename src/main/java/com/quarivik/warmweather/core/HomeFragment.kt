/*
 * Hosts the home screen. onAttach keeps the context as a BaseActivity, and onCreateView inflates
 * the binding and builds a HomeController from both. onResume asks the controller to refresh
 * regions, and onDestroyView tears down what the controller set up.
 */
package com.quarivik.warmweather.core

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

class HomeFragment : Fragment(), Refreshable {
    override fun onRefresh() {
        AnalyticsReporter.logEvent("weather_page_viewed", null)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not a BaseActivity. It must run before onCreateView reads
        // the lateinit field.
        activity = context as BaseActivity
    }
    private var homeController: HomeController? = null
    private lateinit var activity: BaseActivity
    private lateinit var binding: FragmentHomeBinding
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentHomeBinding.inflate(inflater, container, false)
        homeController = HomeController(activity, binding)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        homeController?.let {
            it.homePageAdapter.viewMap.forEach { entry ->
                entry.value.destroy()
            }
            // Exceptions are swallowed, such as the IllegalArgumentException that
            // unregisterReceiver throws for a receiver that is not registered. A throw skips the
            // remaining steps in the block.
            runCatching {
                it.activity.unregisterReceiver(it.dataChangeReceiver)
                it.activity.unregisterReceiver(it.refreshFailedReceiver)
                it.binding.root.removeCallbacks(it.deferredRefresh)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        homeController?.refreshRegions()
    }
}
