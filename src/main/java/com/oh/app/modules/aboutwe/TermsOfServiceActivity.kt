/*
 * A web page screen titled 用户协议 that shows terms.html.
 */
package com.oh.app.modules.aboutwe

import com.oh.app.view.WebPageActivity

class TermsOfServiceActivity : WebPageActivity("用户协议", "terms.html")
