/*
 * Builds a list screen by constructing a RecordListActivity with code 10401, an item layout, a
 * RecyclerView and four row view ids. onStart rebuilds the list, so each return to the screen
 * refreshes it. A refresh broadcast with code 20401 also rebuilds it. The receiver is registered
 * once during onCreate and released in onDestroy.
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

class PageOneActivity : AppCompatActivity() {

    private var receiver: ReloadReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The double-bang throws if the theme has no action bar; the layout's Toolbar stands in
        // for it.
        this.supportActionBar!!.hide()
        setContentView(R.layout.v0012)
        this.setupViews()
    }

    override fun onStart() {
        super.onStart()
        this.loadList()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.receiver?.let {
            this.unregisterReceiver(it)
            this.receiver = null
        }
    }

    private fun setupViews() {
        val titleView = this.findViewById<TextView>(R.id.aaaaa)
        titleView.text = SpiritNative().oooo(0, 45)

        // Registration runs only while receiver is null, so it happens once per instance until
        // onDestroy clears it.
        if (this.receiver == null) {
            this.registerRefreshReceiver()
        }
        this.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088)
        this.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.item1 -> {
                    startActivityWithParams(
                        this, this,
                        TargetActivity07().javaClass,
                        arrayOf("", "", "", "", "")
                    )
                    true
                }
                else -> false
            }
        }
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.finish()
        }
    }

    private fun loadList() {
        // The constructed instance is not stored; its first string repeats the 10401 code as text.
        RecordListActivity(
            this,
            10401,
            R.layout.v0067,
            this.findViewById<RecyclerView>(R.id.bbbbb),
            arrayOf("10401", "1", "1", "10"),
            intArrayOf(
                R.id.bbbbbbb, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff
            ),
            1,
            true,
            null
        )
    }

    private fun registerRefreshReceiver() {
        this.receiver = ReloadReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.alnevel.spirit.refresh")
        // With the permission given, only senders holding it can deliver this broadcast. The null
        // handler runs onReceive on the main thread.
        registerReceiver(this.receiver, intentFilter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    // Reloads the list when a refresh broadcast with code 20401 arrives
    private inner class ReloadReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a code extra reads as -1. Like any code other than 20401, it
            // falls through, so codes meant for other screens on this action are ignored.
            when (intent.getIntExtra("code", -1)) {
                20401 -> {
                    this@PageOneActivity.loadList()
                }
            }
        }
    }
}
