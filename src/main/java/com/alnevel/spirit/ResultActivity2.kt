package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.TextView

/**
 * The list picker (also called OptionPickerActivity). param = [adapter type, Global list id, id of
 * the caller's view]. A tap on a row broadcasts [key, label, view id] with code = the type
 * (InfoListAdapter), which the caller takes; this screen takes the same broadcast and closes.
 */
class ResultActivity2 : AppCompatActivity() {
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0021)
        val params = intent.getStringArrayExtra("param")

        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 33)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        RecordListActivity(this, params[0].toInt(), R.layout.v0078, findViewById(R.id.bbbbb),
            (application as Global).getList(params[1].toInt()), intArrayOf(R.id.bbbbbbb, R.id.ccccccc), 0, false, arrayOf(params[2]))

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra("code", -1) == params[0].toInt()) finish()
            }
        }
        registerReceiver(receiver, IntentFilter("com.alnevel.spirit.refresh"), "com.alnevel.spirit.permission.REFRESH", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }
}
