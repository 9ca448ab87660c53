/*
 * Shows a list screen whose rows are rebuilt by loadList each time the activity starts and
 * whenever a refresh broadcast carries code 20312 or 20313. A toolbar item opens AlertListActivity
 * and the back arrow finishes the screen. The receiver is registered once from onCreate and
 * unregistered only in onDestroy, so matching broadcasts still reload the list while the screen is
 * stopped.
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

class ProductListActivity : AppCompatActivity() {
    private var receiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0020)
        setupViews()
    }

    override fun onStart() {
        super.onStart()
        // Loading in onStart rebuilds the rows whenever the user comes back from another screen,
        // such as AlertListActivity, not only when a broadcast arrives.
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
            SpiritNative().oooo(0, 0x33)
        // The null check keeps one receiver per activity instance; onDestroy clears the field
        // after unregistering it.
        if (receiver == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object :
            Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return if (item.itemId == R.id.item1) {
                    // This activity is passed as both of the first two arguments, along with the
                    // target class; returning true marks the click as handled, and any other item
                    // returns false.
                    startActivityIfNotRunning(
                        this@ProductListActivity,
                        this@ProductListActivity,
                        AlertListActivity().javaClass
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
        // 10106 both as the second argument and as the first parameter entry, plus three view ids
        // from layout v0079.
        RecordListActivity(
            this@ProductListActivity,
            10106,
            R.layout.v0079,
            findViewById<RecyclerView>(R.id.bbbbb),
            arrayOf("10106", "6"),
            intArrayOf(
                R.id.bbbbbbb,
                R.id.ccccccc,
                R.id.ddddddd
            ),
            1,
            false,
            null
        )
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()

        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    // Reloads the list when a refresh broadcast carries one of this screen's write codes
    private inner class RefreshReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code: Int = intent.getIntExtra("code", 0)

            when (code) {
                // The delete (20312) and set-default (20313) writes reload this list.
                20312, 20313 -> {
                    loadList()
                }
            }
        }
    }
}
