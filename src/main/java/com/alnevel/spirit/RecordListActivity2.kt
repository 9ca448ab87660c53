/*
 * Shows a list screen built from the string array passed under the "param" extra. Each time the
 * activity starts, loadList rebuilds the list into the bbbbb view through RecordListActivity. A
 * broadcast on the refresh action carrying code 20403 also triggers a rebuild. The toolbar menu
 * item opens TargetActivity08 with fields copied from the same array. onCreate must store
 * intentParams before initViews runs, because the menu handler and loadList both read it.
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

class RecordListActivity2 : AppCompatActivity() {

    private var refreshReceiver: ListRefreshReceiver? = null
    /**
     * Filled from the "param" extra in onCreate. Index 0 is used for loading, and indices 0 to 2
     * are forwarded by the menu, so callers must pass at least three entries.
     */
    private var intentParams: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0007)
        intentParams = intent.getStringArrayExtra("param")
        initViews()
    }

    override fun onStart() {
        super.onStart()
        // Because the list is loaded in onStart, returning from another screen such as
        // TargetActivity08 rebuilds it.
        loadList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the field after unregistering keeps a second pass from unregistering the same
        // receiver twice.
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 42)

        // This guard means only one receiver is ever registered for the activity.
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }

        // 添加菜单
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0089)
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item1).title = SpiritNative().oooo(3, 0)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.item1 -> {
                    val claimInfo = intentParams!!
                    // An empty string is inserted at position 1, so three entries become four; for
                    // example ["a","b","c"] becomes ["a","","b","c"].
                    startActivityWithParams(this, this, TargetActivity08().javaClass, arrayOf(
                        claimInfo[0],
                        "",
                        claimInfo[1],
                        claimInfo[2]
                    ))
                    true
                }
                else -> false
            }
        }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }


    }

    private fun loadList() {
        val claimInfo = intentParams!!
        // If the first entry is empty, nothing is loaded and the list view keeps whatever it
        // already shows.
        if (claimInfo[0].isNotEmpty()) {
            // The object is created only for its effect on the bbbbb view and is not kept.
            RecordListActivity(this,
                10404,
                R.layout.v0073,
                findViewById(R.id.bbbbb),
                arrayOf(
                    "10404",
                    "4",
                    claimInfo[0],
                    "1",
                    "10"
                ),
                intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
                0,
                true,
                arrayOf(
                    claimInfo[0]
                )
            )
        }
    }

    private inner class ListRefreshReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other code is ignored, and so is a missing extra, which reads as -1.
            if (intent.getIntExtra("code", -1) == 20403) {
                loadList()
            }
        }
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = ListRefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // The permission argument means only senders holding that permission reach this receiver.
        // Passing a null handler makes onReceive run on the main thread.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }


}
