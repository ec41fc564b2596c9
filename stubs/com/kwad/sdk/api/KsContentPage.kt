// Stand-in for the Kuaishou ad SDK (com.kwad.sdk.api); not the real SDK.
package com.kwad.sdk.api

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment

/** The content feed of one scene, given as a plain fragment with a placeholder label. */
class KsContentPage(val scene: KsScene) {
    val fragment: Fragment by lazy { ContentFragment() }

    class ContentFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            TextView(inflater.context).apply { text = "CONTENT" }
    }
}
