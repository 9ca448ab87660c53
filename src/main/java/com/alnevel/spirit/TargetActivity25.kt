/*
 * Shows one record's form from a string array passed in the launching intent, holding the record
 * id, the field value and the state. An empty id puts the screen in new-record mode, where the
 * detail section and two buttons are hidden. Otherwise the state string picks which controls stay
 * enabled, and the record list is loaded. The three buttons send request arrays to
 * DataHelper.clear. A receiver registered in initViews and removed in onDestroy handles result
 * broadcasts: code 20601 stores the new id and shows the hidden views, and codes 20607 and 20628
 * reload the list.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView

class TargetActivity25 : AppCompatActivity() {
    // params: [0]=record id, [1]=field value, [2]=state
    private var params: Array<String>? = null
    /**
     * Replaced with a new instance on every loadRecords call, so a refresh builds a fresh list.
     */
    private var adapter: RecordListActivity? = null
    /**
     * Non-null only while registered, which lets onDestroy unregister it exactly once.
     */
    private var refreshReceiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0028)
        // Later code indexes slots 0 to 2 with !!, so the caller must pass at least three
        // elements. TargetActivity26 passes four empty strings for a new record.
        params = intent.getStringArrayExtra("param")
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (refreshReceiver != null) { unregisterReceiver(refreshReceiver); refreshReceiver = null }
    }

    private fun initViews() {
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 93)
        findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 73)

        findViewById<TextView>(R.id.eeeee).text = SpiritNative().oooo(2, 29)
        findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 2)
        findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 7)
        findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 21)

        // The null check keeps a second call from registering the receiver twice.
        if (refreshReceiver == null) registerRefreshReceiver()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<TextView>(R.id.eeeee).setOnClickListener {
            // Sends a five-slot array to TargetActivity27 with the record id in slot 0, the state
            // in slot 4 and empty strings elsewhere.
            startActivityWithParams(this, TargetActivity27().javaClass,
                Array(5) { "" }.also { it[0] = params!![0]; it[4] = params!![2] })
        }
        findViewById<Button>(R.id.jjjjj).setOnClickListener { submitRequest() }
        findViewById<Button>(R.id.iiiii).setOnClickListener { requestCancel() }
        findViewById<Button>(R.id.hhhhh).setOnClickListener { confirmRequest() }

        updateStatusViews()
    }

    private fun updateStatusViews() {
        // An empty id means the record has not been created yet, so views that need an id are
        // hidden.
        if (params!![0].isEmpty()) {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 9)
            findViewById<ConstraintLayout>(R.id.ddddd).visibility = View.GONE
            findViewById<Button>(R.id.hhhhh).visibility = View.GONE
            findViewById<Button>(R.id.iiiii).visibility = View.GONE
        } else {
            // Each branch compares against a string built at runtime. A state that matches no
            // branch leaves the buttons as initViews set them.
            when (params!![2]) {
                SpiritNative().oooo(9, 6) -> {
                    findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 10)
                }
                SpiritNative().oooo(9, 7) -> {
                    disableSubmit()
                }
                SpiritNative().oooo(9, 8) -> {
                    findViewById<Button>(R.id.hhhhh).visibility = View.GONE
                    disableSubmit()
                }
            }
            findViewById<FormField>(R.id.ccccc).value = params!![1]
            loadRecords()
        }
    }

    /**
     * Makes the form read-only: the field and the eeeee view are disabled, and the submit and
     * cancel buttons are hidden.
     */
    private fun disableSubmit() {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 11)
        findViewById<FormField>(R.id.ccccc).inputEnabled = false
        findViewById<TextView>(R.id.eeeee).isEnabled = false
        findViewById<TextView>(R.id.eeeee).text = SpiritNative().oooo(2, 8)
        findViewById<Button>(R.id.jjjjj).visibility = View.GONE
        findViewById<Button>(R.id.iiiii).visibility = View.GONE
    }

    private fun loadRecords() {
        // The adapter gets the same request array that downloadList uses, along with the record id
        // and state.
        adapter = RecordListActivity(this, 10620, R.layout.v0073,
            findViewById(R.id.fffff),
            arrayOf("10620", "20", params!![0]),
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
            0, false, arrayOf(params!![0], params!![2]))
        // After the download returns a non-null result, the iiiii button is shown only in the
        // oooo(9, 6) state. In the other matched states disableSubmit has already hidden it.
        load { DataHelper.downloadList(this, arrayOf("10620", "20", params!![0])) }.then { if (it != null) {
            if (params!![2] == SpiritNative().oooo(9, 6)) {
                findViewById<Button>(R.id.iiiii).visibility = View.VISIBLE
            }
        }}
    }

    private fun submitRequest() {
        // Stops the submission when any form field fails validation.
        if (focusInvalidInput()) return
        // A new record sends code 20601 with only the field value. An existing record sends 20602
        // and also includes its id.
        if (params!![0].isEmpty()) {
            DataHelper.clear(this,
                arrayOf("20601", "1", findViewById<FormField>(R.id.ccccc).value!!))
        } else {
            DataHelper.clear(this,
                arrayOf("20602", "2", params!![0], findViewById<FormField>(R.id.ccccc).value!!))
        }
    }

    private fun requestCancel() {
        // Without an id there is nothing to cancel, so gggg is called and no request is sent.
        if (params!![0] == "") { SpiritNative().gggg(this, 9); return }
        DataHelper.clear(this, arrayOf("20603", "3", params!![0]))
    }

    private fun confirmRequest() {
        if (params!![0] == "") { SpiritNative().gggg(this, 9); return }
        // The request is sent only from the dialog's positive click, so dismissing the dialog
        // sends nothing.
        DialogHelper.showConfirmDialog(this, 20604, DialogInterface.OnClickListener { _, _ ->
            DataHelper.clear(this, arrayOf("20604", "4", params!![0]))
        })
    }

    // Focuses the first form field that reports invalid input.
    private fun focusInvalidInput(): Boolean {
        // The loop treats a true result from validate as a failure and stops at the first such
        // child. It returns false when no child fails or when the layout has no children.
        for (i in 0 until findViewById<ConstraintLayout>(R.id.bbbbb).childCount) {
            val v = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            if (v is FormField && v.validate(this)) {
                v.requestFocus()
                return true
            }
        }
        return false
    }

    /**
     * Updates params in place so later actions use the new id. For example, a broadcast with data
     * 42 leaves params as "42", the current field value and oooo(9, 6). A missing extra gives
     * "-1".
     */
    private fun storeResult(recordId: String) {
        params!![0] = recordId
        params!![1] = findViewById<FormField>(R.id.ccccc).value!!
        params!![2] = SpiritNative().oooo(9, 6)
        findViewById<ConstraintLayout>(R.id.ddddd).visibility = View.VISIBLE
        findViewById<Button>(R.id.hhhhh).visibility = View.VISIBLE
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only broadcasts from senders that hold the refresh permission are delivered.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other code is ignored, including -1 when the extra is missing.
            when (intent.getIntExtra("code", -1)) {
                20601 -> storeResult(intent.getLongExtra("data", -1L).toString())
                20607, 20628 -> loadRecords()
            }
        }
    }
}
