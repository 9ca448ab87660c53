/*
 * Shows one record as a two-column list, builds a form beneath it from a second download, and
 * sends the form's values back. onCreate reads the "param" string array and calls loadContent.
 * loadContent fetches the record with params[0] and binds it through bindRows, then fetches field
 * definitions with params[1] for showFields. The submit button runs validateFields before
 * submitForm packs each FormField's id and value into a JSON matrix. A receiver, registered in
 * loadContent and released in onDestroy, closes the screen on a refresh broadcast with code 20407.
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
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

class TargetActivity10 : AppCompatActivity() {

    /**
     * Only indices 0 and 1 are read, and the !! reads throw if the "param" extra was absent.
     */
    private var params: Array<String>? = null
    private var rows: ArrayList<Array<String>> = arrayListOf()
    private var refreshReceiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.v0013)

        params = intent.getStringArrayExtra("param")

        loadContent()
    }

    override fun onDestroy() {
        super.onDestroy()

        refreshReceiver?.let {
            unregisterReceiver(it)
            refreshReceiver = null
        }
    }

    private fun loadContent() {
        val aaaaa = findViewById<TextView>(R.id.aaaaa)
        aaaaa.text = SpiritNative().oooo(0, 40)

        val eeeee = findViewById<Button>(R.id.eeeee)
        eeeee.text = SpiritNative().oooo(2, 14)

        // The null check stops a second loadContent call from registering another receiver.
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }

        findViewById<Button>(R.id.eeeee).setOnClickListener {
            submitForm()
        }

        rows = arrayListOf()

        var a: ArrayList<Array<String>>? = null
        var b: ArrayList<Array<String>>? = null

        // Load the record first, then the form fields that belong to it.
        val thread = load {
            a = DataHelper.downloadList(this, arrayOf("10409", "9", params!![0]))
        }

        // The second download starts inside this callback, so field definitions are requested only
        // after the record has been bound.
        then(thread) {
            bindRows(a)

            val thread = load {
                b = DataHelper.downloadList(this, arrayOf("10413", "13", params!![1]))
            }

            then(thread) {
                showFields(b)
            }
        }
    }

    private fun bindRows(a: ArrayList<Array<String>>?) {
        // Index 0 is an empty label, so with no data nine placeholder rows result; keys[7] and
        // keys[8] take oooo(1, 8) and oooo(1, 6) in that order.
        val keys = arrayOf(
            "", SpiritNative().oooo(1, 0), SpiritNative().oooo(1, 1),
            SpiritNative().oooo(1, 2), SpiritNative().oooo(1, 3),
            SpiritNative().oooo(1, 4), SpiritNative().oooo(1, 5),
            SpiritNative().oooo(1, 8), SpiritNative().oooo(1, 6)
        )

        if (a != null) {
            // Only the first record is shown, and aa[0] becomes a header row with an empty value;
            // aa[2] is skipped, so aa[1] and aa[3] to aa[9] fill the next eight rows.
            val aa = a[0]
            rows.add(arrayOf(aa[0], ""))
            rows.add(arrayOf(keys[1], aa[1]))
            rows.add(arrayOf(keys[2], aa[3]))
            rows.add(arrayOf(keys[3], aa[4]))
            rows.add(arrayOf(keys[4], aa[5]))
            // A stored "0" is replaced by the text from oooo(9, 0), and any other value is shown
            // unchanged.
            if (aa[6] == "0") {
                rows.add(arrayOf(keys[5], SpiritNative().oooo(9, 0)))
            } else {
                rows.add(arrayOf(keys[5], aa[6]))
            }
            rows.add(arrayOf(keys[6], aa[7]))
            rows.add(arrayOf(keys[7], aa[8]))
            rows.add(arrayOf(keys[8], aa[9]))
        } else {
            for (key in keys) {
                rows.add(arrayOf(key, ""))
            }
        }

        val bbbbb = findViewById<RecyclerView>(R.id.bbbbb)

        RecordListActivity(
            this, 10409, R.layout.v0080, bbbbb, rows,
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc), 0, false
        )
    }

    private fun showFields(a: ArrayList<Array<String>>?) {
        if (a == null) {
            findViewById<TextView>(R.id.ccccc).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ccccc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ccccc).text = SpiritNative().oooo(1, 9)
            // Record layout: [0] view id, [1] label, [2] input category, [3] optional max length,
            // [4] optional mode, read only for category 18, [5] optional hint, [6] required flag.
            // A "0" in [6] makes the field required and "1" makes it optional.
            for (aa in a) {
                val c = FormField(this)
                c.id = aa[0].toInt()
                c.label = aa[1]
                c.inputCategory = aa[2].toInt()
                if (aa[3].isNotEmpty()) {
                    c.maxLength = aa[3].toInt()
                }
                if (c.inputCategory == 18) {
                    if (aa[4].isNotEmpty()) {
                        c.mode = aa[4].toInt()
                    }
                }
                c.alignment = 2
                c.required = aa[6].toInt() == 0
                c.inputEnabled = true
                if (aa[5].isNotEmpty()) {
                    c.hint = aa[5]
                }
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Margins are in pixels: 60 left and right, 30 above, and none below.
                layoutParams.setMargins(60, 30, 60, 0)
                findViewById<LinearLayout>(R.id.ddddd).addView(c, layoutParams)
            }
        }
    }

    private fun submitForm() {
        // validateFields returns true when some field's validate call returned true, so the
        // request is built only when none did.
        if (!validateFields()) {
            if (params!![0].isNotEmpty()) {
                val ddddd = findViewById<LinearLayout>(R.id.ddddd)
                val count = ddddd.childCount

                // Rows are indexed by child position, and children that are not FormField keep
                // ["", ""].
                val rows = Array(count) { arrayOf("", "") }
                for (i in 0 until count) {
                    val child = findViewById<LinearLayout>(R.id.ddddd).getChildAt(i)
                    if (child is FormField) {
                        rows[i][0] = child.getId().toString()
                        rows[i][1] = child.value ?: ""
                    }
                }

                val data = JsonArrayCodec.toJsonMatrix(rows)

                val request = arrayOf("20407", "7", params!![1], params!![0], data)

                DataHelper.clear(this, request)
            }
        }
    }

    private fun validateFields(): Boolean {
        val ddddd = findViewById<LinearLayout>(R.id.ddddd)
        val count = ddddd.childCount

        for (i in 0 until count) {
            val child = findViewById<LinearLayout>(R.id.ddddd).getChildAt(i)

            if (child is FormField) {
                // Checking stops at the first such field, which gets focus, so later fields are
                // not checked.
                if (child.validate(this)) {
                    child.requestFocus()
                    return true
                }
            }
        }

        return false
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()

        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")

        // Only senders holding this permission can deliver the refresh broadcast.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code reads as -1 and is ignored. Only 20407 closes the screen, which is
            // the same code submitForm sends as its first request element.
            when (intent.getIntExtra("code", -1)) {
                20407 -> { finish() }
            }
        }
    }
}
