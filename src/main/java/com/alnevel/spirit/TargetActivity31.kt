/*
 * Shows a record list chosen by the first string of the "param" intent extra and reloads it when a
 * matching refresh broadcast arrives. onCreate reads params, sets the title and wires the toolbar.
 * onResume registers the receiver if none is held and then calls loadContent. onPause unregisters
 * the receiver, so broadcasts trigger reloads only while the screen is resumed. loadContent maps
 * the parameter to one of four RecordListActivity setups, all writing into the same RecyclerView.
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
import android.view.MenuItem
import android.view.View
import android.widget.TextView

class TargetActivity31 : AppCompatActivity() {

    /**
     * Non-null only between onResume and onPause; the null checks stop it from being registered
     * twice or unregistered when absent.
     */
    private var refreshReceiver: ListRefreshReceiver? = null
    /**
     * Set once in onCreate; the title and loadContent both parse element 0 as an integer, so the
     * extra must be present with a numeric first element or those calls throw.
     */
    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0034)
        params = intent.getStringArrayExtra("param")
        setupViews()
    }

    override fun onResume() {
        super.onResume()
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }
        // Loading on every resume refreshes the list after returning from another screen, which
        // covers broadcasts missed while paused.
        loadContent()
    }

    override fun onPause() {
        super.onPause()
        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun setupViews() {
        val titles = arrayOf(
            SpiritNative().oooo( 0, 23),
            SpiritNative().oooo( 0, 24),
            SpiritNative().oooo( 0, 25),
            SpiritNative().oooo( 0, 26),
            SpiritNative().oooo( 0, 27),
            SpiritNative().oooo( 0, 15),
            SpiritNative().oooo( 0, 16),
            SpiritNative().oooo( 0, 84),
            SpiritNative().oooo( 0, 85))
        val mToolbar = findViewById<Toolbar>(R.id.toolbar)
        mToolbar.inflateMenu(R.menu.v0088)
        // The nine titles cover parameters -1 to 7; for example, "4" selects titles[5], the text
        // from oooo(0, 15).
        val mTextView = findViewById<TextView>(R.id.aaaaa)
        // The first parameter ranges from -1, so the title index is shifted by one
        mTextView.text = titles[params!![0].toInt() + 1]
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                //noinspection SimplifiableIfStatement
                if (id == R.id.item1) {
                    val arrays = arrayOf("", "", "", "", "", "", "", "", "", "", "", "", "", "")
                    // Menu item1 opens BottomSheetHost with fourteen empty strings, as the detail
                    // screen does.
                    startActivityWithParams(this@TargetActivity31, this@TargetActivity31, BottomSheetHost().javaClass, arrays)
                    return true
                }
                return false
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    private fun loadContent() {
        // -1, 0 and 1 use source 10607 with trailing fields "0","0" and flag false. 2, 3, 6 and 7
        // use 10607 with "1","10" and flag true. 4 and 5 use 10608, with third field "0" or "1".
        // Any other value leaves the list untouched without an error.
        when (params!![0].toInt()) {
            -1,0,1 -> RecordListActivity(
                this,
                10607,
                R.layout.v0070,
                findViewById<RecyclerView>(R.id.bbbbb),
                arrayOf("10607", "7", params!![0], "0", "0"),
                intArrayOf(R.id.bbbbbbb, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh),
                0,
                false,
                arrayOf(params!![0]))
            2,3,6,7 -> RecordListActivity(
                this,
                10607,
                R.layout.v0070,
                findViewById<RecyclerView>(R.id.bbbbb),
                arrayOf("10607", "7", params!![0], "1", "10"),
                intArrayOf(R.id.bbbbbbb, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh),
                0,
                true,
                arrayOf(params!![0]))
            4 -> RecordListActivity(
                this,
                10608,
                R.layout.v0070,
                findViewById<RecyclerView>(R.id.bbbbb),
                arrayOf("10608", "8", "0", "1", "10"),
                intArrayOf(R.id.bbbbbbb, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh),
                0,
                true,
                arrayOf(params!![0]))
            5 -> RecordListActivity(
                this,
                10608,
                R.layout.v0070,
                findViewById<RecyclerView>(R.id.bbbbb),
                arrayOf("10608", "8", "1", "1", "10"),
                intArrayOf(R.id.bbbbbbb, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh),
                0,
                true,
                arrayOf(params!![0]))
        }
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = ListRefreshReceiver()
        val filter = IntentFilter()
        filter.addAction("com.alnevel.spirit.refresh")
        // Only senders holding the REFRESH permission can deliver to this receiver; the null
        // handler means onReceive runs on the main thread.
        registerReceiver(refreshReceiver, filter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class ListRefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Codes 20403 and 20623 both reload the list; a missing extra defaults to -1 and is
            // ignored like any other code.
            val code = intent.getIntExtra("code", -1)
            when (code) {
                20403 -> loadContent()
                20623 -> loadContent()
            }
        }
    }

}
