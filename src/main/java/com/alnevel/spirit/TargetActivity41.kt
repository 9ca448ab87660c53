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
 * Editor of a 105030 row (param = its columns 0..3; the row's delete button sends 20506). Sends
 * 20505 [id, col1, col2, col3] and closes on its broadcast.
 */
class TargetActivity41 : AppCompatActivity() {
    private lateinit var params: Array<String>
    private val fields = ArrayList<FormField>()
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.form_page)
        params = intent.getStringArrayExtra("param")

        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 46)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        for ((i, label) in intArrayOf(115, 116, 121).withIndex()) {
            val field = FormField(this)
            field.label = SpiritNative().oooo(1, label)
            field.value = params[i + 1]
            findViewById<LinearLayout>(R.id.bbbbb).addView(field)
            fields.add(field)
        }
        findViewById<Button>(R.id.ccccc).text = SpiritNative().oooo(2, 21)
        findViewById<Button>(R.id.ccccc).setOnClickListener { submit() }
        findViewById<Button>(R.id.ddddd).visibility = View.GONE

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                if (intent.getIntExtra("code", -1) == 20505) finish()
            }
        }
        registerReceiver(receiver, IntentFilter("com.alnevel.spirit.refresh"))
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    private fun submit() {
        // validate returns true when it has shown a message
        val bad = fields.firstOrNull { it.validate(this) }
        if (bad != null) {
            bad.requestFocus()
            return
        }
        DataHelper.clear(this, arrayOf("20505", "5", params[0]) + fields.map { it.value ?: "" })
    }
}
