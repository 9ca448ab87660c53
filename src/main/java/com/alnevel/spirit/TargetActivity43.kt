package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A 105031 row of SecondPageActivity's list: param = [member id, row id]. Shows the entry (10503)
 * read-only and sends the decision 20503 [member id, row id, "1" / "0"]; closes on its broadcast.
 */
class TargetActivity43 : AppCompatActivity() {
    private lateinit var params: Array<String>
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.form_page)
        params = intent.getStringArrayExtra("param")

        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 47)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.ccccc).text = SpiritNative().oooo(2, 31)
        findViewById<Button>(R.id.ccccc).setOnClickListener { decide("1") }
        findViewById<Button>(R.id.ddddd).text = SpiritNative().oooo(2, 30)
        findViewById<Button>(R.id.ddddd).setOnClickListener { decide("0") }

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra("code", -1) == 20503) finish()
            }
        }
        registerReceiver(receiver, IntentFilter("com.alnevel.spirit.refresh"))

        var rows: ArrayList<Array<String>>? = null
        load { rows = DataHelper.downloadList(this, arrayOf("10503", "3", params[0], params[1])) } then {
            rows?.let {
                for ((i, label) in intArrayOf(115, 116, 121).withIndex()) {
                    val field = FormField(this)
                    field.label = SpiritNative().oooo(1, label)
                    field.value = it[0][i + 1]
                    field.inputEnabled = false
                    findViewById<LinearLayout>(R.id.bbbbb).addView(field)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    private fun decide(decision: String) {
        DataHelper.clear(this, arrayOf("20503", "3", params[0], params[1], decision))
    }
}
