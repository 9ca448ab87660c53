/*
 * Shows the type 10504 list and keeps it in step with refresh broadcasts: code 10504 closes the
 * screen, and code 20510 rebuilds the list through loadList. The receiver is registered in
 * onCreate before the first load and unregistered in onDestroy, and params, the mode array, goes
 * along with every build of the list.
 */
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
 * The member list (type 10504, also called ItemPickerActivity). param = [mode]; a tap does what
 * ItemActionClickListener does for the mode. A pick (modes 1, 3, 4, 7, 9, 11) closes the screen;
 * a removal (mode 8, 20510) reloads the list.
 */
class TargetActivity42 : AppCompatActivity() {
    private lateinit var params: Array<String>
    private var receiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0021)
        params = intent.getStringArrayExtra("param")

        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 65)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (intent.getIntExtra("code", -1)) {
                    // Other codes on the same broadcast are ignored.
                    10504 -> finish()
                    20510 -> loadList()
                }
            }
        }
        registerReceiver(receiver, IntentFilter("com.alnevel.spirit.refresh"), "com.alnevel.spirit.permission.REFRESH", null)
        // The first load comes after registration, so a 20510 sent from this list's own rows is
        // already heard.
        loadList()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(receiver)
    }

    /**
     * Each call builds a new RecordListActivity over the same bbbbb container with the same query
     * ["10504", "4", "1", "10"], so a 20510 reload reads the list again.
     */
    private fun loadList() {
        RecordListActivity(this, 10504, R.layout.v0073, findViewById(R.id.bbbbb), arrayOf("10504", "4", "1", "10"),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc), 0, true, params)
    }
}
