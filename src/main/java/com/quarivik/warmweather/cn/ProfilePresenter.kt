/*
 * Builds the profile screen's two grids of entries and routes their clicks to other screens or to
 * an update check. The init block fills modules and settings with Module records (icon resource,
 * label, action), then attaches both lists to four-column grids. The inner adapters read the
 * presenter's lists directly through getters rather than copies. Most actions are
 * ModuleClickAction objects whose fixed index selects the activity to start; the update entry is
 * an inline lambda that checks connectivity and starts a background check. Each grid cell gets its
 * listener at bind time from the adapter and its position.
 */
package com.quarivik.warmweather.cn

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.oh.app.R
import com.oh.app.modules.aboutwe.AboutWeActivity
import com.oh.app.modules.calendar.LunarCalendarActivity
import com.oh.app.modules.constellation.ConstellationDetailActivity
import com.oh.app.modules.covid.CovidActivity
import com.oh.app.modules.feedback.FeedbackActivity
import com.oh.app.modules.setting.SettingActivity
import com.oh.app.modules.share.ShareActivity
import com.oh.app.modules.travel.TravelActivity
import com.quarivik.warmweather.core.*
import java.util.Calendar

class ProfilePresenter(
    val activity: BaseActivity,
    binding: ProfileBinding
) {

    /**
     * Entries of the upper grid, indexes 0 to 3; filled only in init.
     */
    val modules = ArrayList<Module>()

    /**
     * Entries of the lower grid, in this order: share (when enabled), feedback, update check,
     * settings and about.
     */
    val settings = ArrayList<Module>()

    init {
        modules.add(
            Module(
                R.drawable.png_beauty_profile_modules_covid,
                activity.resources.getString(R.string.beauty_profile_modules_realtime_covid),
                ModuleClickAction(0, this)
            )
        )
        modules.add(
            Module(
                R.drawable.png_beauty_profile_modules_calendar,
                activity.resources.getString(R.string.beauty_profile_modules_calendar),
                ModuleClickAction(1, this)
            )
        )
        modules.add(
            Module(
                R.drawable.png_beauty_profile_modules_constellation,
                activity.resources.getString(R.string.beauty_profile_modules_constellation),
                ModuleClickAction(2, this)
            )
        )
        modules.add(
            Module(
                R.drawable.png_beauty_profile_modules_travel,
                activity.resources.getString(R.string.beauty_profile_modules_travel),
                ModuleClickAction(3, this)
            )
        )
        // The share entry exists only when ShareConfig.shareHandler is non-null, so settings positions
        // shift by one without it. Actions carry their own index, so the click targets do not
        // depend on position.
        if (ShareConfig.shareHandler != null) {
            settings.add(
                Module(
                    R.drawable.svg_profile_share,
                    activity.resources.getString(R.string.beauty_profile_settings_share),
                    ModuleClickAction(4, this)
                )
            )
        }
        settings.add(
            Module(
                R.drawable.svg_profile_feedback,
                activity.resources.getString(R.string.beauty_profile_settings_feedback),
                ModuleClickAction(5, this)
            )
        )
        settings.add(
            Module(
                R.drawable.svg_profile_update,
                activity.resources.getString(R.string.beauty_profile_settings_check_update)
            ) {
                // The update check only runs while the network is connected
                val connectivityManager = try {
                    // A SecurityException here becomes a null manager, which falls through to the
                    // same toast as having no network.
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                } catch (e: SecurityException) {
                    null
                }
                val networkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
                // A null active network, or one that is not connected, shows the network error
                // toast instead of starting a check.
                if (networkInfo != null && networkInfo.isConnected) {
                    val updateAlertCheckingDialog =
                        UpdateAlertCheckingDialogBinding.inflate(LayoutInflater.from(activity))
                    // The checking dialog is added full-size on top of the profile root, so it
                    // covers the screen while the check runs on another thread.
                    binding.root.addView(
                        updateAlertCheckingDialog.root, ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    )

                    // The start time is handed to UpdateCallback along with the root view, the
                    // dialog binding and the activity.
                    val now = System.currentTimeMillis()

                    // UpdateCheckRunnable runs on a new plain Thread rather than the main thread,
                    // and a new thread starts on each tap while connected.
                    Thread(
                        UpdateCheckRunnable(
                            UpdateCallback(now, binding.root, updateAlertCheckingDialog, activity)
                        )
                    ).start()
                } else {
                    Toast.makeText(activity, "网络异常，请检查网络。", Toast.LENGTH_LONG).show()
                }
            }
        )
        settings.add(
            Module(
                R.drawable.svg_profile_setting,
                activity.resources.getString(R.string.beauty_profile_settings_settings),
                ModuleClickAction(6, this)
            )
        )
        settings.add(
            Module(
                R.drawable.svg_profile_about,
                activity.resources.getString(R.string.beauty_profile_settings_about_us),
                ModuleClickAction(7, this)
            )
        )

        binding.header.setOnClickListener {
            if (CrashGuard.rethrowErrors) {

            }
        }
        // Both grids use four columns. With the share entry, the lower grid has five cells and so
        // wraps to a second row; without it, four cells fill one row.
        binding.rvModules.layoutManager = GridLayoutManager(activity, 4)
        binding.rvModules.adapter = ModulesAdapter()
        binding.rvSettings.layoutManager = GridLayoutManager(activity, 4)
        binding.rvSettings.adapter = SettingsAdapter()
    }

    /**
     * One grid cell: a drawable resource id, a display label and the callback run when the cell is
     * clicked.
     */
    data class Module(
        val icon: Int,
        val name: String,
        val action: () -> Unit
    )

    /**
     * Click action keyed by a fixed index that matches one branch of invoke: 0 to 3 belong to
     * modules and 4 to 7 to settings. It holds the presenter to reach its activity.
     */
    class ModuleClickAction(
        val index: Int,
        val owner: ProfilePresenter
    ) : () -> Unit {

        override fun invoke() {
            when (index) {
                0 -> {
                    owner.activity.startActivity(Intent(owner.activity, CovidActivity::class.java))
                }
                1 -> {
                    owner.activity.startActivity(
                        Intent(
                            owner.activity,
                            LunarCalendarActivity::class.java
                        )
                    )
                }
                2 -> {
                    // The value is computed from the current date and time when the cell is
                    // clicked, not when the presenter was built.
                    val sign = SelectedDateHolder.of(
                        Calendar.getInstance()
                    )
                    owner.activity.startActivity(
                        Intent(
                            owner.activity,
                            ConstellationDetailActivity::class.java
                        ).apply {
                            // The receiving activity reads this sign under EXTRA_KEY.
                            putExtra(ConstellationDetailActivity.EXTRA_KEY, sign)
                        }
                    )
                }
                3 -> {
                    owner.activity.startActivity(Intent(owner.activity, TravelActivity::class.java))
                }
                4 -> {
                    owner.activity.startActivity(
                        Intent(
                            owner.activity,
                            ShareActivity::class.java
                        ).apply {
                            // ShareActivity receives the current region from RegionHolder under
                            // the literal key EXTRA_CURRENT_REGION.
                            putExtra("EXTRA_CURRENT_REGION", RegionHolder.getCurrentRegion())
                        }
                    )
                }
                5 -> {
                    owner.activity.startActivity(
                        Intent(
                            owner.activity,
                            FeedbackActivity::class.java
                        )
                    )
                }
                6 -> {
                    owner.activity.startActivity(
                        Intent(
                            owner.activity,
                            SettingActivity::class.java
                        )
                    )
                }
                7 -> {
                    owner.activity.startActivity(
                        Intent(
                            owner.activity,
                            AboutWeActivity::class.java
                        )
                    )
                }
                else -> {
                    throw NullPointerException()
                }
            }
        }

    }

    inner class ModuleHolder(
        val binding: BeautyProfileModulesItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    inner class ModulesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The getter reads through to the presenter's list each time, so the adapter sees the same
         * ArrayList, not a copy.
         */
        val modules get() = this@ProfilePresenter.modules

        override fun getItemCount(): Int {
            return modules.size
        }

        /**
         * Inflates with attachToRoot false so the RecyclerView attaches the row itself.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ModuleHolder(
                BeautyProfileModulesItemBinding.bind(
                    LayoutInflater.from(activity)
                        .inflate(R.layout.beauty_profile_modules_item, parent, false)
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as ModuleHolder
            holder.binding.ivIcon.setImageResource(modules[position].icon)
            holder.binding.tvName.text = modules[position].name
            // A new listener carrying this adapter and the bound position is set on every bind,
            // replacing the one from the cell's previous use.
            holder.binding.root.setOnClickListener(ItemClickListener(this, position))
        }

    }

    inner class SettingHolder(
        val binding: BeautyProfileSettingsItemBinding
    ) : RecyclerView.ViewHolder(binding.root)

    inner class SettingsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Reads the presenter's settings list live, as ModulesAdapter does for modules.
         */
        val settings get() = this@ProfilePresenter.settings

        override fun getItemCount(): Int {
            return settings.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return SettingHolder(
                BeautyProfileSettingsItemBinding.bind(
                    LayoutInflater.from(activity)
                        .inflate(R.layout.beauty_profile_settings_item, parent, false)
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder as SettingHolder
            holder.binding.ivIcon.setImageResource(settings[position].icon)
            holder.binding.tvName.text = settings[position].name
            // Setting cells get a SettingClickListener with this adapter and position, set again
            // on every bind.
            holder.binding.root.setOnClickListener(SettingClickListener(this, position))
        }

    }
}
