package com.oh.app.permission

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.oh.app.view.addText
import com.oh.app.view.bindTitleBar
import com.oh.app.R
import com.quarivik.warmweather.core.BaseActivity
import com.quarivik.warmweather.core.LottieRenderModeListener
import com.quarivik.warmweather.core.PermissionHelper
import com.quarivik.warmweather.core.PermissionItem
import com.quarivik.warmweather.core.RequestNotificationPermissionDialog

/** Permission guide: an animation and one row per permission with its state; a denied row asks for it. */
class PermissionGuideActivity : BaseActivity() {
    lateinit var lottieView: LottieAnimationView
    private lateinit var rows: LinearLayout
    private val items = listOf(
        PermissionItem(PermissionHelper.PermissionType.POST_NOTIFICATION, 1, "通知权限", "及时收到天气预警和每日天气提醒",
            PermissionHelper.Status.DENIED, "notification")
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission_guide)
        bindTitleBar("权限设置")
        lottieView = findViewById(R.id.lottie_view)
        lottieView.addLottieOnCompositionLoadedListener(LottieRenderModeListener(this))
        lottieView.setAnimation("lottie/permissionGuide/data.json")
        lottieView.playAnimation()
        rows = findViewById(R.id.page_content)
    }

    override fun onResume() {
        super.onResume()
        rows.removeAllViews()
        for (item in items) {
            val granted = PermissionHelper.instance.checkPermission(this, item.type) == PermissionHelper.PermissionResult.GRANTED
            item.status = if (granted) PermissionHelper.Status.GRANTED else PermissionHelper.Status.DENIED
            rows.addText(item.title, 16f, true)
            rows.addText(item.description, 13f)
            val state: TextView = rows.addText(if (granted) "已开启" else "去开启")
            if (!granted) state.setOnClickListener { RequestNotificationPermissionDialog(this).show() }
        }
    }
}
