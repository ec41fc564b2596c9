package com.oh.app.modules.setting

import com.oh.app.view.WebPageActivity

class SettingActivity : WebPageActivity("设置", "settings.html")
