/*
 * Shows a list built for code 10305 that reloads each time the activity starts and whenever a
 * refresh broadcast carries code 20306. The receiver is registered once from onCreate and
 * unregistered in onDestroy, so broadcast reloads also happen while the screen is stopped. The
 * toolbar item opens TargetActivity19 with a seven-entry parameter array, and the back arrow
 * finishes the screen.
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

class TargetActivity16 : AppCompatActivity() {
    private var receiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0019)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // Loading in onStart instead of onCreate rebuilds the list when the user comes back from
        // TargetActivity19, as well as when it is first shown.
        loadList()
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver?.let {
            unregisterReceiver(it)
            receiver = null
        }
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.aaaaa).text =
            SpiritNative().oooo(0, 0x32)
        // The null check keeps a single registration per activity instance; onDestroy clears the
        // field after unregistering it.
        if (receiver == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object :
            Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return if (item.itemId == R.id.item1) {
                    // All seven parameter entries are empty strings, and the array is handed to
                    // startActivityWithParams unchanged.
                    startActivityWithParams(
                        this@TargetActivity16,
                        this@TargetActivity16,
                        TargetActivity19().javaClass,
                        listOf("", "", "", "", "", "", "").toTypedArray()
                    )
                    true
                } else {
                    false
                }
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    private fun loadList() {
        // Each call builds a new RecordListActivity against the same RecyclerView, passing code
        // 10305 both as the second argument and as the first parameter entry, plus three view ids
        // from layout v0073.
        RecordListActivity(
            this@TargetActivity16,
            10305,
            R.layout.v0073,
            findViewById<RecyclerView>(R.id.bbbbb),
            listOf("10305", "5", "1", "10").toTypedArray(),
            intArrayOf(
                R.id.bbbbbbb,
                R.id.ccccccc,
                R.id.ddddddd
            ),
            0,
            true,
            null
        )
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()

        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only senders holding the REFRESH permission are delivered here, and the null scheduler
        // runs onReceive on the main thread, where loadList touches the views.
        registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    // Reloads the list when a refresh broadcast carries this screen's code
    private inner class RefreshReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The default is -1 here, not 0 as in the other receivers, so a broadcast without a
            // code extra matches no case and does not reload.
            val code: Int = intent.getIntExtra("code", -1)

            when (code) {
                20306 -> {
                    loadList()
                }
            }
        }
    }
}
