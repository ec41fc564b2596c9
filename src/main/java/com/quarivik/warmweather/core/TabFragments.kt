package com.quarivik.warmweather.core

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.oh.app.R
import com.quarivik.warmweather.cn.ProfileBinding
import com.quarivik.warmweather.cn.ProfilePresenter

/** AQI tab: the section list of AqiSectionController. */
class AqiFragment : Fragment(), Refreshable {
    private var controller: AqiSectionController? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = AqiFeedBinding.inflate(inflater, container, false)
        controller = AqiSectionController(requireActivity() as BaseActivity, binding)
        return binding.root
    }

    override fun onRefresh() {
        controller?.refreshData()
    }

    override fun onDestroyView() {
        controller?.let { requireActivity().unregisterReceiver(it.dataChangeReceiver) }
        controller = null
        super.onDestroyView()
    }
}

/** Draw tab: the content page put into its container by DrawFeedLoader. */
class DrawFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_draw, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Posted: the activity's fragment manager finds the container only once the view is attached.
        view.post { if (isAdded) DrawFeedLoader(requireActivity() as BaseActivity, R.id.draw_container) }
    }
}

/** Profile tab: module and settings grids of ProfilePresenter. */
class ProfileFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ProfileBinding.inflate(inflater, container, false)
        ProfilePresenter(requireActivity() as BaseActivity, binding)
        return binding.root
    }
}
