/*
 * Runs a form screen in two modes, chosen by the string array passed as the "param" extra. An
 * empty first element means a new record. Otherwise that element is an id, and the record is
 * downloaded into the fields. Pickers and lookups are other activities started with numeric codes,
 * and their results, save outcomes and mode switches come back as broadcasts on one action that
 * RefreshReceiver dispatches by the same codes. The params array is the shared state: index 0
 * holds the id, index 1 the selected lookup key, and index 4 is "1" for read-only or "0" for
 * editable.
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
import java.util.Date

class TargetActivity07 : AppCompatActivity() {

    /**
     * Non-null only between registration in initViews and onDestroy, so the null check before
     * registering keeps the receiver from being registered twice.
     */
    private var receiver: RefreshReceiver? = null
    /**
     * Mutated in place by setEditable, loadItems and the receiver, so it must have at least five
     * elements because indexes 1 and 4 are written.
     */
    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the theme supplies no action bar; the layout's own toolbar carries the
        // menu instead.
        supportActionBar!!.hide()

        setContentView(R.layout.v0010)

        // If the extra is absent, params stays null and the first params!! in initViews throws.
        params = intent.getStringArrayExtra("param")

        initViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if(receiver != null) {
            unregisterReceiver(receiver)
            receiver = null
        }
    }

    private fun initViews() {
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 65)
        findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 74)
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 66)
        findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 1)
        findViewById<FormField>(R.id.fffff).label = SpiritNative().oooo(1, 2)
        findViewById<FormField>(R.id.ggggg).label = SpiritNative().oooo(1, 67)
        findViewById<FormField>(R.id.hhhhh).label = SpiritNative().oooo(1, 8)
        findViewById<FormField>(R.id.hhhhh).hint = SpiritNative().oooo(9, 83)
        findViewById<FormField>(R.id.iiiii).label = SpiritNative().oooo(1, 6)
        findViewById<FormField>(R.id.iiiii).hint = SpiritNative().oooo(9, 84)
        findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 7)
        findViewById<Button>(R.id.kkkkk).text = SpiritNative().oooo(2, 21)

        if(receiver == null) {
            registerRefreshReceiver()
        }

        // The menu must be inflated before the titles are set and before setEditable toggles
        // item3, because findItem would otherwise return null.
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0086)
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item1).title = SpiritNative().oooo(3, 8)
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item2).title = SpiritNative().oooo(3, 9)
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item3).title = SpiritNative().oooo(3, 10)

        // In add mode the bottom button stays hidden; in edit mode params[4] picks the initial
        // read-only or editable state.
        if(params!![0].isEmpty()) {
            //添加页
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 1)
            findViewById<Button>(R.id.jjjjj).visibility = View.GONE
        } else {
            //编辑页
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 2)
            //是编辑页的时候刷新界面显示
            if(params!![4] == "1") {
                setEditable(false)
            } else {
                setEditable(true)
            }
        }

        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener { menuItem ->
            if(params!![0].isEmpty()) {
                SpiritNative().gggg(this@TargetActivity07, 1)
                return@setOnMenuItemClickListener false
            }
            when(menuItem.itemId) {
                R.id.item1 -> {
                    // The value!! calls throw if either date field holds no value.
                    startActivityWithParams(this@TargetActivity07, this@TargetActivity07, RecordListActivity2().javaClass, arrayOf(params!![0], findViewById<FormField>(R.id.eeeee).value!!, findViewById<FormField>(R.id.fffff).value!!))
                    true
                }
                R.id.item2 -> {
                    // Forwards params[4], which setEditable and the receiver keep in step with the
                    // current mode.
                    startActivityWithParams(this@TargetActivity07, this@TargetActivity07, RecordActivity().javaClass, arrayOf(params!![0], params!![4]))
                    true
                }
                R.id.item3 -> {
                    startActivityWithParams(this@TargetActivity07, this@TargetActivity07, WebContentActivity().javaClass, arrayOf(params!![0], "0", ""))
                    true
                }
                else -> {
                    false
                }
            }
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        findViewById<Button>(R.id.kkkkk).setOnClickListener { submitOrder() }
        findViewById<Button>(R.id.jjjjj).setOnClickListener { handleBottomButton() }

        // fetchAndCache stores list 0 in Global, and loadItems reads it back through
        // lookupValue(0, ...), so loadItems and the lookup click handler are set up only in the
        // block passed after it.
        then(load(this@TargetActivity07) {
            fetchAndCache()
        }) {
            findViewById<FormField>(R.id.ddddd).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
                // The code "204010" matches the receiver branch that stores the chosen key in
                // params[1] and shows its text in ddddd.
                startActivityWithParams(this@TargetActivity07, this@TargetActivity07, ResultActivity2().javaClass, arrayOf("204010", "0", R.id.ddddd.toString()))
            }
            loadItems()
        }

        findViewById<FormField>(R.id.eeeee).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            // The code "2040000" matches the receiver branch that writes the returned string back
            // into eeeee; the current value is sent along.
            startActivityWithParams(this@TargetActivity07, this@TargetActivity07, DateTimePickerActivity().javaClass, arrayOf("2040000", findViewById<FormField>(R.id.eeeee).value!!))
        }
        
        findViewById<FormField>(R.id.fffff).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            // Same pattern as eeeee, with code "2040001" routed back to fffff.
            startActivityWithParams(this@TargetActivity07, this@TargetActivity07, DateTimePickerActivity().javaClass, arrayOf("2040001", findViewById<FormField>(R.id.fffff).value!!))
        }

        findViewById<FormField>(R.id.ggggg).findViewById<EditText>(R.id.bbbbbb).setOnClickListener {
            // Same pattern as eeeee, with code "2040002" routed back to ggggg.
            startActivityWithParams(this@TargetActivity07, this@TargetActivity07, DateTimePickerActivity().javaClass, arrayOf("2040002", findViewById<FormField>(R.id.ggggg).value!!))
        }
    }

    private fun loadItems() {

        // Written inside the load block and read in the block after it, so it is a captured var
        // rather than a local val.
        var list: ArrayList<Array<String>>?= null

        then(load(this@TargetActivity07) {
            list = DataHelper.downloadList(this@TargetActivity07, arrayOf("10403", "3", params!![0]))
        }) {
            // A null result leaves the fields as they were. A non-empty result is read from row 0
            // only, and that row needs at least eight columns: 1 to ccccc, 2 to eeeee, 3 to fffff,
            // 4 to the lookup key, 5 to hhhhh, 6 to iiiii and 7 to ggggg.
            if(list != null) {
                findViewById<FormField>(R.id.ccccc).value = list!![0][1]
                // The raw key from column 4 is kept for submitOrder, while the field shows the
                // text that Global's list 0 maps it to.
                params!![1] = list!![0][4]
                findViewById<FormField>(R.id.ddddd).value = (application as Global).lookupValue(0, list!![0][4])
                findViewById<FormField>(R.id.eeeee).value = list!![0][2]
                findViewById<FormField>(R.id.fffff).value = list!![0][3]
                findViewById<FormField>(R.id.ggggg).value = list!![0][7]
                findViewById<FormField>(R.id.hhhhh).value = list!![0][5]
                findViewById<FormField>(R.id.iiiii).value = list!![0][6]
            }
        }
    }

    /**
     * Sends nothing while checkExpired reports a problem. The add request carries the fields in
     * the order ccccc, eeeee, fffff, ggggg, params[1], hhhhh, iiiii. The edit request inserts
     * params[0] before that same sequence. A 20401 broadcast later turns an added page into an
     * edit page.
     */
    private fun submitOrder() {
        if(!checkExpired()) {
            if(params!![0].isEmpty()) {
                //添加
                DataHelper.clear(this@TargetActivity07, arrayOf("20401", "1", findViewById<FormField>(R.id.ccccc).value!!, findViewById<FormField>(R.id.eeeee).value!!, findViewById<FormField>(R.id.fffff).value!!, findViewById<FormField>(R.id.ggggg).value!!, params!![1], findViewById<FormField>(R.id.hhhhh).value!!, findViewById<FormField>(R.id.iiiii).value!!))
            } else {
                //编辑
                DataHelper.clear(this@TargetActivity07, arrayOf("20402", "2", params!![0], findViewById<FormField>(R.id.ccccc).value!!, findViewById<FormField>(R.id.eeeee).value!!, findViewById<FormField>(R.id.fffff).value!!, findViewById<FormField>(R.id.ggggg).value!!, params!![1], findViewById<FormField>(R.id.hhhhh).value!!, findViewById<FormField>(R.id.iiiii).value!!))
            }
        }
    }

    /**
     * The button text stands for the current mode: setEditable(false) sets it to oooo(2, 3). A
     * match sends "20412", which the receiver answers with setEditable(true); any other text sends
     * "20406", answered by setEditable(false).
     */
    private fun handleBottomButton() {
        if(params!![0] == "") {
            SpiritNative().gggg(this@TargetActivity07, 38)
        } else {
            if(findViewById<Button>(R.id.jjjjj).text == SpiritNative().oooo(2, 3)) {
                DataHelper.clear(this@TargetActivity07, arrayOf("20412", "12", params!![0]))
            } else {
                DataHelper.clear(this@TargetActivity07, arrayOf("20406", "6", params!![0]))
            }
        }
    }

    // Returns true when a field fails validation or one of the dates is not after now
    private fun checkExpired() : Boolean {
        // Walks only the direct children of bbbbb, stopping at the first FormField whose validate
        // returns true and focusing it, so later fields go unchecked.
        val count = findViewById<ConstraintLayout>(R.id.bbbbb).childCount
        for (i in 0 until count) {
            val field = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            if (field is FormField && field.validate(this)) {
                field.requestFocus()
                return true
            }
        }
        // All three dates are parsed with the pattern from oooo(9, 1), and each !! throws if
        // parsing yields null. A date equal to or earlier than the current moment fails. For
        // example, a value one minute in the past shows a dialog with that field's label, focuses
        // its input and returns true.
        val today = Date(System.currentTimeMillis())
        val d1 = findViewById<FormField>(R.id.eeeee).value!!.parseDate(SpiritNative().oooo(9, 1))
        val d2 = findViewById<FormField>(R.id.fffff).value!!.parseDate(SpiritNative().oooo(9, 1))
        val d3 = findViewById<FormField>(R.id.ggggg).value!!.parseDate(SpiritNative().oooo(9, 1))
        if(d1!! <= today) {
            DialogHelper.showResult(this@TargetActivity07, "", findViewById<FormField>(R.id.eeeee).label!!, -1)
            findViewById<FormField>(R.id.eeeee).findViewById<EditText>(R.id.bbbbbb).requestFocus()
            return true
        }
        if(d2!! <= today) {
            DialogHelper.showResult(this@TargetActivity07, "", findViewById<FormField>(R.id.fffff).label!!, -1)
            findViewById<FormField>(R.id.fffff).findViewById<EditText>(R.id.bbbbbb).requestFocus()
            return true
        }
        if(d3!! <= today) {
            DialogHelper.showResult(this@TargetActivity07, "", findViewById<FormField>(R.id.ggggg).label!!, -1)
            findViewById<FormField>(R.id.ggggg).findViewById<EditText>(R.id.bbbbbb).requestFocus()
            return true
        }
        return false
    }

    /**
     * A null download leaves Global's list 0 unchanged.
     */
    private fun fetchAndCache() {
        val list = DataHelper.downloadList(this@TargetActivity07, arrayOf("10000", "0", "0", ""))
        if(list != null) {
            (application as Global).setList(0, list)
        }
    }

    /**
     * Writes params[4] so that the RecordActivity menu item forwards the new mode. Read-only hides
     * the submit button, relabels the bottom button and shows item3. Editable shows both buttons
     * and hides item3.
     */
    private fun setEditable(editable: Boolean) {
        if (editable) {
            //可编辑
            params!![4] = "0"

            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 2)
            findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 7)
            findViewById<Button>(R.id.jjjjj).visibility = View.VISIBLE
            findViewById<Button>(R.id.kkkkk).visibility = View.VISIBLE

            //各字段处于可编辑状态
            findViewById<FormField>(R.id.ccccc).inputEnabled = true
            findViewById<FormField>(R.id.ddddd).inputEnabled = true
            findViewById<FormField>(R.id.eeeee).inputEnabled = true
            findViewById<FormField>(R.id.fffff).inputEnabled = true
            findViewById<FormField>(R.id.ggggg).inputEnabled = true
            findViewById<FormField>(R.id.hhhhh).inputEnabled = true
            findViewById<FormField>(R.id.iiiii).inputEnabled = true

            //toolbar
            findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item3).isVisible = false
        } else {
            //不可编辑
            params!![4] = "1"

            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 3)
            findViewById<Button>(R.id.jjjjj).text = SpiritNative().oooo(2, 3)
            findViewById<Button>(R.id.kkkkk).visibility = View.GONE

            findViewById<FormField>(R.id.ccccc).inputEnabled = false
            findViewById<FormField>(R.id.ddddd).inputEnabled = false
            findViewById<FormField>(R.id.eeeee).inputEnabled = false
            findViewById<FormField>(R.id.fffff).inputEnabled = false
            findViewById<FormField>(R.id.ggggg).inputEnabled = false
            findViewById<FormField>(R.id.hhhhh).inputEnabled = false
            findViewById<FormField>(R.id.iiiii).inputEnabled = false

            //toolbar
            findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item3).isVisible = true
        }
    }

    /**
     * Declared inner so it can reach params and the views.
     */
    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code defaults to -1, which matches no branch, so the broadcast is ignored.
            val code = intent.getIntExtra("code", -1)
            when(code) {
                20401 -> {
                    // A missing "data" extra yields the id "-1".
                    val data = intent.getLongExtra("data", -1)
                    params!![0] = data.toString()
                    // Only the mode flag, the bottom button and the title change here; the fields
                    // keep their current enabled state.
                    params!![4] = "0"

                    //是添加页操作改成编辑页
                    findViewById<Button>(R.id.jjjjj).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 2)
                }
                20406 -> setEditable(false)
                204010 -> {
                    // Element 0 is the key submitted with the form, and element 1 is the text
                    // shown; the !! throws if the extra is absent.
                    val str = intent.getStringArrayExtra("param")
                    params!![1] = str!![0]
                    findViewById<FormField>(R.id.ddddd).value = str!![1]
                }
                2040000 -> {
                    val str = intent.getStringExtra("param")
                    findViewById<FormField>(R.id.eeeee).value = str
                }
                2040001 -> {
                    val str = intent.getStringExtra("param")
                    findViewById<FormField>(R.id.fffff).value = str
                }
                2040002 -> {
                    val str = intent.getStringExtra("param")
                    findViewById<FormField>(R.id.ggggg).value = str
                }
                20412 -> setEditable(true)
            }
        }
    }

    private fun registerRefreshReceiver() {
        receiver = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only broadcasters holding this permission are delivered. The null handler means
        // onReceive runs on the main thread, where it can touch the views.
        registerReceiver(receiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

}
