/*
 * Shows a detail screen whose header labels take their text from SpiritNative().oooo and whose two
 * RecyclerViews are filled by RecordListActivity objects built once during onCreate. onCreate
 * inflates the layout and calls setupViews. setupViews sets the labels, wires the toolbar menu and
 * back navigation, then calls loadLists. Nothing here reloads the lists after creation.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import java.util.ArrayList

class DetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! requires the activity's theme to provide an action bar; if it does not, onCreate
        // throws here.
        supportActionBar!!.hide()
        setContentView(R.layout.v0035)
        // setupViews must run after setContentView, because every findViewById call it makes needs
        // the inflated layout.
        setupViews()
    }

    private fun setupViews() {
        val mTextView = findViewById<TextView>(R.id.aaaaa)
        mTextView.text = SpiritNative().oooo( 0, 59)
        findViewById<TextView>(R.id.bbbbb).text = SpiritNative().oooo( 1, 108)
        findViewById<TextView>(R.id.ddddd).text = SpiritNative().oooo(1,  109)
        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0088)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                val id = item.itemId
                //noinspection SimplifiableIfStatement
                if (id == R.id.item1) {
                    // Menu item1 opens BottomSheetHost with fourteen empty strings as its
                    // parameters; returning true marks the click as handled.
                    val arrays = arrayOf("", "", "", "", "", "", "", "", "", "", "", "", "", "")
                    startActivityWithParams(this@DetailActivity, this@DetailActivity, BottomSheetHost().javaClass, arrays)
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
        loadLists()
    }

    /**
     * Load lists
     */
    private fun loadLists() {
        // Each row is a one-element array holding a single text, so the five mode strings become
        // five rows.
        var mArrays = ArrayList<Array<String>>()
        val modes = arrayOf(
            SpiritNative().oooo( 1, 10),
            SpiritNative().oooo( 1, 11),
            SpiritNative().oooo( 1, 12),
            SpiritNative().oooo( 1, 13),
            SpiritNative().oooo( 1, 14))
        for (i in modes.indices) {
            mArrays.add(arrayOf(modes[i]))
        }
        // The first list goes into ccccc with id 400000; the object is not stored, so any lasting
        // effect comes from its constructor.
        RecordListActivity(
            this,
            400000,
            R.layout.v0075,
            findViewById<RecyclerView>(R.id.ccccc),
            mArrays,
            intArrayOf(R.id.bbbbbbb, R.id.kkkkkkk),
            0,
            false)
        // A new list is allocated instead of clearing the old one, so the list already handed to
        // the first RecordListActivity stays unchanged.
        mArrays = ArrayList<Array<String>>()
        val modes2 = arrayOf(
            SpiritNative().oooo( 1, 15),
            SpiritNative().oooo( 1, 16),
            SpiritNative().oooo(1,  118),
            SpiritNative().oooo(1,  119))
        for (i in modes2.indices) {
            mArrays.add(arrayOf(modes2[i]))
        }
        // The second list, with id 400001, gets four rows in eeeee and uses the same row layout
        // and view ids.
        RecordListActivity(
            this,
            400001,
            R.layout.v0075,
            findViewById<RecyclerView>(R.id.eeeee),
            mArrays,
            intArrayOf(R.id.bbbbbbb, R.id.kkkkkkk),
            0,
            false)
    }

}
