/*
 * Edits two form fields and submits them through DataHelper.clear. An empty params[0] gives a
 * different title, blank fields and a "20301" request. Otherwise the fields start from params[1]
 * and params[2], and the request carries params[0] with "20302". Tapping a field opens
 * DateTimePickerActivity with a code. A receiver registered in setupListeners routes broadcasts
 * with matching codes back into that field, or closes the page on 20301 or 20302. onDestroy
 * unregisters the receiver.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class TargetActivity20 : AppCompatActivity() {

    /**
     * Needs at least three entries. submit writes the edited field values back into slots 1 and 2.
     */
    private var params: Array<String>? = null
    private var receiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.v0023)

        params = intent.getStringArrayExtra("param")

        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 87)
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 88)

        findViewById<Button>(R.id.eeeee).setText(SpiritNative().oooo(2, 21))

        // This is the same emptiness test that submit uses, so the title chosen here matches the
        // request sent later.
        if (params!![0].isEmpty()) {
            findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 7))
        } else {
            findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 56))

            findViewById<FormField>(R.id.ccccc).value = params!![1]
            findViewById<FormField>(R.id.ddddd).value = params!![2]
        }

        setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()

        if (receiver != null) {
            unregisterReceiver(receiver)
            // Nulled so that setupListeners would register a fresh receiver if it ran again.
            receiver = null
        }
    }

    // Closes the page on a submit result and fills in values picked on the picker page.
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "code" extra gives -1, which matches no branch, so the broadcast is
            // ignored.
            when (intent.getIntExtra("code", -1)) {
                20301, 20302 -> {
                    finish()
                }

                // 2030000 and 2030001 are the codes that setupListeners hands to the picker for
                // ccccc and ddddd. The "param" extra becomes that field's value.
                2030000 -> {
                    val value = intent.getStringExtra("param")
                    findViewById<FormField>(R.id.ccccc).value = value
                }

                2030001 -> {
                    val value = intent.getStringExtra("param")
                    findViewById<FormField>(R.id.ddddd).value = value
                }
            }
        }
    }

    private fun setupListeners() {
        if (receiver == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<FormField>(R.id.ccccc).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            // The picker gets the field's code and its current value. value!! throws if the field
            // has no value.
            startActivityWithParams(this@TargetActivity20, DateTimePickerActivity().javaClass, arrayOf("2030000", findViewById<FormField>(R.id.ccccc).value!!))
        }

        findViewById<FormField>(R.id.ddddd).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            startActivityWithParams(this@TargetActivity20, DateTimePickerActivity().javaClass, arrayOf("2030001", findViewById<FormField>(R.id.ddddd).value!!))
        }

        findViewById<Button>(R.id.eeeee).setOnClickListener {
            submit()
        }
    }

    private fun submit() {
        // Nothing is sent while any field fails. The failing field receives focus instead.
        if (!focusInvalidField()) {
            params!![1] = findViewById<FormField>(R.id.ccccc).value!!
            params!![2] = findViewById<FormField>(R.id.ddddd).value!!

            // A "20301" request sends only the two values. A "20302" request also sends the id
            // from params[0].
            if (params!![0] == "") {
                DataHelper.clear(this, arrayOf("20301", "1", params!![1], params!![2]))
            } else {
                DataHelper.clear(this, arrayOf("20302", "2", params!![0], params!![1], params!![2]))
            }
        }
    }

    // Focuses the first field that fails validation; returns true if there was one.
    private fun focusInvalidField(): Boolean {
        var i = 0
        val vg = findViewById<ConstraintLayout>(R.id.bbbbb)
        val ic = vg.childCount
        while (i < ic) {
            val child = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            // Only direct children of bbbbb that are FormField are checked, in child order. A true
            // result from validate counts as a failure, so the first such field wins.
            if (child is FormField && child.validate(this)) {
                child.requestFocus()
                return true
            }
            i++
        }
        return false
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()
        val filter = IntentFilter()
        // Only broadcasts with this action reach the receiver.
        filter.addAction("com.alnevel.spirit.refresh")
        // From Android 13 (API 33) a non-exported receiver takes only broadcasts from this app.
        // Older versions have no such flag: there the signature permission keeps other apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
        }
    }
}
