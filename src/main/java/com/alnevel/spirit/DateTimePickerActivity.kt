/*
 * Shows a date picker, a time picker or both, chosen by the numeric code in the launch intent's
 * "param" array, prefills them from an optional initial value, and broadcasts the choice back.
 * onCreate stores the extra in params, and initViews then reads params!! throughout. initViews
 * sets the title, hides the picker a mode does not use and prefills the visible ones. The OK
 * button builds the broadcast and then closes the screen. Cancel and the toolbar's navigation
 * close it without sending anything, and params can also be saved to and rebuilt from a Parcel.
 */
package com.alnevel.spirit

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker

/**
 * Expects a "param" string array extra. [0] is a numeric code that picks the mode and [1] is an
 * initial value or empty; codes 2060000-2060002 also need [2]. A missing extra or a shorter array throws.
 */
class DateTimePickerActivity() : AppCompatActivity(),
    Parcelable {
    /**
     * Null until onCreate or the Parcel constructor assigns it, so every params!! access depends
     * on one of them running first.
     */
    private var params: Array<String>? = null

    /**
     * Restores only params from a Parcel written by writeToParcel; no views are set up on this
     * path.
     */
    constructor(parcel: Parcel) : this() {
        params = parcel.createStringArray()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the activity's theme provides no support action bar.
        supportActionBar!!.hide()
        setContentView(R.layout.v0053)
        // Must run before initViews, which reads params!! on its first access.
        params = intent.getStringArrayExtra("param")
        initViews()
    }

    private fun initViews() {
        val timePicker = findViewById<TimePicker>(R.id.ddddd)
        // In 24-hour mode the hour parsed from the initial value (0-23) can be assigned as is.
        timePicker.setIs24HourView(true)
        val btnCancel = findViewById<Button>(R.id.fffff)
        btnCancel.text = SpiritNative().oooo(2, 3)
        val btnOk = findViewById<Button>(R.id.ggggg)
        btnOk.text = SpiritNative().oooo( 2, 24)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener { v -> finish() }
        // Cancel behaves like toolbar navigation: it finishes without sending a broadcast.
        findViewById<Button>(R.id.fffff).setOnClickListener { view -> finish() }
        // The result goes out as a broadcast with action "com.alnevel.spirit.refresh", the int
        // "code" and, for known codes, a "param" extra. Unknown codes send the code alone.
        findViewById<Button>(R.id.ggggg).setOnClickListener { view ->
            val intentValue = Intent() //创建Intent对象
            intentValue.setAction("com.alnevel.spirit.refresh")
            // toInt() throws NumberFormatException if params[0] is not numeric.
            intentValue.putExtra("code", params!![0].toInt())
            when (params!![0].toInt()) {
                2030000, 2030001, 2060001 -> {
                    val timePickerTime =
                        findViewById<TimePicker>(R.id.ddddd)
                    // Time-only codes send just the time string.
                    intentValue.putExtra("param", timePickerTime.getTimeString())
                }
                2040000, 2040001, 2040002, 2060002 -> {
                    val datePickerDate =
                        findViewById<DatePicker>(R.id.ccccc)
                    val dateStr = datePickerDate.getDateString()
                    val timePicker =
                        findViewById<TimePicker>(R.id.ddddd)
                    val timeStr = timePicker.getTimeString()
                    // Date-and-time codes join the two strings with one space.
                    intentValue.putExtra("param", "$dateStr $timeStr")
                }
                2060000 -> {
                    val paramsEX = arrayOfNulls<String>(2)
                    val datePickerDateEX =
                        findViewById<DatePicker>(R.id.ccccc)
                    paramsEX[0] = datePickerDateEX.getDateString()
                    // Date-only mode sends a two-element array: the picked date, then params[2]
                    // unchanged.
                    paramsEX[1] = params!![2]
                    intentValue.putExtra("param", paramsEX)
                }
                else -> {}
            }
            // For 2060001 and 2060002 the string stored by the when is read back and wrapped with
            // params[2], so these codes also send an array. For example, 2060001 sends [time,
            // params[2]].
            if (params!![0].toInt() in 2060001..2060002) intentValue.putExtra("param", arrayOf(intentValue.getStringExtra("param"), params!![2]))
            sendBroadcast(intentValue)
            // Closing only after sendBroadcast makes each OK press send exactly one result.
            finish()
        }
        // Unknown codes keep both pickers visible and leave the title untouched.
        when (params!![0].toInt()) {
            2030000, 2030001, 2060001 -> {
                val textViewTitle = findViewById<TextView>(R.id.aaaaa)
                textViewTitle.text = SpiritNative().oooo(0,70)
                val datePickerView = findViewById<DatePicker>(R.id.ccccc)
                datePickerView.visibility = View.GONE
                if (!params!![1].isEmpty()) {
                    // hour and minute exist from API 23 (M); older devices need the deprecated
                    // currentHour and currentMinute.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Reads the value as HH:mm. For example, "09:30" gives
                        // substring(0,2)="09", so hour 9, and substring(3,5)="30", so minute 30. A
                        // value shorter than five characters throws.
                        findViewById<TimePicker>(R.id.ddddd).hour = params!![1].substring(0, 2).toInt()
                        findViewById<TimePicker>(R.id.ddddd)
                            .minute = params!![1].substring(3, 5).toInt()
                    } else {
                        findViewById<TimePicker>(R.id.ddddd)
                            .currentHour = params!![1].substring(0, 2).toInt()
                        findViewById<TimePicker>(R.id.ddddd)
                            .currentMinute = params!![1].substring(3, 5).toInt()
                    }
                }
            }
            2040000, 2040001, 2040002, 2060002 -> {
                val textViewTitle = findViewById<TextView>(R.id.aaaaa)
                textViewTitle.text = SpiritNative().oooo(0,70)
                if (!params!![1].isEmpty()) {
                    // Year comes from positions 0-3, month from 5-6 and day from 8-9. The month is
                    // reduced by one because DatePicker months run from 0 to 11, and no change
                    // listener is attached.
                    findViewById<DatePicker>(R.id.ccccc).init(
                        params!![1].substring(0, 4).toInt(),
                        params!![1].substring(5, 7).toInt() - 1,
                        params!![1].substring(8, 10).toInt(), null
                    )
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The time follows the date after a separator: hour at positions 11-12 and
                        // minute at 14-15, so the value needs at least 16 characters.
                        findViewById<TimePicker>(R.id.ddddd)
                            .hour = params!![1].substring(11, 13).toInt()
                        findViewById<TimePicker>(R.id.ddddd)
                            .minute = params!![1].substring(14, 16).toInt()
                    } else {
                        findViewById<TimePicker>(R.id.ddddd)
                            .currentHour = params!![1].substring(11, 13).toInt()
                        findViewById<TimePicker>(R.id.ddddd)
                            .currentMinute = params!![1].substring(14, 16).toInt()
                    }
                }
            }
            2060000 -> {
                val textViewTitle = findViewById<TextView>(R.id.aaaaa)
                textViewTitle.text = SpiritNative().oooo(0,71)
                val timePickerView = findViewById<TimePicker>(R.id.ddddd)
                // Date-only mode hides the time picker, just as time-only modes hide the date
                // picker.
                timePickerView.visibility = View.GONE
                if (!params!![1].isEmpty()) {
                    findViewById<DatePicker>(R.id.ccccc).init(
                        params!![1].substring(0, 4).toInt(),
                        params!![1].substring(5, 7).toInt() - 1,
                        params!![1].substring(8, 10).toInt(), null
                    )
                }
            }
            else -> {}
        }
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Only params is written; picker selections are not part of the parcel.
        dest.writeStringArray(params)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcelable requires a static CREATOR field, and naming the companion object CREATOR provides
     * it.
     */
    companion object CREATOR : Parcelable.Creator<DateTimePickerActivity> {
        override fun createFromParcel(parcel: Parcel): DateTimePickerActivity {
            return DateTimePickerActivity(parcel)
        }

        override fun newArray(size: Int): Array<DateTimePickerActivity?> {
            return arrayOfNulls(size)
        }
    }
}
