/*
 * Screen that keeps a list of entries grouped under two selections taken from the launch string
 * array "param". onCreate reads that array and calls setupViews, which sets labels, wires click
 * handlers, registers RefreshReceiver and passes loadInitialData to load, with updateUi as the
 * follow-up step through then. Picker screens are opened with numeric codes, and broadcasts on
 * action "com.alnevel.spirit.refresh" carrying a matching "code" extra are handled by
 * RefreshReceiver, which edits params, edits entries and rebuilds the list. submitSelection checks
 * the form and the entry count, then sends params plus a JSON array of each entry's third column
 * to DataHelper.clear.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class TargetActivity27 : AppCompatActivity() {
    /**
     * Rows added by the receiver hold [params[2], params[3], picked value, picked id]. Index 3 is
     * used to detect duplicates and index 2 is what submitSelection sends.
     */
    private var entries = ArrayList<Array<String>>()
    /**
     * Rebuilt over entries after every change to the rows; its items are what submitSelection
     * sends, so it must be non-null and non-empty before a submit happens.
     */
    private var adapter: RecordListActivity? = null
    /**
     * Non-null only while registered, so onDestroy unregisters at most once.
     */
    private var refreshReceiver: RefreshReceiver? = null
    /**
     * Holds the activity itself; the receiver passes it with !! to each RecordListActivity it
     * builds.
     */
    private var context: Context? = this
    /**
     * Launch array that needs at least five elements. Index 0 and 4 go to the list, index 1 empty
     * means the screen has no existing entries, index 2 and 3 are the current codes of the two
     * fields, and the receiver overwrites index 2 and 3 in place.
     */
    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0030)
        // If the extra is missing this stays null and every later params!! throws, so callers must
        // always supply it.
        params = intent.getStringArrayExtra("param")
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (refreshReceiver != null) {
            // Unregistering here pairs with the registration in setupViews; the field is cleared
            // so the guard in setupViews and this check stay in step.
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun setupViews() {
        // Label texts come from SpiritNative().oooo with a table and index pair, and the same
        // pairs are reused for the other texts on this screen.
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 94)
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 95)
        findViewById<Button>(R.id.iiiii).setText(SpiritNative().oooo(2, 21))

        // Guard keeps the receiver to a single registration for this instance.
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.setNavigationOnClickListener(View.OnClickListener { finish() })

        val input1 = findViewById<FormField>(R.id.ccccc)
        // Both FormFields contain an EditText with the same id, so each lookup goes through its
        // own FormField rather than the activity. The array carries the code "206280", the number
        // 10 (also the lookupValue key for this field) and this field's view id as text; the
        // receiver's 206280 branch handles the matching code.
        input1.findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            startActivityWithParams(
                this@TargetActivity27,
                this@TargetActivity27,
                ResultActivity2().javaClass,
                arrayOf("206280", "10", R.id.ccccc.toString())
            )
        }

        val input2 = findViewById<FormField>(R.id.ddddd)
        // Same as the first field, but with code "206281", the key 11 and the ddddd id, matching
        // the receiver's 206281 branch.
        input2.findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            startActivityWithParams(
                this@TargetActivity27,
                this@TargetActivity27,
                ResultActivity2().javaClass,
                arrayOf("206281", "11", R.id.ddddd.toString())
            )
        }

        // params[3] chooses the picker: "0" opens TargetActivity42 with "3", "1" opens
        // ResultActivity2 with code 206282, and any other value does nothing. When params[2] is
        // "0" only one entry may exist. For example, with params[2]="0", params[3]="1" and one
        // entry, gggg(this, 44) is called instead of opening the picker.
        findViewById<TextView>(R.id.fffff).setOnClickListener {
            if (params!![3] == "0") {

                if (params!![2] == "0") {

                    if (entries.isEmpty()) {
                        startActivityWithParams(
                            this@TargetActivity27,
                            this@TargetActivity27,
                            TargetActivity42().javaClass,
                            arrayOf("3")
                        )
                    } else {
                        SpiritNative().gggg(this@TargetActivity27, 43)
                    }
                } else {
                    startActivityWithParams(
                        this@TargetActivity27,
                        this@TargetActivity27,
                        TargetActivity42().javaClass,
                        arrayOf("3")
                    )
                }
            } else if (params!![3] == "1") {
                // This local shadows the field, which is why the next line qualifies the field
                // with this@TargetActivity27.
                val params = arrayOf("206282", "2", R.id.fffff.toString())
                if (this@TargetActivity27.params!![2] == "0") {
                    if (entries.isEmpty()) {
                        startActivityWithParams(
                            this@TargetActivity27,
                            this@TargetActivity27,
                            ResultActivity2().javaClass,
                            params
                        )
                    } else {
                        SpiritNative().gggg(this@TargetActivity27, 44)
                    }
                } else {
                    startActivityWithParams(
                        this@TargetActivity27,
                        this@TargetActivity27,
                        ResultActivity2().javaClass,
                        params
                    )
                }
            }
        }
        findViewById<Button>(R.id.iiiii).setOnClickListener(View.OnClickListener { submitSelection() })

        // loadInitialData is the block given to load and updateUi is the next step passed to then.
        // updateUi reads the entries and the Global list that loadInitialData fills.
        then(
            load(this@TargetActivity27, { loadInitialData() }),
            { updateUi() }
        )
    }

    private fun updateUi() {

        // With no params[1] the screen shows the oooo(0, 12) title and hides eeeee and the submit
        // button. No list is built here, so adapter stays null until a receiver branch builds one.
        if (params!![1] == "") {
            findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 12))
            findViewById<ConstraintLayout>(R.id.eeeee).setVisibility(View.GONE)
            findViewById<Button>(R.id.iiiii).setVisibility(View.GONE)
        } else {
            // When params[4] equals either of these two strings the screen is read-only: both
            // fields and fffff are disabled, the submit button is hidden, and only the texts are
            // set.
            if (params!![4] == SpiritNative().oooo(9, 7) || params!![4] == SpiritNative().oooo(9, 8)) {
                findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 13))
                findViewById<FormField>(R.id.ccccc).inputEnabled = false
                findViewById<FormField>(R.id.ddddd).inputEnabled = false
                findViewById<TextView>(R.id.fffff).setEnabled(false)
                findViewById<Button>(R.id.iiiii).setVisibility(View.GONE)
                if (params!![3] == "0") {
                    findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 9))
                } else {
                    findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 10))
                }
            } else {
                findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 14))
                if (params!![3] == "0") {
                    findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 11))
                } else {
                    findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 12))
                }
            }

            // Stored codes are turned into display text with the keys 10 and 11, the same numbers
            // that the field click handlers send to ResultActivity2.
            findViewById<FormField>(R.id.ccccc).value = (application as Global).lookupValue(10, params!![2])
            findViewById<FormField>(R.id.ddddd).value = (application as Global).lookupValue(11, params!![3])

            // The list type 10603 is the same number the receiver uses for removing a row. The
            // last array passes params[0] and params[4] on to the list.
            adapter = RecordListActivity(
                this@TargetActivity27,
                10603,
                R.layout.v0078,
                findViewById(R.id.ggggg),
                entries,
                intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
                0,
                false,
                arrayOf(params!![0], params!![4])
            )

            // If the list holds items, entries is switched to the adapter's own items. Later
            // receiver edits and submitSelection then work on the rows the list shows.
            if (adapter != null && !adapter!!.items.isEmpty()) {
                entries = adapter!!.items
            }
        }
    }

    private fun loadInitialData() {
        // The request array ["10000", "0", "2", ""] downloads a list that is stored in Global slot
        // 2. A null result stores an empty list instead.
        val list = DataHelper.downloadList(
            this@TargetActivity27,
            arrayOf("10000", "0", "2", "")
        )
        (application as Global).setList(2, list ?: arrayListOf())
        // Existing entries for params[0] and params[1] are fetched only when params[1] is set. A
        // null download keeps the current entries.
        if (params!![1] != "") entries = DataHelper.downloadList(this@TargetActivity27, arrayOf("10603", "3", params!![0], params!![1])) ?: entries
    }

    private fun submitSelection() {
        // validateSelection returns true when something is wrong, so a submit needs it to return
        // false and also needs a non-empty adapter.
        if (!validateSelection() && adapter != null && !adapter!!.items.isEmpty()) {
            // The request is "20628", "28", params[0] to params[3], then the JSON array. 20628 is
            // also the code on which the receiver finishes this screen.
            DataHelper.clear(this@TargetActivity27, arrayOf("20628", "28", params!![0], params!![1], params!![2], params!![3], run {
                // The array is sized to the item count and filled in iteration order. For example,
                // items whose third columns are "a" and "b" give toJsonArray(["a", "b"]).
                val paramValues = Array(adapter!!.items.size) { "" }
                var i = 0

                for (record in adapter!!.items) {
                    paramValues[i++] = record[2]
                }
                JsonArrayCodec.toJsonArray(paramValues)
            }))
        }
    }

    private fun validateSelection(): Boolean {
        // Checks run in order: the form fields, then empty entries, then the count rule. The first
        // failure shows its message or moves focus, then returns true. A child whose validate
        // returns true counts as a failure and gets focus.
        for (i in 0 until findViewById<ConstraintLayout>(R.id.bbbbb).getChildCount()) {
            val child = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            if (child is FormField) {
                if (child.validate(this@TargetActivity27)) {
                    child.requestFocus()
                    return true
                }
            }
        }

        // The message for an empty list depends on params[3]: 41 when it is "0", otherwise 42.
        if (entries.isEmpty()) {
            if (params!![3] == "0") {
                SpiritNative().gggg(this@TargetActivity27, 41)
            } else {
                SpiritNative().gggg(this@TargetActivity27, 42)
            }

            return true
        }

        // When params[2] is "0" at most one entry is allowed (messages 43 or 44). Otherwise at
        // least two are needed (messages 45 or 46). For example, params[2]="1" with one entry
        // fails with 45 or 46.
        if (params!![2] == "0") {
            if (entries.size > 1) {
                if (params!![3] == "0") {
                    SpiritNative().gggg(this@TargetActivity27, 43)
                } else {
                    SpiritNative().gggg(this@TargetActivity27, 44)
                }

                return true
            }
        } else {
            if (entries.size < 2) {
                if (params!![3] == "0") {
                    SpiritNative().gggg(this@TargetActivity27, 45)
                } else {
                    SpiritNative().gggg(this@TargetActivity27, 46)
                }

                return true
            }
        }

        return false
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // The broadcast permission limits delivery to senders holding it. A null scheduler runs
        // onReceive on the main thread, which is why the receiver can touch views directly.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    /**
     * An inner class, so it reads and writes the activity's params, entries, adapter and views.
     */
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing "code" gives -1, which no branch matches, so the broadcast is ignored.
            when (intent.getIntExtra("code", -1)) {
                20628 -> {
                    finish()
                }

                // The "param" extra is [code, display text] from the first field's picker. A code
                // equal to params[2] changes nothing. Otherwise entries are cleared, because the
                // entry-count rules depend on params[2].
                206280 -> {
                    val params = intent.getStringArrayExtra("param")
                    if (this@TargetActivity27.params!![2] == params!![0]) return

                    this@TargetActivity27.params!![2] = params[0]!!

                    findViewById<FormField>(R.id.ccccc).value = params[1]

                    entries.clear()

                    findViewById<Button>(R.id.iiiii).setVisibility(View.GONE)

                    // The list area is revealed only once the second field has a code, which also
                    // covers a screen that started with an empty params[1].
                    if (!this@TargetActivity27.params!![3].isEmpty()) {
                        if (this@TargetActivity27.params!![3] == "0") {
                            findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 11))
                        } else {
                            findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 12))
                        }

                        if (findViewById<ConstraintLayout>(R.id.eeeee).getVisibility() == View.GONE) {
                            findViewById<ConstraintLayout>(R.id.eeeee).setVisibility(View.VISIBLE)
                        }
                    }

                    adapter = RecordListActivity(
                        this@TargetActivity27.context!!,
                        10603,
                        R.layout.v0078,
                        findViewById(R.id.ggggg),
                        entries,
                        intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
                        0,
                        false,
                        arrayOf(
                            this@TargetActivity27.params!![0],
                            this@TargetActivity27.params!![4]
                        ),
                        null
                    )

                    return
                }

                // Same flow for the second field and params[3]. The fffff text follows the new
                // code, and the list area is always revealed.
                206281 -> {
                    val params = intent.getStringArrayExtra("param")
                    if (this@TargetActivity27.params!![3] == params!![0]) return

                    this@TargetActivity27.params!![3] = params[0]!!

                    entries.clear()

                    findViewById<Button>(R.id.iiiii).setVisibility(View.GONE)

                    findViewById<FormField>(R.id.ddddd).value = params[1]

                    if (params[0] == "0") {
                        findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 11))
                    } else {
                        findViewById<TextView>(R.id.fffff).setText(SpiritNative().oooo(2, 12))
                    }

                    if (findViewById<ConstraintLayout>(R.id.eeeee).getVisibility() == View.GONE) {
                        findViewById<ConstraintLayout>(R.id.eeeee).setVisibility(View.VISIBLE)
                    }

                    adapter = RecordListActivity(
                        this@TargetActivity27.context!!,
                        10603,
                        R.layout.v0078,
                        findViewById(R.id.ggggg),
                        entries,
                        intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
                        0,
                        false,
                        arrayOf(
                            this@TargetActivity27.params!![0],
                            this@TargetActivity27.params!![4]
                        ),
                        null
                    )

                    return
                }

                // The "param" extra is [value, id]; the id is compared with column 3 of each row.
                206282 -> {
                    val params = intent.getStringArrayExtra("param")
                    // An entry with the same id is already listed
                    var isTarget = false
                    for (i in entries) {
                        if (i[3] == params!![1]) {
                            isTarget = true

                            DialogHelper.showResult(
                                this@TargetActivity27.context!!,
                                "",
                                params[1],
                                -2
                            )

                            break
                        }
                    }

                    // In single-entry mode (params[2] is "0") row 0 is replaced instead of a row
                    // being added. Each row records the current field codes with the picked value
                    // and id.
                    if (!isTarget) {
                        if (this@TargetActivity27.params!![2] == "0") {
                            if (entries.isEmpty()) {
                                entries.add(
                                    arrayOf(
                                        this@TargetActivity27.params!![2],
                                        this@TargetActivity27.params!![3],
                                        params!![0],
                                        params[1]
                                    )
                                )
                            } else {
                                entries.set(0, arrayOf(
                                    this@TargetActivity27.params!![2],
                                    this@TargetActivity27.params!![3],
                                    params!![0],
                                    params[1]
                                ))
                            }
                        } else {
                            entries.add(
                                arrayOf(
                                    this@TargetActivity27.params!![2],
                                    this@TargetActivity27.params!![3],
                                    params!![0],
                                    params[1]
                                )
                            )
                        }

                        adapter = RecordListActivity(
                            this@TargetActivity27.context!!,
                            10603,
                            R.layout.v0078,
                            findViewById(R.id.ggggg),
                            entries,
                            intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
                            0,
                            false,
                            arrayOf(
                                this@TargetActivity27.params!![0],
                                this@TargetActivity27.params!![4]
                            ),
                            null
                        )

                        // The submit button comes back only when params[4] equals oooo(9, 6) and
                        // at least one row exists, because the field branches hide it after
                        // clearing the rows.
                        if (this@TargetActivity27.params!![4] == SpiritNative().oooo(9, 6)) {
                            if (!entries.isEmpty()) {
                                if (findViewById<Button>(R.id.iiiii).getVisibility() == View.GONE) {
                                    findViewById<Button>(R.id.iiiii).setVisibility(View.VISIBLE)
                                }
                            }
                        }
                    }

                    return
                }

                // Here the "param" extra is an int row index. The row is removed and the list is
                // rebuilt over the shortened entries.
                10603 -> {
                    entries.removeAt(intent.getIntExtra("param", -1))

                    adapter = RecordListActivity(
                        this@TargetActivity27.context!!,
                        10603,
                        R.layout.v0078,
                        findViewById(R.id.ggggg),
                        entries,
                        intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
                        0,
                        false,
                        arrayOf(
                            this@TargetActivity27.params!![0],
                            this@TargetActivity27.params!![4]
                        ),
                        null
                    )

                    return
                }

                // The "param" extra is [kind, value, id]. The duplicate check on the id runs
                // before the kind check, and only kind "3" (the value sent to TargetActivity42) is
                // added, under the same single-entry rule as 206282.
                10504 -> {
                    val params = intent.getStringArrayExtra("param")
                    // An entry with the same id is already listed
                    var isTarget = false
                    for (i in entries) {
                        if (i[3] == params!![2]) {
                            isTarget = true

                            DialogHelper.showResult(
                                this@TargetActivity27.context!!,
                                "",
                                params[2],
                                -2
                            )

                            break
                        }
                    }

                    if (!isTarget) {
                        if (params!![0] == "3") {
                            if (this@TargetActivity27.params!![2] == "0") {
                                if (entries.isEmpty()) {
                                    entries.add(
                                        arrayOf(
                                            this@TargetActivity27.params!![2],
                                            this@TargetActivity27.params!![3],
                                            params[1],
                                            params[2]
                                        )
                                    )
                                } else {
                                    entries.set(0, arrayOf(
                                        this@TargetActivity27.params!![2],
                                        this@TargetActivity27.params!![3],
                                        params[1],
                                        params[2]
                                    ))
                                }
                            } else {
                                entries.add(
                                    arrayOf(
                                        this@TargetActivity27.params!![2],
                                        this@TargetActivity27.params!![3],
                                        params[1],
                                        params[2]
                                    )
                                )
                            }

                            adapter = RecordListActivity(
                                this@TargetActivity27.context!!,
                                10603,
                                R.layout.v0078,
                                findViewById(R.id.ggggg),
                                entries,
                                intArrayOf(R.id.bbbbbbb, R.id.ccccccc),
                                0,
                                false,
                                arrayOf(
                                    this@TargetActivity27.params!![0],
                                    this@TargetActivity27.params!![4]
                                ),
                                null
                            )

                            // Same rule for the submit button as after a 206282 addition.
                            if (this@TargetActivity27.params!![4] == SpiritNative().oooo(9, 6)) {
                                if (!entries.isEmpty()) {
                                    if (findViewById<Button>(R.id.iiiii).getVisibility() == View.GONE) {
                                        findViewById<Button>(R.id.iiiii).setVisibility(View.VISIBLE)
                                    }
                                }
                            }
                        }
                    }

                    return
                }
            }
        }
    }
}
