/*
 * A web page screen titled 关于我们 that shows about.html.
 */
package com.oh.app.modules.aboutwe

import com.oh.app.view.WebPageActivity

class AboutWeActivity : WebPageActivity("关于我们", "about.html")
