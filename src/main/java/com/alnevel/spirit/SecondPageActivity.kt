package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView

/**
 * The sibling of ChildPageActivity for a 10504 row picked in mode 5: param = [id (col3), name
 * (col2)]. Shows that member's 105031 list; a row opens TargetActivity43 [id, row id].
 */
class SecondPageActivity : AppCompatActivity() {

    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0021)
        params = intent.getStringArrayExtra("param")

        findViewById<TextView>(R.id.aaaaa).setText("${params!![1]}${SpiritNative().oooo(0, 29)}")
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    override fun onStart() {
        super.onStart()
        // Reloaded on every start, so a decision made in TargetActivity43 shows on return.
        RecordListActivity(this, 105031, R.layout.v0073, findViewById(R.id.bbbbb), arrayOf("105031", "3", params!![0], "1", "10"),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc), 0, true, arrayOf(params!![0]))
    }
}
