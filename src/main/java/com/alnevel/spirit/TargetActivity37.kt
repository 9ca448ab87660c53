/*
 * Shows a preview list of retrieved results, with a toolbar that has one right-hand menu item and
 * a back button. setupViews sets the title, inflates the menu, relabels item1 from
 * SpiritNative().oooo and wires both toolbar listeners. It then calls setupResultList, which
 * builds a RecordListActivity over the bbbbb RecyclerView with fixed keys. Tapping item1 opens
 * RecordListActivity3 through startActivityWithParams with the single key "0".
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.TextView

class TargetActivity37 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.v0040)

        setupViews()
    }

    private fun setupViews() {

        //标题
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 63)

        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0089)
        // This must follow inflateMenu; before that, findItem finds nothing and setting the title
        // throws.
        val menuItem = findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item1)
        menuItem.title = SpiritNative().oooo(3, 3)

        //选择右侧栏菜单
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object : Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(menuItem: MenuItem): Boolean {

                when (menuItem.itemId) {
                    R.id.item1 -> {
                        val keys = arrayOf("0")
                        // RecordListActivity3() is instantiated only to obtain its class for the
                        // start request.
                        startActivityWithParams(this@TargetActivity37, this@TargetActivity37, RecordListActivity3()::class.java, keys)
                        return true
                    }
                }

                // Any other item is reported as unhandled.
                return false
            }
        })

        //选择左侧菜单
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        setupResultList()
    }

    //检索结果预览
    private fun setupResultList() {

        val context = this
        val listView = findViewById<RecyclerView>(R.id.bbbbb)
        // The keys are fixed, so the list is built once per onCreate rather than once per input as
        // on the search screen.
        val keys = arrayOf("10312", "12")
        val views = intArrayOf(R.id.bbbbbbb)

        RecordListActivity(context, 10312, R.layout.v0077, listView, keys, views, 0, false, null)
    }
}
