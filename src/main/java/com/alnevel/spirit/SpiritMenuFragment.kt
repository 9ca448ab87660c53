/*
 * Shows a menu screen with three texts filled from SpiritNative().oooo calls, two of which open
 * PageOneActivity and PageTwoActivity, plus a RecyclerView handed to RecordListActivity. A
 * receiver registered in onAttach listens for a permission-guarded refresh action and rebinds the
 * screen by the intent's "code" extra. onStart binds each new view, and onDestroy unregisters the
 * receiver.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class SpiritMenuFragment : Fragment() {
    /**
     * Set in onAttach; the click listeners and setupList read it with !!, so they need attach to
     * have run.
     */
    private var hostContext: Context? = null
    /**
     * Non-null only between registration and onDestroy, so the check in onAttach stops a reattach
     * from registering a second receiver.
     */
    private var receiver: RefreshReceiver? = null

    // Rebinds the texts (code 10406) or only the list (code 20407) on a refresh broadcast
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives -1, which matches neither branch, so that broadcast does
            // nothing.
            val code = intent.getIntExtra("code", -1)
            // Without a view there is nothing to rebind; onStart binds the next one.
            if (view == null) return
            when (code) {
                10406 -> bindViews()
                20407 -> setupList()
            }
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        hostContext = context

        if (receiver == null) {
            registerRefreshReceiver()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v0003, container, false)
    }

    override fun onStart() {
        super.onStart()
        bindViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        receiver?.let {
            // The fragment's context must still be present here; clearing the field lets a later
            // onAttach register again.
            context!!.unregisterReceiver(it)
            receiver = null
        }
    }

    private fun bindViews() {
        view!!.findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 36)
        view!!.findViewById<TextView>(R.id.bbbbb).text = SpiritNative().oooo(2, 16)
        view!!.findViewById<TextView>(R.id.ccccc).text = SpiritNative().oooo(2, 17)

        // setOnClickListener replaces the previous listener, so repeated rebinds do not stack
        // handlers.
        view!!.findViewById<TextView>(R.id.bbbbb).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hostContext!!.startActivityIfNotRunning(hostContext!!, PageOneActivity().javaClass)
            }
        })

        view!!.findViewById<TextView>(R.id.ccccc).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                hostContext!!.startActivityIfNotRunning(hostContext!!, PageTwoActivity().javaClass)
            }
        })

        // Because of this call, code 10406 refreshes the list as well as the texts.
        setupList()
    }

    private fun setupList() {
        RecordListActivity(
            hostContext!!,
            10406,
            R.layout.v0064,
            view!!.findViewById<RecyclerView>(R.id.ddddd),
            arrayOf("10406", "6", "1", "10"),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh),
            2,
            true,
            null
        )
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()
        IntentFilter().apply {
            addAction("com.alnevel.spirit.refresh")
        }.also {
            // Only senders holding this permission reach the receiver; the null handler makes
            // onReceive run on the main thread.
            context!!.registerReceiver(receiver, it, "com.alnevel.spirit.permission.REFRESH", null)
        }
    }
}
