/*
 * Shows a fixed menu of thirteen function codes under a title, each paired with a label string
 * from SpiritNative, and hands the rows to RecordListActivity as type 100000, which builds them
 * into the bbbbb container with view ids bbbbbbb and kkkkkkk.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView

// The function list (type 100000): column 0 is the code InfoListAdapter opens on a tap, column 1 the label.
class HelpActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0021)
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(3, 7)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        val rows = arrayListOf<Array<String>>()
        for (p in arrayOf(2001 to 29, 2002 to 68, 2003 to 65, 2011 to 58, 2012 to 60, 2021 to 62, 2022 to 54,
                2023 to 50, 2024 to 57, 2025 to 8, 2026 to 53, 2027 to 63, 2028 to 66)) {
            // The pair's first number becomes column 0 as text and its second picks the label, so
            // 2001 to 29 gives the row ["2001", oooo(0, 29)].
            rows.add(arrayOf(p.first.toString(), SpiritNative().oooo(0, p.second)))
        }
        RecordListActivity(this, 100000, R.layout.v0075, findViewById(R.id.bbbbb), rows, intArrayOf(R.id.bbbbbbb, R.id.kkkkkkk), 1, false)
    }
}
