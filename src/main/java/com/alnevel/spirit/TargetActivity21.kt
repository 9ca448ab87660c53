/*
 * Shows web content chosen by a group of seven radio buttons, and nothing loads at start. Each
 * change of the checked button calls loadContent with that button's child position. loadContent
 * downloads a reply through DataHelper.download, builds an address from it and loads the address
 * into the jjjjj web view. onDestroy wipes the view's history and cache.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

class TargetActivity21 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.v0024)

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()

        // findViewById returns null when the layout lacks the view, and in that case the clearing
        // is skipped.
        if (findViewById<WebView>(R.id.jjjjj) != null) {
            findViewById<WebView>(R.id.jjjjj).clearHistory()
            // Passing true also removes cached files on disk, not only those in memory.
            findViewById<WebView>(R.id.jjjjj).clearCache(true)
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 53))

        findViewById<RadioButton>(R.id.ccccc).setText(SpiritNative().oooo(1, 77))
        findViewById<RadioButton>(R.id.ddddd).setText(SpiritNative().oooo(1, 78))
        findViewById<RadioButton>(R.id.eeeee).setText(SpiritNative().oooo(1, 79))
        findViewById<RadioButton>(R.id.fffff).setText(SpiritNative().oooo(1, 80))
        findViewById<RadioButton>(R.id.ggggg).setText(SpiritNative().oooo(1, 81))
        findViewById<RadioButton>(R.id.hhhhh).setText(SpiritNative().oooo(1, 82))
        findViewById<RadioButton>(R.id.iiiii).setText(SpiritNative().oooo(1, 83))
        
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<RadioGroup>(R.id.bbbbb).setOnCheckedChangeListener { v, checkedId ->
            val i = v.indexOfChild(v.findViewById<View>(checkedId))
            loadContent(i.toString())
        }
    }

    // Fetches the page address in the background, then shows it in the web view.
    private fun loadContent(type: String) {
        // The load block fills this variable and the then block reads it.
        var content = ""
        load {
            content = DataHelper.download(this@TargetActivity21, arrayOf("10309", "9", type, "1"))
        }.then {
            // An empty reply blanks the page instead of keeping the previous content.
            if (content.isEmpty()) {
                findViewById<WebView>(R.id.jjjjj).loadUrl("about:blank")
            } else {
                // The address is the first cell of the first row, prefixed with
                // SpiritNative().llll(0). json[0]!! throws if that row is null.
                var json = JsonArrayCodec.parseMatrix(content)
                content = SpiritNative().llll(0) + json[0]!![0]

                findViewById<WebView>(R.id.jjjjj).settings.useWideViewPort = true
                findViewById<WebView>(R.id.jjjjj).loadUrl(content)
            }
        }
    }
}
