/*
 * Shows a form that either starts empty, when the second intent parameter is blank, or is loaded
 * through DataHelper.downloadList for that id. It then sends the field values to DataHelper.clear,
 * with a request code picked by the same blank-or-not test. onCreate sets the title, toolbar menu
 * and location button for the chosen mode. setupViews then labels the fields, registers a
 * broadcast receiver, wires the buttons and calls populateFields. The kkkkk button runs
 * validateInputs before submitting. The iiiii button starts a LocationTracker whose results come
 * back as a broadcast that RefreshReceiver turns into another DataHelper.clear call.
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
import android.widget.ProgressBar
import android.widget.TextView
import java.util.Date

class TargetActivity08 : AppCompatActivity() {
    /**
     * Intent extra array: index 0 goes to TargetActivity70 and the create request, index 1 is an
     * id that is blank for a new entry and picks edit mode everywhere below, and indexes 2 and 3
     * prefill the two date fields only when the id is blank.
     */
    private lateinit var params: Array<String>
    /**
     * Non-null only between registerRefreshReceiver and onDestroy; the null check in setupViews
     * keeps the receiver from being registered twice.
     */
    private var refreshReceiver: RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0011)

        // Retrieve parameters from intent
        params = intent.getStringArrayExtra("param")

        // Set title and button visibility depending on whether an id was passed
        if(params[1].isEmpty()) {
            // Blank id: the location button is hidden and no toolbar menu is inflated, so the
            // edit-only actions cannot be reached.
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 4)
            findViewById<Button>(R.id.iiiii).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 5)
            findViewById<Button>(R.id.iiiii).visibility = View.VISIBLE
            // Set up toolbar menu
            findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0089)
            // Change menu item title dynamically
            val menuItem = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item1)
            menuItem.title = SpiritNative().oooo(3, 2)
            // Handle menu item clicks
            findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { menuItem ->
                when (menuItem.itemId) {
                    // Opens ResultActivity with only the id; this listener is set only in edit
                    // mode, where params[1] is non-blank.
                    R.id.item1 -> {
                        // Handle menu item 1 click
                        startActivityWithParams(this, this, ResultActivity().javaClass, arrayOf(params[1]))
                        true
                    }

                    else -> false
                }
            }
        }

        // Setup views
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only when a receiver was registered, then clears the field so a second call
        // does nothing.
        refreshReceiver?.let {
            unregisterReceiver(it)
            refreshReceiver = null
        }
    }

    private fun setupViews() {
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 68)
        findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 74)
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 69)
        findViewById<FormField>(R.id.ddddd).hint = SpiritNative().oooo(9, 85)
        findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 1)
        findViewById<FormField>(R.id.fffff).label = SpiritNative().oooo(1, 2)
        findViewById<FormField>(R.id.ggggg).label = SpiritNative().oooo(1, 4)
        findViewById<FormField>(R.id.hhhhh).label = SpiritNative().oooo(1, 5)


        findViewById<Button>(R.id.iiiii).text = SpiritNative().oooo(2, 22)
        findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 23)
        findViewById<Button>(R.id.kkkkk).text = SpiritNative().oooo(2, 21)
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }
        // Handle back button click
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish() // Finish the current activity and move back
        }

        // Submitting goes through submitForm, which runs validateInputs first.
        findViewById<Button>(R.id.kkkkk).setOnClickListener { submitForm() }

        findViewById<Button>(R.id.jjjjj).setOnClickListener {
            startActivityWithParams(this, this, TargetActivity70().javaClass, arrayOf(params[0], params[1]))
        }

        findViewById<Button>(R.id.iiiii).setOnClickListener {
            requestLocation()
        }

        populateFields()
    }

    private fun populateFields() {
        // New entries fill the two date fields from the intent and the last two fields with fixed
        // native strings; existing entries are fetched in the background instead.
        if(params[1].isEmpty()) {
            findViewById<FormField>(R.id.eeeee).value = params[2]
            findViewById<FormField>(R.id.fffff).value = params[3]
            findViewById<FormField>(R.id.ggggg).value = SpiritNative().oooo(9, 0)
            findViewById<FormField>(R.id.hhhhh).value = SpiritNative().oooo(9, 2)
        } else {
            var details: ArrayList<Array<String>>? = null
            // details is shared by the load and then blocks, so the then block reads whatever the
            // download assigned; if it stays null, no field is set.
            load {
                details = DataHelper.downloadList(this@TargetActivity08, arrayOf("10405", "5", params[1]))
            }.then {
                details?.let {
                    // Only the first row is used: its columns 1 to 6 map in order onto the six
                    // form fields, and column 0 is not shown.
                    findViewById<FormField>(R.id.ccccc).value = it[0][1]
                    findViewById<FormField>(R.id.ddddd).value = it[0][2]
                    findViewById<FormField>(R.id.eeeee).value = it[0][3]
                    findViewById<FormField>(R.id.fffff).value = it[0][4]
                    // A stored "0" is shown as the native placeholder text; submitForm turns that
                    // placeholder back into "0", so the value round-trips.
                    findViewById<FormField>(R.id.ggggg).value = if (it[0][5] == "0") SpiritNative().oooo(
                        9,
                        0
                    ) else it[0][5]
                    // Column 6 is passed through formatTwoDecimals before display.
                    findViewById<FormField>(R.id.hhhhh).value = it[0][6].formatTwoDecimals()
                }
            }
        }
    }

    private fun submitForm() {
        // validateInputs returns true on error, so a request is sent only when it returns false.
        if(!validateInputs()) {
            // An empty or placeholder ggggg value is sent as "0"; any other text is sent
            // unchanged, as validateInputs has already checked it with matchesRegex(10).
            val p0 = if(findViewById<FormField>(R.id.ggggg).value == SpiritNative().oooo(9, 0) || findViewById<FormField>(R.id.ggggg).value!!.isEmpty()){
                "0"
            } else {
                findViewById<FormField>(R.id.ggggg).value!!
            }
            // Both requests carry the same six field values in the same order. They differ in
            // code, in the second element and in whether params[0] or the id params[1] comes
            // third.
            if(params[1].isEmpty()) {
                DataHelper.clear(this, arrayOf("20403", "3", params[0], findViewById<FormField>(R.id.ccccc).value!!, findViewById<FormField>(R.id.ddddd).value!!, findViewById<FormField>(R.id.eeeee).value!!, findViewById<FormField>(R.id.fffff).value!!, p0, findViewById<FormField>(R.id.hhhhh).value!!))
            } else {
                DataHelper.clear(this, arrayOf("20404", "4", params[1], findViewById<FormField>(R.id.ccccc).value!!, findViewById<FormField>(R.id.ddddd).value!!, findViewById<FormField>(R.id.eeeee).value!!, findViewById<FormField>(R.id.fffff).value!!, p0, findViewById<FormField>(R.id.hhhhh).value!!))
            }
        }
    }

    private fun requestLocation(){
        // With no id, SpiritNative().gggg is called with this activity and 2, and no tracking
        // starts here.
        if(params[1] == "") {
            SpiritNative().gggg(this, 2)
        } else {
            // Tracking starts only after the user confirms. The progress bar is reset to 0 and
            // both status views are shown before LocationTracker is created; RefreshReceiver hides
            // them again when code 200001 arrives.
            DialogHelper.showConfirmDialog(this, 20403, DialogInterface.OnClickListener { dialog, which ->
                findViewById<ProgressBar>(R.id.lllll).progress = 0
                findViewById<TextView>(R.id.mmmmm).text = SpiritNative().oooo(9, 3)
                findViewById<ProgressBar>(R.id.lllll).visibility = View.VISIBLE
                findViewById<TextView>(R.id.mmmmm).visibility = View.VISIBLE
                LocationTracker(this, this, 2,
                    findViewById<ProgressBar>(R.id.lllll),
                    findViewById<TextView>(R.id.mmmmm)).requestUpdatesNow()
            })
        }
    }

    /**
     * Returns true when a check fails, after focusing the failing field or showing a message, and
     * stops at the first failure; false means the form can be submitted.
     */
    private fun validateInputs(): Boolean {
        // Iterate through the children of the form layout
        val constraintLayout = findViewById<ConstraintLayout>(R.id.bbbbb)
        // Each FormField child is validated in layout order, so the earliest invalid field gets
        // focus.
        for (i in 0 until constraintLayout.childCount) {
            // Get the child view
            val childView = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            // Check if the child is a FormField
            if (childView is FormField) {
                // Call the validate method on the FormField
                val hasError = childView.validate(this)

                // If the FormField has an error, focus it
                if (hasError) {
                    childView.requestFocus()
                    return true
                }
            }
        }
        // Get today's date
        val today = Date(System.currentTimeMillis())

        // Both dates are parsed with the same native format string and compared with today, which
        // holds the current time of day rather than midnight.
        val distributionDate = findViewById<FormField>(R.id.eeeee).value!!.parseDate(SpiritNative().oooo(9, 1))
        val expiryDate = findViewById<FormField>(R.id.fffff).value!!.parseDate(SpiritNative().oooo(9, 1))

        // Check for errors
        if (distributionDate!! <= today) {
            // A date equal to or before now fails: the dialog shows the field's label, and focus
            // moves to the inner EditText bbbbbb of that FormField.
            DialogHelper.showResult(this, "", findViewById<FormField>(R.id.eeeee).label!!, -1)
            findViewById<FormField>(R.id.eeeee).findViewById<EditText>(R.id.bbbbbb).requestFocus()
            return true // Return true if there is an error
        }
        if (expiryDate!! <= today) {
            DialogHelper.showResult(this, "", findViewById<FormField>(R.id.fffff).label!!, -1)
            findViewById<FormField>(R.id.fffff).findViewById<EditText>(R.id.bbbbbb).requestFocus()
            return true // Return true if there is an error
        }
        // ggggg is optional: the placeholder or an empty value skip the pattern check, matching
        // how submitForm sends both as "0".
        if (findViewById<FormField>(R.id.ggggg).value != SpiritNative().oooo(9, 0) && findViewById<FormField>(R.id.ggggg).value!!.isNotEmpty()) {
            if(!findViewById<FormField>(R.id.ggggg).value!!.matchesRegex(10)){
                // The message is the field label placed between two native strings.
                SpiritNative().hhhh(this, SpiritNative().oooo(9, 4) + findViewById<FormField>(R.id.ggggg).label!! + SpiritNative().oooo(9, 5))
                return true
            }
        }
        return false // Return false if no errors
    }

    /**
     * Inner class, so it can read params and call findViewById and finish on this activity.
     */
    private inner class RefreshReceiver: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // An intent without a code gets -1 and is ignored, as is any code not listed.
            when(intent.getIntExtra("code", -1)){
                20403 -> {
                    // Code 20403, the same number passed to showConfirmDialog, closes the
                    // activity.
                    finish()
                }
                200001 -> {
                    val param = intent.getDoubleArrayExtra("param")
                    // The first two doubles are swapped: for param [a, b, c, d, e] the request
                    // becomes "20405", "5", id, b, a, c, d, e. param must therefore hold at least
                    // five values.
                    val data: Array<String> = arrayOf<String>("20405", "5", params[1], param[1].toString(), param[0].toString(), param[2].toString(), param[3].toString(), param[4].toString())
                    DataHelper.clear(context, data)
                    // Hides the status views that requestLocation made visible.
                    findViewById<ProgressBar>(R.id.lllll).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.mmmmm).visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun registerRefreshReceiver(){
        val refreshReceiver = RefreshReceiver()
        this.refreshReceiver = refreshReceiver
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.alnevel.spirit.refresh")
        // From API 33 on, the receiver is registered as not exported; on older versions, only
        // senders holding the REFRESH permission passed here can deliver to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(refreshReceiver, intentFilter, "com.alnevel.spirit.permission.REFRESH", null)
        }
    }
}
