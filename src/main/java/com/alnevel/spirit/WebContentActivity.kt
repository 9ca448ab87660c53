/*
 * Shows a web page whose address comes from a download keyed by the first "param" entry. The
 * response is parsed as a matrix, and its first cell is appended to the prefix from llll(4) to
 * form the URL. An empty response loads a blank page instead. When the activity is destroyed, the
 * WebView's history and cache are cleared.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView

class WebContentActivity : AppCompatActivity() {

    private var intentParams: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0006)
        intentParams = intent.getStringArrayExtra("param")
        initViews()
    }


    override fun onDestroy() {
        super.onDestroy()
        // Passing true to clearCache also removes the cached disk files, and that cache is shared
        // by every WebView in the app.
        if (findViewById<android.webkit.WebView>(R.id.bbbbb) != null) {
            findViewById<android.webkit.WebView>(R.id.bbbbb)?.clearHistory()
            findViewById<android.webkit.WebView>(R.id.bbbbb)?.clearCache(true)
        }
    }

    private fun initViews() {

        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 41)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        loadContent()

    }

    private fun loadContent() {
        // The content is fetched directly inside initViews, called from onCreate, and is not
        // fetched again later.
        val res = DataHelper.download(this,
            arrayOf(
                "10412",
                "12",
                intentParams!![0],
                "1"
            )
        )
        if (res.isEmpty()) {
            findViewById<android.webkit.WebView>(R.id.bbbbb).loadUrl("about:blank")
        } else {
            val result = JsonArrayCodec.parseMatrix(res)
            // Only the first cell of the first row is used; any further rows or cells are ignored.
            val url = SpiritNative().llll(4) + result[0]!![0]
            val webSettings = findViewById<android.webkit.WebView>(R.id.bbbbb).settings

            // This setting makes the WebView honour the page's viewport meta tag rather than a
            // fixed width.
            webSettings.useWideViewPort = true
            findViewById<android.webkit.WebView>(R.id.bbbbb).loadUrl(url)
        }
    }

}
