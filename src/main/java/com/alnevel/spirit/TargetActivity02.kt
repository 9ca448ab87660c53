/*
 * Shows a detail screen for the record whose identifiers arrive in the "param" array. The screen
 * downloads two data sets in the background: a record row and a list of field descriptions.
 * showDetails then turns the record into label/value rows, adds one read-only FormField per
 * description, and decides whether to show the action button. Pressing the button calls
 * DataHelper.clear. A broadcast carrying code 20413 hides the button again. The refresh receiver
 * is registered in initViews and released in onDestroy.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import java.util.ArrayList
import java.util.Date

class TargetActivity02 : AppCompatActivity() {

    private var refreshReceiver: DetailRefreshReceiver? = null
    private var intentParams: Array<String>? = null
    /**
     * Each entry is a two-element [label, value] pair; it is reset in initViews before new rows
     * are added.
     */
    private var items = arrayListOf<Array<String>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0005)
        intentParams = intent.getStringArrayExtra("param")
        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun initViews() {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 40)
        findViewById<Button>(R.id.eeeee).text = SpiritNative().oooo(2, 3)
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<Button>(R.id.eeeee).setOnClickListener {
            confirmAction()
        }
        // The button stays invisible, keeping its layout space, until showDetails decides whether
        // it applies.
        findViewById<Button>(R.id.eeeee).visibility = View.INVISIBLE

        items = arrayListOf()
        // These locals are assigned in the first block and read in the second, so they stay null
        // if a download yields nothing.
        var patientInfo: ArrayList<Array<String>>? = null
        var schema: ArrayList<Array<String>>? = null

        // Fetch both data sets in the background, then fill the views
        load {
            // The record is requested with parameter 1 and the field list with parameter 0.
            patientInfo = DataHelper.downloadList(this@TargetActivity02, arrayOf("104091", "9", intentParams!![1]))
            schema = DataHelper.downloadList(this@TargetActivity02, arrayOf("104101", "10", intentParams!![0]))
        } then {
            showDetails(patientInfo, schema)
        }
    }

    private fun showDetails(patientInfo: ArrayList<Array<String>>?, schema: ArrayList<Array<String>>?) {
        // Slot 0 is empty so that slots 1 to 7 line up with the row numbers. In the null case all
        // eight slots become rows with empty values, the first one with an empty label as well.
        val defLabels = arrayOf(
            "",
            SpiritNative().oooo(1, 0),
            SpiritNative().oooo(1, 1),
            SpiritNative().oooo(1, 2),
            SpiritNative().oooo(1, 3),
            SpiritNative().oooo(1, 4),
            SpiritNative().oooo(1, 5),
            SpiritNative().oooo(1, 6)
        )

        var isPast = false
        if (patientInfo != null) {
            val now = Date(System.currentTimeMillis())
            // Column 3 is parsed using a pattern from oooo(9, 1), and a null parse result throws.
            // isPast is true when that date is now or earlier.
            val verificationDate = patientInfo[0][3].parseDate(SpiritNative().oooo(9, 1))!!
            isPast = verificationDate <= now

            // Column 0 becomes a heading row with an empty value.
            items.add(arrayOf(patientInfo[0][0], ""))

            items.add(arrayOf(defLabels[1], patientInfo[0][1]))
            items.add(arrayOf(defLabels[2], patientInfo[0][3]))
            items.add(arrayOf(defLabels[3], patientInfo[0][4]))
            items.add(arrayOf(defLabels[4], patientInfo[0][5]))
            // A value of "0" in column 6 is replaced by the text from oooo(9, 0) instead of being
            // shown raw.
            if (patientInfo[0][6] == "0") {
                items.add(arrayOf(defLabels[5], SpiritNative().oooo(9, 0)))
            } else {
                items.add(arrayOf(defLabels[5], patientInfo[0][6]))
            }
            // Column 7 is reformatted, columns 2 and 8 are never shown, and column 9 closes the
            // list.
            items.add(arrayOf(defLabels[6], patientInfo[0][7].formatTwoDecimals()))
            items.add(arrayOf(defLabels[7], patientInfo[0][9]))
        } else {
            for (label in defLabels) {
                items.add(arrayOf(label, ""))
            }
        }

        // Each pair is bound to the two given view ids in layout v0080.
        RecordListActivity(
            this@TargetActivity02,
            104091,
            R.layout.v0080,
            findViewById(R.id.bbbbb),
            items,
            intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
            0,
            false
        )

        if (schema == null) {
            findViewById<TextView>(R.id.ccccc).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.ccccc).visibility = View.VISIBLE
            findViewById<TextView>(R.id.ccccc).text = SpiritNative().oooo(1, 7)
            // Columns are read as follows: 1 is the label, 8 the hint and 2 the category, where a
            // non-numeric category throws. Column 4 sets the mode only for category 18 and only
            // when it is non-empty.
            for (item in schema) {
                val formField = FormField(this)
                formField.alignment = 2
                formField.required = false
                formField.inputEnabled = false
                formField.label = item[1]
                formField.hint = item[8]
                formField.inputCategory = item[2].toInt()
                if (formField.inputCategory == 18) {
                    if (item[4].isNotEmpty()) {
                        formField.mode = item[4].toInt()
                    }
                }

                val rowParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    // Margins are raw pixels: 60 on the left and right, 30 on top.
                    setMargins(60, 30, 60, 0)
                }
                findViewById<LinearLayout>(R.id.ddddd).addView(formField, rowParams)
            }
        }

        // If entry 2 is "0", the button is always hidden. Otherwise it shows only when the date
        // lies in the future, or when the record failed to load, since isPast then stays false.
        if (intentParams!![2] == "0") {
            findViewById<Button>(R.id.eeeee).visibility = View.GONE
        } else {
            if (isPast) {
                findViewById<Button>(R.id.eeeee).visibility = View.GONE
            } else {
                findViewById<Button>(R.id.eeeee).visibility = View.VISIBLE
            }
        }
    }

    private fun confirmAction() {
        // The request uses code "20413", the same code DetailRefreshReceiver waits for before
        // hiding the button.
        DataHelper.clear(this,
            arrayOf(
                "20413",
                "13",
                intentParams!![0],
                intentParams!![1]
            )
        )
    }

    private inner class DetailRefreshReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getIntExtra("code", -1) == 20413) {
                findViewById<Button>(R.id.eeeee).visibility = View.GONE
            }
        }
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = DetailRefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }


}
