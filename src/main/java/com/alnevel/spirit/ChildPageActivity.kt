/*
 * Shows a record list filtered by a radio-button status. The "param" extra supplies two things: an
 * id at index 0, sent with each list request, and a title prefix at index 1. Changing the checked
 * button reloads the list, and the page opens with status "1".
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

class ChildPageActivity : AppCompatActivity() {

    /**
     * Set from the "param" extra. It needs at least two entries, which are read with !!.
     */
    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.v0025)

        params = intent.getStringArrayExtra("param")

        initViews()
    }

    private fun initViews() {
        findViewById<TextView>(R.id.aaaaa).setText("${params!![1]}${SpiritNative().oooo(0, 8)}")

        findViewById<RadioButton>(R.id.ccccc).setText(SpiritNative().oooo(1, 77))
        findViewById<RadioButton>(R.id.ddddd).setText(SpiritNative().oooo(1, 78))
        findViewById<RadioButton>(R.id.eeeee).setText(SpiritNative().oooo(1, 79))
        findViewById<RadioButton>(R.id.fffff).setText(SpiritNative().oooo(1, 80))
        findViewById<RadioButton>(R.id.ggggg).setText(SpiritNative().oooo(1, 81))
        findViewById<RadioButton>(R.id.hhhhh).setText(SpiritNative().oooo(1, 82))

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        // The status is the checked button's position among the group's children, so the first
        // child gives "0".
        findViewById<RadioGroup>(R.id.bbbbb).setOnCheckedChangeListener { v, checkedId ->
            val i = v.indexOfChild(v.findViewById<View>(checkedId))
            loadList(i.toString())
        }

        loadList("1")
    }

    private fun loadList(status: String) {
        var context = this
        var rv = findViewById<RecyclerView>(R.id.iiiii)
        // vid carries params[0] as its third entry and the status as its fourth.
        var vid = arrayOf("10302", "2", params!![0], status, "1", "10")
        var iid = intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd, R.id.eeeeeee,
            R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh, R.id.iiiiiii)
        // Created again on every status change, with rv, the row layout and the eight ids in iid.
        RecordListActivity(context, 10302, R.layout.v0081, rv, vid, iid, 0, true, null)
    }
}
