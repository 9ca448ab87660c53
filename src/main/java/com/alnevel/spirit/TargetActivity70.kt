package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A note sent about a claim item (TargetActivity08: [claim id, item id]) or about nothing in
 * particular (StatusFragment: ["-1", ""]). Sends 20701 [param[0], param[1], text] and closes on
 * its broadcast.
 */
class TargetActivity70 : AppCompatActivity() {
    private lateinit var params: Array<String>
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.form_page)
        params = intent.getStringArrayExtra("param")

        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 69)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        val field = FormField(this)
        field.label = SpiritNative().oooo(1, 86)
        field.multilineEnabled = true
        findViewById<LinearLayout>(R.id.bbbbb).addView(field)
        findViewById<Button>(R.id.ccccc).text = SpiritNative().oooo(2, 21)
        findViewById<Button>(R.id.ccccc).setOnClickListener {
            if (!field.validate(this)) {
                DataHelper.clear(this, arrayOf("20701", "1", params[0], params[1], field.value ?: ""))
            }
        }
        findViewById<Button>(R.id.ddddd).visibility = View.GONE

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra("code", -1) == 20701) finish()
            }
        }
        registerReceiver(receiver, IntentFilter("com.alnevel.spirit.refresh"))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }
}
