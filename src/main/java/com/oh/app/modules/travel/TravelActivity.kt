package com.oh.app.modules.travel

import com.oh.app.view.WebPageActivity

class TravelActivity : WebPageActivity("出行指南", "travel.html")
