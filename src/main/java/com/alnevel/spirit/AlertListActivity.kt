/*
 * Shows a list screen whose title comes from SpiritNative and whose rows are bound once in
 * onCreate by a RecordListActivity, with a back arrow that finishes the screen. The refresh
 * receiver is registered in onResume and removed in onPause, so it only listens while the screen
 * is in front, and broadcasts sent while it is paused are missed.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

class AlertListActivity : AppCompatActivity() {
    private var receiver: AlertReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0021)
        setupViews()
    }

    override fun onResume() {
        super.onResume()

        if (receiver == null) {
            registerAlertReceiver()
        }
    }

    override fun onPause() {
        super.onPause()
        // Clearing the field after unregistering lets the next onResume pass the null check and
        // register a fresh receiver.
        receiver?.let {
            unregisterReceiver(it)
            receiver = null
        }
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.aaaaa).text =
            SpiritNative().oooo(0, 0x34)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The list is bound only here in onCreate, so unlike the other screens no broadcast
        // reloads it; the parameter array starts with the same code 103051 that is given as the
        // second argument.
        RecordListActivity(
            this@AlertListActivity,
            103051,
            R.layout.v0077,
            findViewById<RecyclerView>(R.id.bbbbb),
            listOf("103051", "5", "1", "10").toTypedArray(),
            intArrayOf(
                R.id.bbbbbbb
            ),
            1,
            true,
            null
        )
    }

    private fun registerAlertReceiver() {
        receiver = AlertReceiver()

        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only senders that hold the REFRESH permission reach this receiver, and with a null
        // scheduler onReceive runs on the main thread, so finish() can be called directly from the
        // dialog callback.
        registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    // Shows a dialog for this screen's write code (20308) and closes the screen once it is confirmed
    public inner class AlertReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code: Int = intent.getIntExtra("code", 0)
            when (code) {
                20308 -> {
                    DialogHelper.showResourceDialog(context, code,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, id: Int) {
                                finish()
                            }
                        })
                }
            }
        }
    }
}
