/*
 * Shows results for a value handed in through the launching intent's "param" string array, fetched
 * by a RecordListActivity with code 10411. The list loads once during setup, and the toolbar's
 * item1 reloads it on demand.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

class ResultActivity : AppCompatActivity() {

    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.supportActionBar!!.hide()
        setContentView(R.layout.v0008)
        // Precondition: the intent must carry a non-null "param" array with at least one element,
        // since loadList dereferences it with !! and reads index 0.
        this.params = this.intent.getStringArrayExtra("param")
        this.setupViews()
    }

    private fun setupViews() {
        val titleView = this.findViewById<TextView>(R.id.aaaaa)
        titleView.text = SpiritNative().oooo(0, 43)

        this.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0089)
        val item1 = this.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item1)
        item1.title = SpiritNative().oooo(3, 1)
        this.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.item1 -> {
                    // A tap rebuilds the list from the same stored params; with an empty first
                    // value the tap does nothing.
                    this.loadList()
                    true
                }
                else -> false
            }
        }
        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.finish()
        }
        // The first load runs last, after the menu and listeners are wired.
        this.loadList()
    }

    // Loads the list only when the first passed parameter is not empty
    private fun loadList() {
        val params = this.params!!
        if (params[0].isNotEmpty()) {
            RecordListActivity(
                this,
                10411,
                R.layout.v0065,
                this.findViewById<RecyclerView>(R.id.bbbbb),
                arrayOf("10411", "11", params[0]),
                intArrayOf(
                    R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd, R.id.eeeeeee
                ),
                0,
                false,
                null
            )
        }
    }
}
