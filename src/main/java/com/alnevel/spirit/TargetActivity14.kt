/*
 * Runs a form screen with three FormField views and two buttons, whose texts all come from
 * SpiritNative().oooo. onCreate hides the action bar, sets the layout and calls initViews, which
 * registers a broadcast receiver, wires the click handlers and then runs cacheServerData in load
 * before fetchAndBind fills the fields. The values array is shared by fetchAndBind, submit and
 * CommandReceiver, and each of them keeps it in step with the fields. The receiver is registered
 * in initViews and released in onDestroy.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class TargetActivity14: AppCompatActivity() {

    private var receiver: CommandReceiver? = null
    /**
     * Slot 0 goes with ccccc, slot 1 with ddddd and slot 2 with eeeee. For ddddd and eeeee the
     * slot keeps a different value from the text the field shows.
     */
    private var values: Array<String> = Array(3) { "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0017)
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check and the reset stop unregisterReceiver from being called twice for the
        // same receiver.
        if (receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 48)
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 74)
        findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 92)
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 75)
        findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 76)
        findViewById<Button>(R.id.fffff).text = SpiritNative().oooo(2, 28)
        findViewById<Button>(R.id.ggggg).text = SpiritNative().oooo(2, 21)

        // Initialize command receiver
        if (receiver == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<FormField>(R.id.eeeee).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            // Tag "4" comes back as param[0] of a code-10504 broadcast, so CommandReceiver knows
            // the result is for eeeee.
            startActivityWithParams(this, TargetActivity42().javaClass, arrayOf("4"))
        }

        findViewById<Button>(R.id.ggggg).setOnClickListener {
            submit()
        }

        findViewById<Button>(R.id.fffff).setOnClickListener {
            openProfile()
        }

        load { cacheServerData() }.then {
            // This listener is only attached after cacheServerData has finished, so tapping ddddd
            // before then does nothing. The "201050" passed here matches a branch in
            // CommandReceiver.
            findViewById<FormField>(R.id.ddddd).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
                startActivityWithParams(this, ResultActivity2().javaClass, arrayOf("201050", "2", R.id.bbbbbb.toString()))
            }
            fetchAndBind()
        }
    }

    private fun cacheServerData() {
        val list = DataHelper.downloadList(this, arrayOf("10000", "0", "2", ""))
        (application as Global).setList(2, list ?: arrayListOf())
    }

    fun fetchAndBind() {
        var list: ArrayList<Array<String>>? = null
        // The block assigns list and then reads it. Null leaves the fields unchanged, but an empty
        // list throws at index 0. For row 0, column 0 fills slot 0 and ccccc, column 1 fills slot
        // 1 while ddddd shows column 2, and column 5 fills slot 2 while eeeee shows column 6.
        load { list = DataHelper.downloadList(this, arrayOf("10103", "3")) }.then {
            if (list != null) {
                values[0] = list!![0][0]
                findViewById<FormField>(R.id.ccccc).value = list!![0][0]
                values[1] = list!![0][1]
                findViewById<FormField>(R.id.ddddd).value = list!![0][2]
                values[2] = list!![0][5]
                findViewById<FormField>(R.id.eeeee).value = list!![0][6]
            }
        }
    }

    private fun submit() {
        // Submission only goes ahead when validate returns false.
        if (findViewById<FormField>(R.id.ccccc).validate(this)) {
            return
        }
        // Only slot 0 is reread from its field. Slots 1 and 2 keep whatever fetchAndBind or the
        // receiver last stored.
        values[0] = findViewById<FormField>(R.id.ccccc).value!!
        DataHelper.clear(this, arrayOf("20105", "5", values[0], values[1], "", values[2]))
    }

    private fun openProfile() {
        startActivityWithParams(this, TargetActivity42().javaClass, arrayOf("9"))
    }

    private fun registerRefreshReceiver() {
        receiver = CommandReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.alnevel.spirit.refresh")
        // Only senders that hold this permission can deliver the refresh broadcast.
        registerReceiver(receiver, intentFilter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    inner class CommandReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "code" extra gives -1, which matches no branch.
            when (intent.getIntExtra("code", -1)) {
                10504 -> {
                    val picked = intent.getStringArrayExtra("param")
                    if (picked[0] == "4") {
                        values[2] = picked[1]
                        findViewById<FormField>(R.id.eeeee).value = picked[2]
                    }
                    // Tag "9" comes from openProfile. Confirming the dialog sends picked[1].
                    if (picked[0] == "9") {
                        DialogHelper.showOptionDialog(context, 2, picked[2], DialogInterface.OnClickListener {
                            _, _ ->
                            DataHelper.clear(context, arrayOf("20511", "11", picked[1]))
                        })
                    }
                }
                201050 -> {
                    val picked = intent.getStringArrayExtra("param")
                    // param[0] is the value stored in slot 1, and param[1] is the text ddddd
                    // shows.
                    values[1] = picked[0]
                    findViewById<FormField>(R.id.ddddd).value = picked[1]
                }
            }
        }
    }
}
