/*
 * Runs a search screen: submitting a non-empty query builds a RecordListActivity with code 10408
 * that carries the query text, then hides the keyboard. Typing alone never searches. A receiver on
 * the same refresh action that PageOneActivity uses closes this screen when the code is 20407. The
 * receiver is registered once from onCreate and unregistered in onDestroy. The navigation button
 * also finishes the activity.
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
import android.view.inputmethod.InputMethodManager
import android.widget.SearchView
import android.widget.TextView

class PageTwoActivity : AppCompatActivity() {

    private var receiver: FinishReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.supportActionBar!!.hide()
        setContentView(R.layout.v0009)
        this.setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        this.receiver?.let {
            this.unregisterReceiver(it)
            this.receiver = null
        }
    }

    private fun setupViews() {
        val titleView = this.findViewById<TextView>(R.id.aaaaa)
        titleView.text = SpiritNative().oooo(0, 44)

        val searchView = this.findViewById<SearchView>(R.id.bbbbb)
        searchView.queryHint = SpiritNative().oooo(9, 82)

        // Only a null receiver triggers registration, so it runs at most once per instance.
        if (this.receiver == null) {
            this.registerRefreshReceiver()
        }
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.finish()
        }
        this.findViewById<SearchView>(R.id.bbbbb).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning true without doing any work means text edits never start a search; only
            // submit does.
            override fun onQueryTextChange(newText: String): Boolean {
                return true
            }

            // Returning true marks the query as handled, so the SearchView skips its default
            // search action. An empty query does nothing, leaving the keyboard open and the list
            // unchanged.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (query.isNotEmpty()) {
                    // A new instance is built on every submit and none is kept. The query sits
                    // third in the string array, between fixed values.
                    RecordListActivity(
                        this@PageTwoActivity,
                        10408,
                        R.layout.v0066,
                        this@PageTwoActivity.findViewById<RecyclerView>(R.id.ccccc),
                        arrayOf("10408", "8", query, "1", "10"),
                        intArrayOf(
                            R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff
                        ),
                        2,
                        true,
                        null
                    )
                    // Hide the soft keyboard after submitting a search
                    (this@PageTwoActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                            .hideSoftInputFromWindow(this@PageTwoActivity.findViewById<SearchView>(R.id.bbbbb).windowToken, 0)
                }
                return true
            }
        })
    }

    private fun registerRefreshReceiver() {
        this.receiver = FinishReceiver()
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.alnevel.spirit.refresh")
        // Only senders holding the refresh permission can reach this receiver; callbacks run on
        // the main thread because no handler is given.
        registerReceiver(this.receiver, intentFilter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    // Closes this screen when a refresh broadcast with code 20407 arrives
    private inner class FinishReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing code reads as -1; that and codes other than 20407, such as 20401, are
            // ignored.
            when (intent.getIntExtra("code", -1)) {
                20407 -> {
                    this@PageTwoActivity.finish()
                }
            }
        }
    }
}
