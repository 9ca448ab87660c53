/*
 * Presents a one- or two-field form whose layout and sent command depend on the mode in the first
 * passed parameter. initViews reads the "param" array, sets up ccccc and ddddd for the mode and
 * registers a refresh receiver. The confirm button runs sendCommand, which validates the visible
 * FormField children and passes an argument array to DataHelper.clear. A refresh broadcast with
 * code 20102 or 20106, the codes that lead those arrays, closes the screen, and onDestroy
 * unregisters the receiver.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import kotlinx.android.synthetic.main.v0048.*

class TargetActivity46 : AppCompatActivity() {

    // Non-null only while registered; onDestroy unregisters it and clears it.
    private var receiver: RefreshReceiver? = null
    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0048)
        //获取传递过来的参数
        params = intent.getStringArrayExtra("param")
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    private fun initViews() {
        fffff.text = SpiritNative().oooo(2, 3)
        ggggg.text = SpiritNative().oooo(2, 24)

        if (receiver == null) {
            registerRefreshReceiver()
        }

        //标题
        aaaaa.text = SpiritNative().oooo(0, 30) + params!![1]
        //动态布局
        when (params!![0].toInt()) {
            1, 2, 4 -> {
                ccccc.label = params!![1]
                ccccc.hint = params!![2]
                ccccc.maxLength = params!![3].toInt()
                // A GONE ddddd is also skipped by focusFirstInvalid, so it never blocks sending.
                ddddd.visibility = View.GONE
            }
            5 -> {
                ccccc.label = params!![1]
                ddddd.label = params!![4]
                ccccc.hint = params!![5]
                ccccc.maxLength = params!![6].toInt()
                ccccc.inputCategory = 14
                ddddd.inputCategory = 0
            }
            6 -> {
                ccccc.label = params!![1]
                ddddd.label = params!![4]
                ccccc.hint = params!![5]
                ccccc.inputCategory = 12
                ddddd.inputCategory = 0
            }
            7 -> {
                ccccc.label = params!![1]
                ddddd.label = params!![4]
                ccccc.hint = params!![5]
                ccccc.inputCategory = 15
                ddddd.inputCategory = 0
            }
        }

        toolbar.setNavigationOnClickListener {
            finish()
        }
        ggggg.setOnClickListener {
            sendCommand()
        }
        fffff.setOnClickListener {
            finish()
        }
    }

    private fun sendCommand() {
        // Nothing is sent while any visible field fails validation, and modes without a branch,
        // such as 3, send nothing.
        if (!focusFirstInvalid()) {
            when (params!![0].toInt()) {
                // Modes 1, 2 and 4 send code 20106 with ccccc's value and differ only in the last
                // element.
                1 -> {
                    val jj = ccccc.value!!
                    DataHelper.clear(this, arrayOf("20106", "6", jj, "90"))
                }
                2 -> {
                    val jj = ccccc.value!!
                    DataHelper.clear(this, arrayOf("20106", "6", jj, "3"))
                }
                4 -> {
                    val jj = ccccc.value!!
                    DataHelper.clear(this, arrayOf("20106", "6", jj, "92"))
                }
                // Modes 5 to 7 send code 20102 with both values; mode 7 upper-cases the first
                // value before sending.
                5 -> {
                    val jj = ccccc.value!!
                    val ii = ddddd.value!!
                    DataHelper.clear(this, arrayOf("20102", "2", jj, ii, "2"))
                }
                6 -> {
                    val jj = ccccc.value!!
                    val ii = ddddd.value!!
                    DataHelper.clear(this, arrayOf("20102", "2", jj, ii, "5"))
                }
                7 -> {
                    val jj = ccccc.value!!.toUpperCase()
                    val ii = ddddd.value!!
                    DataHelper.clear(this, arrayOf("20102", "2", jj, ii, "4"))
                }
            }
        }
    }

    // Walks bbbbb's children in order and stops at the first visible FormField whose validate
    // returns true, focusing it and returning true; false means no such field exists and lets
    // sendCommand proceed.
    private fun focusFirstInvalid(): Boolean {
        for (count in 0 until bbbbb.childCount) {
            val v = bbbbb.getChildAt(count)
            if (v is FormField && v.visibility != View.GONE) {
                if (v.validate(this)) {
                    v.requestFocus()
                    return true
                }
            }
        }
        return false
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only senders holding the refresh permission can deliver to this receiver.
        registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code reads as -1, which matches neither code and is ignored.
            val code = intent.getIntExtra("code", -1)
            // Close the screen for either of the two command codes sent from here
            if (code == 20102 || code == 20106) {
                finish()
            }
        }
    }
}
