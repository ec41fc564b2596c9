package com.oh.app.modules.feedback

import com.oh.app.view.WebPageActivity

class FeedbackActivity : WebPageActivity("意见反馈", "feedback.html")
