/*
 * Shows a list that RecordListActivity loads into the bbbbb RecyclerView and rebuilds in onStart.
 * The list is also rebuilt whenever a "com.alnevel.spirit.refresh" broadcast with code 20303
 * arrives. The receiver is registered once from setupViews and unregistered in onDestroy, so it
 * keeps reloading while the activity is stopped. The toolbar's item1 opens TargetActivity20 with
 * three empty strings.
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
import android.widget.TextView

class TargetActivity24 : AppCompatActivity() {

    /**
     * Non-null only between registerRefreshReceiver and onDestroy; the null check in setupViews
     * prevents a second registration.
     */
    private var receiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0027)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including a return from another activity, so the list is rebuilt
        // each time rather than once in onCreate.
        loadList()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    private fun setupViews() {
        this.findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 54))

        if (receiver == null) registerRefreshReceiver()

        this.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088);
        this.findViewById<Toolbar>(R.id.toolbar)
            .setOnMenuItemClickListener { item ->
                val id = item.itemId
                when (id) {
                    R.id.item1 -> startActivityWithParams(
                        this,
                        this,
                        TargetActivity20().javaClass,
                        arrayOf("", "", "")
                    )
                    else -> return@setOnMenuItemClickListener false
                }
                // Returning true marks item1 as handled, while other ids return false from the
                // listener.
                true
            }
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

    }

    private fun loadList() {
        // Each call builds a new RecordListActivity for the same RecyclerView, passing the row
        // layout v0073 and the three row view ids.
        RecordListActivity(
            this,
            10304,
            R.layout.v0073,
            this.findViewById<RecyclerView>(R.id.bbbbb),
            arrayOf(
                "10304",
                "4",
                "1",
                "10"
            ),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
            0,
            true,
            null
        )
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.alnevel.spirit.refresh")
        // Only broadcasters holding the given permission can reach this receiver; the null handler
        // makes onReceive run on the main thread.
        registerReceiver(receiver, intentFilter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code extra reads as -1, and any code other than 20303 is ignored.
            when (intent.getIntExtra("code", -1)) {
                20303 -> loadList()
            }
        }

    }

}
