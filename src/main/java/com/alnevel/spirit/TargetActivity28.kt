/*
 * Shows a detail screen built from the string array passed in the launching intent's "param"
 * extra, fills fixed fields from that array, and then adds more form fields built from two lists
 * downloaded in the background. Control runs from onCreate to initViews, which loads list 5 into
 * Global, then fillFields, then loadExtras, and finally buildRows. buildRows leaves the last row's
 * column 7 in lastCode, and submitRequest sends that value together with "1" or "0" depending on
 * which button was pressed. A broadcast carrying code 20623 opens a dialog whose button closes the
 * screen, and the receiver is unregistered in onDestroy.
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
import android.widget.LinearLayout
import android.widget.TextView

class TargetActivity28 : AppCompatActivity() {
    /**
     * Kept so onDestroy can unregister it; null means nothing is registered.
     */
    private var receiver: RefreshReceiver? = null
    /**
     * Indexes 1 to 9, 11 and 12 are read with !!, so the extra must be present and hold at least
     * 13 entries.
     */
    private var params: Array<String>? = null
    /**
     * Holds the CellView built for the most recent type-6 row; a later type-6 row replaces it.
     */
    private var inputView: CellView? = null
    /**
     * Copied into each CellView's buttonVisible when the view is built.
     */
    private var enabled = false
    /**
     * Stored values, matched to built fields by id in column 0, with the value in column 1; stays
     * null if the download returns null.
     */
    private var extraRows: ArrayList<Array<String>>? = null
    /**
     * Field definitions: column 0 is the view id, 1 the type code, 2 the label, 3 the max length,
     * 4 the mode or list type, 6 the required flag and 7 the code kept in lastCode.
     */
    private var fieldRows: ArrayList<Array<String>>? = null
    /**
     * Sent as the last request element; it stays empty until buildRows has processed at least one
     * row.
     */
    private var lastCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the theme provides no action bar; the layout's own Toolbar handles
        // navigation instead.
        supportActionBar!!.hide()
        setContentView(R.layout.v0031)
        // Must be read before initViews, because fillFields and submitRequest both index into it.
        params = intent.getStringArrayExtra("param")
        initViews()
    }
    override fun onDestroy() {
        super.onDestroy()
        if (receiver != null) {
            // Setting the field to null afterwards keeps a repeated destroy path from
            // unregistering twice.
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    private fun initViews() {
        findViewById<FormField>(R.id.eeeee).label = (
            SpiritNative().oooo(1, 96)
        )
        findViewById<FormField>(R.id.fffff).label = (
            SpiritNative().oooo(1, 97)
        )
        findViewById<FormField>(R.id.ggggg).label = (
            SpiritNative().oooo(1, 98)
        )
        findViewById<FormField>(R.id.hhhhh).label = (
            SpiritNative().oooo(1, 99)
        )
        findViewById<FormField>(R.id.jjjjj).label = (
            SpiritNative().oooo(1, 100)
        )
        findViewById<FormField>(R.id.kkkkk).label = (
            SpiritNative().oooo(1, 101)
        )
        findViewById<FormField>(R.id.lllll).label = (
            SpiritNative().oooo(1, 102)
        )
        findViewById<Button>(R.id.nnnnn).setText(
            SpiritNative().oooo(2, 30)
        )
        findViewById<Button>(R.id.ooooo).setText(
            SpiritNative().oooo(2, 31)
        )

        // Ensures one receiver per instance.
        if (receiver == null) {
            registerRefreshReceiver()
        }
        // The ooooo button sends "1" and the nnnnn button sends "0"; both send the same request
        // apart from this code.
        findViewById<Button>(R.id.ooooo).setOnClickListener { submitRequest("1") }
        findViewById<Button>(R.id.nnnnn).setOnClickListener { submitRequest("0") }
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // fillFields runs only after list 5 is stored, so its lookupValue(5, …) call can find
        // entries.
        load<Unit>(this) {
            pushListToGlobal()
        }.then {
            fillFields()
        }
    }

    private fun fillFields() {
        findViewById<FormField>(R.id.eeeee).value = params!![4]
        // Translates the code in params[3] through list 5, which pushListToGlobal stored.
        findViewById<FormField>(R.id.fffff).value = (
            (application as Global).lookupValue(5, params!![3])
        )
        findViewById<FormField>(R.id.ggggg).value = params!![5]
        findViewById<FormField>(R.id.hhhhh).value = params!![8]
        // An empty params[9] selects the editable layout, where only jjjjj takes input and kkkkk
        // and lllll are hidden; otherwise all three show fixed values, cannot be edited, and mmmmm
        // is hidden.
        if (params!![9].isEmpty()) {
            findViewById<TextView>(R.id.aaaaa).setText(
                SpiritNative().oooo(
                    0,
                    82
                )
            )
            findViewById<FormField>(R.id.jjjjj).inputEnabled = true
            findViewById<FormField>(R.id.jjjjj).inputFocusable = true
            findViewById<FormField>(R.id.kkkkk).visibility = View.GONE
            findViewById<FormField>(R.id.lllll).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.aaaaa).setText(
                SpiritNative().oooo(
                    0,
                    16
                )
            )
            // The hint is cleared so it does not appear next to the filled-in value.
            findViewById<FormField>(R.id.jjjjj).hint = ""
            findViewById<FormField>(R.id.jjjjj).value = params!![7]
            // A params[6] of "0" picks one text; any other value picks the other.
            if (params!![6] == "0") {
                findViewById<FormField>(R.id.kkkkk).value = (
                    SpiritNative().oooo(
                        9,
                        9
                    )
                )
            } else {
                findViewById<FormField>(R.id.kkkkk).value = (
                    SpiritNative().oooo(
                        9,
                        10
                    )
                )
            }
            findViewById<FormField>(R.id.lllll).value = params!![9]
            findViewById<FormField>(R.id.jjjjj).inputEnabled = false
            findViewById<FormField>(R.id.kkkkk).inputEnabled = false
            findViewById<FormField>(R.id.lllll).inputEnabled = false
            findViewById<ConstraintLayout>(R.id.mmmmm).visibility =
                View.GONE
        }
        // Both branches go on to load the extra rows.
        loadExtras()
    }

    private fun loadExtras() {
        // extraRows and fieldRows are filled in the background before buildRows runs, so each
        // built field can pick up its stored value by matching id in column 0.
        load<Unit>(this) {
            // extraRows is keyed by params[1] and params[2], while fieldRows is keyed by
            // params[3].
            extraRows = DataHelper.downloadList(this, arrayOf("10612", "12", params!![1], params!![2]))
            fieldRows = DataHelper.downloadList(this, arrayOf("10610", "10", params!![3]))
        }.then {
            buildRows()
        }
    }

    private fun pushListToGlobal() {
        // A null download is stored as an empty list, so later lookups still find a list for type
        // 5.
        val list = DataHelper.downloadList(this, arrayOf("10000", "0", "5", ""))
        (application as Global).setList(5, list ?: arrayListOf())
    }
    private fun buildRows() {
        // The local copy allows a smart cast; if the download gave null, no rows are built.
        val list = fieldRows
        if (list != null) {
            for (row in list) {
                // Overwritten for each row, so after the loop it holds the last row's column 7.
                lastCode = row[7]
                // one field per row, built according to the type code in row[1]
                when (row[1].toInt()) {
                    0, 1, 2, 4, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 -> {
                        val pan = FormField(this)
                        pan.setId(row[0].toInt())
                        pan.inputCategory = row[1].toInt()
                        pan.label = row[2]
                        // An empty column 3 leaves FormField's own default max length in place.
                        if (row[3].isNotEmpty()) {
                            pan.maxLength = row[3].toInt()
                        }
                        // Column 4 is used as the mode only for category 18.
                        if (pan.inputCategory == 18 && row[4].isNotEmpty()) {
                            pan.mode = row[4].toInt()
                        }
                        pan.multilineEnabled = false
                        pan.inputEnabled = false
                        // A field is required when column 6 is "0".
                        pan.required = row[6] == "0"
                        // The margins are in pixels.
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        // The margins are given in pixels, not dp.
                        params.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(pan, params)
                        // The first matching row wins because of the break; for example,
                        // [["12","a"],["12","b"]] gives field 12 the value "a".
                        if (extraRows != null) {
                            for (temp in extraRows!!) {
                                if (temp[0] == row[0]) {
                                    pan.value = temp[1]
                                    break
                                }
                            }
                        }
                    }
                    3 -> {
                        val pan = FormField(this)
                        pan.setId(row[0].toInt())
                        pan.inputCategory = row[1].toInt()
                        pan.label = row[2]
                        if (row[3].isNotEmpty()) {
                            pan.maxLength = row[3].toInt()
                        }
                        // This branch differs from the one above only in allowing multiple lines
                        // and never setting the mode.
                        pan.multilineEnabled = true
                        pan.inputEnabled = false
                        pan.required = row[6] == "0"
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(pan, params)
                        if (extraRows != null) {
                            for (temp in extraRows!!) {
                                if (temp[0] == row[0]) {
                                    pan.value = temp[1]
                                    break
                                }
                            }
                        }
                    }
                    5 -> {
                        val pan = FormField(this)
                        pan.setId(row[0].toInt())
                        pan.inputCategory = row[1].toInt()
                        pan.alignment = 2
                        pan.label = row[2]
                        // Unlike the other branches, column 4 must hold a number here, or toInt
                        // throws.
                        pan.listType = row[4].toInt()
                        pan.multilineEnabled = false
                        pan.required = row[6] == "0"
                        pan.inputEnabled = false
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(pan, params)
                        if (extraRows != null) {
                            for (temp in extraRows!!) {
                                if (temp[0] == row[0]) {
                                    // code keeps the raw stored value, while value shows the text
                                    // looked up for it in Global's list of this listType.
                                    pan.code = temp[1]
                                    pan.value = (
                                        (application as Global).lookupValue(
                                            pan.listType, temp[1]
                                        )
                                    )
                                    break
                                }
                            }
                        }
                    }
                    6 -> {
                        inputView = CellView(this, this)
                        inputView!!.id = row[0].toInt()
                        inputView!!.titleString = row[2]
                        inputView!!.buttonVisible = enabled
                        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                        params.setMargins(60, 30, 60, 0)
                        findViewById<LinearLayout>(R.id.ddddd).addView(inputView, params)
                        if (extraRows != null) {
                            for (temp in extraRows!!) {
                                if (temp[0] == row[0]) {
                                    // Captured in a local so the later callback updates this exact
                                    // cell, even if a later type-6 row replaces inputView.
                                    val cell = inputView!!
                                    // this.params is needed because the local LayoutParams named
                                    // params shadows the field; the downloaded name has "-1"
                                    // appended and becomes the cell's imageName.
                                    load(this) {
                                        DataHelper.download(
                                            this, arrayOf(
                                                "10618", "18", this.params!![1], this.params!![2],
                                                row[0]
                                            )
                                        )
                                    }.then { cell.imageName = it + "-1" }
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun submitRequest(code: String) {
        // The request contains two fixed values, params entries 1, 2, 11 and 12, the button code,
        // jjjjj's value (its !! throws if the value is null) and lastCode.
        val request = arrayOf(
            "20623",
            "23",
            params!![1],
            params!![2],
            params!![11],
            params!![12],
            code,
            findViewById<FormField>(R.id.jjjjj).value!!,
            lastCode
        )
        // The receiver below reacts to 20623, the same number that starts this request.
        DataHelper.clear(this, request)
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Because the permission is passed to registerReceiver, only senders that hold it can
        // deliver to this receiver.
        registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra gives -1; this and every other code except 20623 are ignored.
            val code = intent.getIntExtra("code", -1)
            if (code == 20623) {
                // The dialog's button closes this screen.
                DialogHelper.showResourceDialog(
                    context,
                    code,
                    DialogInterface.OnClickListener { _, _ -> finish() })
            }
        }
    }
}
