/*
 * Shows one info list built by RecordListActivity from source 10622. The list is reloaded on each
 * resume and whenever a refresh broadcast with code 20629 arrives. The receiver is registered in
 * onResume only when none is held and released in onPause, so broadcasts are handled only while
 * the screen is resumed. The toolbar menu opens TargetActivity29, and navigation finishes the
 * activity.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

class TargetActivity33 : AppCompatActivity() {

    /**
     * Null whenever no receiver is registered; onResume and onPause test it so registration and
     * release each happen at most once per cycle.
     */
    private var refreshReceiver: InfoRefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0036)
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }
        // Reloading on every resume picks up changes made while another screen was in front.
        loadInfo()
    }

    override fun onPause() {
        super.onPause()
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun setupViews() {
        val mTextView = findViewById<TextView>(R.id.aaaaa)
        mTextView.text = SpiritNative().oooo(0, 60)
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                //noinspection SimplifiableIfStatement
                if (id == R.id.item1) {
                    // Seven empty strings are passed as parameters to TargetActivity29.
                    val arrays = arrayOf("", "", "", "", "", "", "")
                    startActivityWithParams(this@TargetActivity33, this@TargetActivity33, TargetActivity29().javaClass, arrays)
                    return true
                }
                return false
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    private fun loadInfo() {
        // The same fixed request is sent each time, so a reload rebuilds the list with identical
        // arguments; each row binds three view ids, and null is passed as the last argument.
        RecordListActivity(
            this,
            10622,
            R.layout.v0069,
            findViewById<RecyclerView>(R.id.bbbbb),
            arrayOf("10622", "22"),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
            0,
            false,
            null)
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = InfoRefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Senders must hold the REFRESH permission, as for the list screen.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class InfoRefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getIntExtra("code", -1)
            // Only code 20629 reloads; any other value, including -1 when the extra is missing, is
            // ignored.
            if (code == 20629) {
                loadInfo()
            }
        }
    }

}
