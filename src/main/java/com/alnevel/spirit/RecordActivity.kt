/*
 * Shows a record list and keeps it in step with broadcasts. onCreate reads the launch strings from
 * the "param" extra, then setupViews registers the refresh receiver, downloads list 13 into
 * Global, sets up the buttons for the mode in params[1] and builds the RecordListActivity adapter.
 * While the activity lives, RefreshReceiver adds or removes rows in the adapter's items and
 * rebuilds the adapter over that same list. onDestroy unregisters the receiver.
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
import android.widget.Button
import android.widget.TextView

class RecordActivity : AppCompatActivity() {
    private var refreshReceiver: RefreshReceiver? = null
    /**
     * Index 0 is passed into every list request and submission, and index 1 selects the mode. Any
     * read before onCreate fails on the !!.
     */
    private var params: Array<String>? = null
    private var adapter: RecordListActivity? = null
    /**
     * This is the live list owned by the current adapter, so it throws until setupList has
     * assigned one.
     */
    private val items get() = adapter!!.items
    /**
     * The activity itself, used by the receiver to build adapters and dialogs.
     */
    private var appContext: Context? = this
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0004)
        // This must run before setupViews, because every later use of params relies on !!.
        params = intent.getStringArrayExtra("param")
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 39)
        findViewById<Button>(R.id.ccccc).text = SpiritNative().oooo(2, 20)
        findViewById<Button>(R.id.ddddd).text = SpiritNative().oooo(2, 21)
        // The null check stops a second registration of the same receiver.
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }
        // The download runs before the list is built and stores its result under key 13, or an
        // empty list when the download returns null.
        loadData()
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // Mode "0" makes both buttons active. Any other value replaces the header text and hides
        // both buttons.
        if (params!![1] == "0") {
            findViewById<View>(R.id.ccccc).setOnClickListener {
                // Code 204100 is the same code RefreshReceiver treats as an add request.
                val ss = arrayOf("204100", "13", R.id.ddddd.toString())
                startActivityWithParams(this@RecordActivity, ResultActivity2::class.java, ss)
            }
            findViewById<View>(R.id.ddddd).setOnClickListener { v -> submitSelection(v) }
        } else {
            findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 0)
            findViewById<Button>(R.id.ccccc).visibility = View.GONE
            findViewById<Button>(R.id.ddddd).visibility = View.GONE
        }
        setupList()
    }

    private fun setupList() {
        val context = this
        val view = findViewById<RecyclerView>(R.id.bbbbb)
        val ss = arrayOf("10413", "13", params!![0])

        val cargs = intArrayOf(R.id.bbbbbbb, R.id.ccccccc)
        val param = arrayOf(params!![0])
        // Code 10413 matches the code RefreshReceiver treats as a removal.
        adapter = RecordListActivity(context, 10413, R.layout.v0078, view, ss, cargs, 0, false, param)
    }

    private fun loadData() {
        val list = DataHelper.downloadList(this@RecordActivity, arrayOf("10000", "0", "13", ""))
        val global = application as Global
        global.setList(13, list ?: arrayListOf())
    }

    private fun submitSelection(v: View) {
        // warnIfEmpty returns true for an empty list, so only a non-empty selection is submitted.
        if (!warnIfEmpty() && adapter != null) {
            if (!adapter!!.items.isEmpty()) {
                // Takes the first field of each row. For example, rows [["7","A"],["9","B"]] give
                // ["7","9"], which is JSON-encoded and sent with code 20410 and params[0].
                val output = Array(adapter!!.items.size) { _ -> "" }
                var i = 0
                for (o in adapter!!.items) {
                    output[i] = o[0]
                    i++
                }
                val s = JsonArrayCodec.toJsonArray(output)
                val ss = arrayOf("20410", "10", params!![0], s)
                DataHelper.clear(this@RecordActivity, ss)
            }
        }
    }

    private fun warnIfEmpty(): Boolean {
        if (items.isEmpty()) {
            SpiritNative().gggg(this, 47)
            return true
        }
        return false
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only senders holding this permission can deliver refresh broadcasts.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        // 10413 removes the item at the given position; 204100 adds an item unless its id is already listed
        override fun onReceive(context: Context, intent: Intent) {
            var flag = false
            val code = intent.getIntExtra("code", -1)
            if (code != 10413) {
                if (code == 204100) {
                    val picked = intent.getStringArrayExtra("param")

                    // This is a linear scan that compares each row's first field with the picked
                    // id.
                    for (o in items) {
                        if (o[0] == picked!![0]) {
                            flag = true
                            break
                        }
                    }
                    if (!flag) {
                        // Stores only the id and the label, so picked needs at least two entries.
                        items.add(arrayOf(picked!![0], picked[1]))
                        val view = findViewById<RecyclerView>(R.id.bbbbb)
                        val cargs  = intArrayOf(R.id.bbbbbbb, R.id.ccccccc)
                        val param = arrayOf(params!![0])
                        adapter = RecordListActivity(appContext!!, 10413, R.layout.v0078, view, items,
                            cargs, 0, false, param, null)
                    } else {
                        // For a duplicate, a dialog shows the picked label and nothing is added.
                        DialogHelper.showResult(appContext!!, "",  picked!![1], -2)
                    }
                }
            } else {
                // When the extra is missing, the default of -1 fails the range check. With 3
                // items, positions 0 to 2 are removed and 3 is ignored.
                val position = intent.getIntExtra("param", -1)
                if (position !in items.indices) {
                    return
                }
                items.removeAt(position)
                val view = findViewById<RecyclerView>(R.id.bbbbb)
                val cargs  = intArrayOf(R.id.bbbbbbb, R.id.ccccccc)
                val param  = arrayOf(params!![0])
                adapter = RecordListActivity(appContext!!, 10413, R.layout.v0078, view, items, cargs, 0, false, param, null)
            }
        }

    }
}
