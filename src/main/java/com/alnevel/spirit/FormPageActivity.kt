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
 * The page that TargetActivity19, 41, 43 and 70 share (layout form_page): a title, FormFields added
 * to bbbbb and two buttons. param is read into params; the page closes when the refresh broadcast
 * brings one of closeCodes, the codes of its writes.
 */
abstract class FormPageActivity(private val closeCodes: IntArray) : AppCompatActivity() {
    protected lateinit var params: Array<String>
    private val fields = ArrayList<FormField>()
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("code", -1) in closeCodes) finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.form_page)
        params = intent.getStringArrayExtra("param")
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        registerReceiver(receiver, IntentFilter("com.alnevel.spirit.refresh"), "com.alnevel.spirit.permission.REFRESH", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    protected fun showTitle(index: Int) {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, index)
    }

    protected fun addField(label: Int, value: String?): FormField {
        val field = FormField(this)
        field.label = SpiritNative().oooo(1, label)
        field.value = value
        findViewById<LinearLayout>(R.id.bbbbb).addView(field)
        fields.add(field)
        return field
    }

    /** The save button sends the fields' values once none of them has shown a message. */
    protected fun saveWith(send: (List<String>) -> Unit) {
        findViewById<Button>(R.id.ccccc).text = SpiritNative().oooo(2, 21)
        findViewById<Button>(R.id.ccccc).setOnClickListener {
            // validate returns true when it has shown a message
            val bad = fields.firstOrNull { it.validate(this) }
            if (bad != null) bad.requestFocus() else send(fields.map { it.value ?: "" })
        }
        findViewById<Button>(R.id.ddddd).visibility = View.GONE
    }
}
