/*
 * An activity that shows an edit form whose contents come from the "param" string-array extra, in
 * which an empty first entry marks a new record. onCreate reads that array, then setupViews labels
 * the fields, registers the refresh receiver, wires the buttons and, after loading lists 6 and 4,
 * wires the picker fields and fills the form. Picker screens and other senders reply through the
 * "com.alnevel.spirit.refresh" broadcast, whose code selects which params entry or field to
 * update, or closes the screen. The params array is shared mutable state that the receiver writes
 * and the button handlers later send.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class TargetActivity29 : AppCompatActivity() {

    /**
     * Indexes 0–5, 7 and 8 are read by bindParams when entry 0 is non-empty, and every handler
     * dereferences this with !!, so the launching intent must carry the extra. Entries 2 and 3
     * hold ids that picker replies overwrite and submitForm sends.
     */
    private var params: Array<String>? = null
    /**
     * Null means no receiver is registered, so setupViews does not register a second one and
     * onDestroy does not unregister twice.
     */
    private var refreshReceiver: RefreshReceiver? = null
    /**
     * Taken from params[7] or a 10504 reply, and sent as the last element by submitForm.
     */
    private var extraValue = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()

        setContentView(R.layout.v0032)
        params = intent.getStringArrayExtra("param")
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        refreshReceiver?.let {
            unregisterReceiver(it)
            refreshReceiver = null
        }
    }

    private fun setupViews() {
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 96)
        findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 73)
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 103)
        findViewById<FormField>(R.id.ddddd).hint = SpiritNative().oooo(9, 74)

        findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 104)
        findViewById<FormField>(R.id.fffff).label = SpiritNative().oooo(1, 105)
        findViewById<FormField>(R.id.kkkkk).label = SpiritNative().oooo(1, 120)

        findViewById<Button>(R.id.hhhhh).setText(SpiritNative().oooo(2, 2))
        findViewById<Button>(R.id.iiiii).setText(SpiritNative().oooo(2, 7))
        findViewById<Button>(R.id.jjjjj).setText(SpiritNative().oooo(2, 21))

        if (refreshReceiver == null) registerRefreshReceiver()

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<Button>(R.id.jjjjj).setOnClickListener { submitForm() }
        findViewById<Button>(R.id.iiiii).setOnClickListener { sendPrimaryRequest() }
        findViewById<Button>(R.id.hhhhh).setOnClickListener { confirmAndSend() }

        // bindParams resolves display text through lookupValue on lists 6 and 4, so it runs in the
        // then block chained to the load that fills those lists.
        load(this) { loadCachedLists() }.then {
            // Picker screens answer through the refresh broadcast with the code passed here
            findViewById<FormField>(R.id.eeeee).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
                startActivityWithParams(this, ResultActivity2().javaClass, arrayOf("206290", "6", R.id.eeeee.toString()))
            }
            findViewById<FormField>(R.id.fffff).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
                startActivityWithParams(this, ResultActivity2().javaClass, arrayOf("206291", "4", R.id.fffff.toString()))
            }
            findViewById<FormField>(R.id.kkkkk).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
                // This picker gets no return code, and the receiver's 10504 branch accepts its
                // reply only when the first entry is "11".
                startActivityWithParams(this, TargetActivity42().javaClass, arrayOf("11"))
            }

            bindParams()
        }
    }

    /**
     * A non-empty id means an existing record, and p[4] is compared against three native strings
     * to pick a mode. The first mode only changes the header, the second locks the form, and the
     * third also hides hhhhh. With p[0] == "", only the header is set and every field stays empty.
     */
    private fun bindParams() {
        params!!.let { p ->
            if (p[0].isNotEmpty()) {
                if (p[4] == SpiritNative().oooo(9, 6)) {
                    findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 17))
                } else if (p[4] == SpiritNative().oooo(9, 7)) {
                    disableInputs()
                } else if (p[4] == SpiritNative().oooo(9, 8)) {
                    findViewById<Button>(R.id.hhhhh).visibility = View.GONE
                    disableInputs()
                }

                findViewById<FormField>(R.id.ccccc).value = p[1]
                findViewById<FormField>(R.id.ddddd).value = p[5]

                // p[2] and p[3] are ids, shown as the text that lookupValue finds in lists 6 and
                // 4.
                findViewById<FormField>(R.id.eeeee).value = (application as Global).lookupValue(6, p[2])
                findViewById<FormField>(R.id.fffff).value = (application as Global).lookupValue(4, p[3])
                extraValue = p[7]
                findViewById<FormField>(R.id.kkkkk).value = p[8]
            } else {
                findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 18))
            }
        }
    }

    /**
     * Overwrites the header, so both locking modes show oooo(0, 19) rather than any earlier text.
     */
    private fun disableInputs() {
        findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 19))

        findViewById<FormField>(R.id.ccccc).inputEnabled = false
        findViewById<FormField>(R.id.ddddd).inputEnabled = false

        findViewById<FormField>(R.id.eeeee).findViewById<EditText>(R.id.bbbbbb).isEnabled = false
        findViewById<FormField>(R.id.fffff).findViewById<EditText>(R.id.bbbbbb).isEnabled = false

        findViewById<Button>(R.id.jjjjj).visibility = View.GONE
        findViewById<Button>(R.id.iiiii).visibility = View.GONE
    }

    /**
     * Sends only when focusInvalidField finds no flagged field. A new record sends seven elements
     * tagged "20629", and an existing one inserts its id as an eighth element tagged "20630". The
     * values of ccccc and ddddd must be non-null or !! throws.
     */
    private fun submitForm() {
        if (!focusInvalidField()) {
            params!!.let {
                if (it[0].isEmpty()) {
                    DataHelper.clear(this, arrayOf("20629", "29", findViewById<FormField>(R.id.ccccc).value!!, it[2], it[3], findViewById<FormField>(R.id.ddddd).value!!, extraValue))
                } else {
                    DataHelper.clear(this, arrayOf("20630", "30", it[0], findViewById<FormField>(R.id.ccccc).value!!, it[2], it[3], findViewById<FormField>(R.id.ddddd).value!!, extraValue))
                }
            }
        }
    }

    /**
     * Without an id, gggg(this, 19) is called instead of sending anything.
     */
    private fun sendPrimaryRequest() {
        params!!.let { p ->
            if(p[0] == "") {
                SpiritNative().gggg(this, 19)
            } else {
                DataHelper.clear(this, arrayOf("20610", "10", p[0]))
            }
        }
    }

    /**
     * The send waits for confirmation in dialog 20611, and params!![0] is read again when the
     * button is clicked.
     */
    private fun confirmAndSend() {
        params!!.let { p ->
            if(p[0] == "") {
                SpiritNative().gggg(this, 19)
            } else {
                DialogHelper.showConfirmDialog(this, 20611, DialogInterface.OnClickListener { _, _ ->
                    DataHelper.clear(this, arrayOf("20611", "11", params!![0]))
                })
            }
        }
    }

    // Focuses the first form field flagged by its check; true if one was found
    private fun focusInvalidField(): Boolean {
        // Only direct children of bbbbb are checked, in child order, so a FormField nested inside
        // another layout is skipped and the first flagged field wins.
        val childCount = findViewById<ConstraintLayout>(R.id.bbbbb).childCount
        for (i in 0 until childCount) {
            val view = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            if (view is FormField && view.validate(this)) {
                view.requestFocus()
                return true
            }
        }
        return false
    }

    /**
     * A null download is stored as an empty list, so lookupValue later works on an empty list
     * instead of null.
     */
    private fun loadCachedLists() {
        (application as Global).setList(6, DataHelper.downloadList(this, arrayOf("10621", "21")) ?: arrayListOf())
        (application as Global).setList(4, DataHelper.downloadList(this, arrayOf("10000", "0", "4", "")) ?: arrayListOf())
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        IntentFilter().let {
            it.addAction("com.alnevel.spirit.refresh")
            // RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps from delivering to
            // this receiver; below it, the signature permission does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(refreshReceiver, it, Context.RECEIVER_NOT_EXPORTED)
            } else {
                registerReceiver(refreshReceiver, it, "com.alnevel.spirit.permission.REFRESH", null)
            }
        }
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a code gets -1, which matches no branch and is ignored.
            intent.getIntExtra("code", -1).also { code ->
                when (code) {
                    10504 -> {
                        intent.getStringArrayExtra("param")?.let { p ->
                            if (p.size >= 3 && p[0] == "11") {
                                extraValue = p[1]
                                findViewById<FormField>(R.id.kkkkk).value = p[2]
                            }
                        }
                    }
                    // The id goes into params[2] so that submitForm sends it, and the label goes
                    // into the field. For example, param = ["5", "X"] sets params[2] to "5" and
                    // shows "X" in eeeee.
                    206290 -> {
                        val param = intent.getStringArrayExtra("param")
                        if (param != null && param.size >= 2) {
                            params!![2] = param[0]
                            findViewById<FormField>(R.id.eeeee).value = param[1]
                        }
                    }
                    // Same as 206290, but for params[3] and fffff, the list-4 picker.
                    206291 -> {
                        val param = intent.getStringArrayExtra("param")
                        if (param != null && param.size >= 2) {
                            params!![3] = param[0]
                            findViewById<FormField>(R.id.fffff).value = param[1]
                        }
                    }
                    // 20629 is also the tag that submitForm sends for a new record, and it closes
                    // this screen.
                    20629 -> {
                        finish()
                    }
                }
            }
        }
    }
}
