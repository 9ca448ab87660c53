/*
 * Lists records fetched with code 10505 and lets the user send the first field of each checked row
 * together with choice "1" or "0" under code 20513. setupTable stores the list in recordList, and
 * submitChoice later reads its items and the adapter's checked positions from it. A receiver
 * registered during setup listens for the refresh action and shows or hides ccccc based on the
 * reply. onDestroy unregisters it.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView

class TargetActivity36 : AppCompatActivity() {

    private var recordList: RecordListActivity? = null
    private var br: TargetActivity36.RefreshReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0039)

        setupViews()
    }

    // onDestroy — unregister receiver
    override fun onDestroy() {
        super.onDestroy()
        // The null check and reset mean the receiver is unregistered at most once, because
        // unregistering an unknown receiver throws.
        br?.let {
            unregisterReceiver(it)
            br = null
        }
    }

    private fun setupViews() {
        val aaaaa = findViewById<TextView>(R.id.aaaaa)
        aaaaa.text = SpiritNative().oooo(0, 62)

        val ddddd = findViewById<Button>(R.id.ddddd)
        ddddd.text = SpiritNative().oooo(2, 30)

        val eeeee = findViewById<Button>(R.id.eeeee)
        eeeee.text = SpiritNative().oooo(2, 31)

        // Register refresh receiver
        if (br == null) {
            registerRefreshReceiver()
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        // eeeee — submit choice "1"
        findViewById<Button>(R.id.eeeee).setOnClickListener {
            submitChoice("1")
        }

        // ddddd — submit choice "0"
        findViewById<Button>(R.id.ddddd).setOnClickListener {
            submitChoice("0")
        }

        setupTable()
    }

    // setupTable — list for code 10505
   private fun setupTable() {
        val bbbbb = findViewById<RecyclerView>(R.id.bbbbb)
        val param = arrayOf("10505", "5")
        val ids = intArrayOf(R.id.bbbbbbb, R.id.ccccccc)
        // The list is kept in a field because submitChoice reads its items and adapter after
        // construction.
        recordList = RecordListActivity(this, 10505, R.layout.v0085, bbbbb, param, ids, 0, false, null)
    }

    // submitChoice — send the first column of the checked rows (20513)
   private fun submitChoice(choice: String) {
        // Nothing is sent if the list was never built, holds no items, or has no checked
        // positions.
        val records = recordList ?: return
        if (records.items.isEmpty()) return
        val checked = records.adapter.checkedPositions ?: return
        
        // j fills the array in the order positions come from checked, so positions {2, 5} give
        // [items[2][0], items[5][0]].
        val list = Array(checked.size) { "" }
        var j = 0
        for (i in checked) {
            list[j++] = records.items[i][0]
        }

        // The selected ids travel as a single JSON array string after the code pair and the
        // choice.
        val arr = arrayOf("20513", "13", choice, JsonArrayCodec.toJsonArray(list))
        DataHelper.clear(this, arr)
    }

    // broadcast receiver
    private fun registerRefreshReceiver() {
        br = RefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Passing a permission means only broadcasters holding it reach this receiver, and the
        // null scheduler runs onReceive on the main thread.
        registerReceiver(br, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    /**
     * As an inner class, the receiver can call the activity's findViewById.
     */
    private inner class RefreshReceiver : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without "code" defaults to -1 and is ignored.
            val code = intent.getIntExtra("code", -1)
            if (code == 20513) {
                val data = intent.getLongExtra("data", -1L)
                
                // Only data exactly 0 hides the layout, and any other value, including a missing
                // extra (-1), shows it.
                if (data == 0L) {
                    val ccccc = findViewById<ConstraintLayout>(R.id.ccccc)
                    ccccc.visibility = View.GONE
                } else {
                    val ccccc = findViewById<ConstraintLayout>(R.id.ccccc)
                    ccccc.visibility = View.VISIBLE
                }
            }
        }
    }
}
