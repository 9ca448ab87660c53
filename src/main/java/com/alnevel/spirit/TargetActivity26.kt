/*
 * Lists records and opens TargetActivity25 from a toolbar menu item so the user can create a new
 * one. The refresh receiver is registered in onResume and removed in onPause, so broadcasts are
 * handled only while the screen is in the foreground. Each resume and each code 20601 broadcast
 * rebuilds the list.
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

class TargetActivity26 : AppCompatActivity() {
    /**
     * Non-null only between onResume and onPause, which stops a second registration.
     */
    private var refreshReceiver: ListRefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0029)
        initToolbar()
    }

    override fun onResume() {
        super.onResume()
        if (refreshReceiver == null) registerRefreshReceiver()
        // Reloading on every resume shows any changes made in TargetActivity25 after the user
        // returns.
        loadList()
    }

    override fun onPause() {
        super.onPause()
        if (refreshReceiver != null) { unregisterReceiver(refreshReceiver); refreshReceiver = null }
    }

    private fun initToolbar() {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 58)
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            if (it.itemId == R.id.item1) {
                startActivityWithParams(this, TargetActivity25().javaClass,
                    arrayOf("", "", "", ""))
                return@setOnMenuItemClickListener true
            }
            false
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
    }

    private fun loadList() {
        // A new instance is built on each call and no reference is kept, using the fixed request
        // array "10601", "1".
        RecordListActivity(this, 10601, R.layout.v0069,
            findViewById(R.id.bbbbb),
            arrayOf("10601", "1"),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
            0, false, null)
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = ListRefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class ListRefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Code 20601 is the result code of a new-record submission, so the list reloads to
            // include the new record.
            if (intent.getIntExtra("code", -1) == 20601) {
                loadList()
            }
        }
    }
}
