/*
 * Shows the HTML in the faq string resource in a WebView, loaded as UTF-8 text/html with no base
 * URL or history URL.
 */
package org.belrenex.app

import android.os.Bundle
import android.webkit.WebView

class HelpAndSupport : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_and_support)

        findViewById<WebView>(R.id.web).loadDataWithBaseURL(
            null,
            getString(R.string.faq),
            "text/html",
            "utf-8",
            null
        )
    }
}
