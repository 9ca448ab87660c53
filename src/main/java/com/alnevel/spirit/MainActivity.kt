/*
 * Shows a search screen whose title and search hint come from SpiritNative().oooo. Every non-empty
 * query, whether submitted or typed, builds a new RecordListActivity over the ccccc RecyclerView,
 * with a key array whose fourth entry is the query text. Empty text does nothing, so the list
 * keeps whatever it last showed. The toolbar's navigation button closes the screen.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.SearchView
import android.widget.TextView

class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The non-null assertion throws if the theme gives no action bar; the layout's own Toolbar
        // is used instead.
        supportActionBar!!.hide()
        setContentView(R.layout.v0041)

        // setupSearch looks views up by id, so it must follow setContentView or the lookups fail.
        setupSearch()
    }

    private fun setupSearch() {

        //标题
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 64)

        //提示
        findViewById<SearchView>(R.id.bbbbb).queryHint = SpiritNative().oooo(9, 95)

        val activity = this

        //输入非空时刷新列表
        findViewById<SearchView>(R.id.bbbbb).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(sStr: String): Boolean {
                if (sStr.length == 0) {
                } else {
                    val context = activity
                    val listView = findViewById<RecyclerView>(R.id.ccccc)
                    // Example: typing "abc" gives keys ["10007", "0", "7", "abc", "0"]; only the
                    // fourth entry depends on the query.
                    val keys = arrayOf("10007", "0", "7", sStr, "0")
                    val views = intArrayOf(R.id.bbbbbbb)

                    // The created instance is not stored; only the work done by its construction
                    // matters here.
                    RecordListActivity(context, 10007, R.layout.v0077, listView, keys, views, 1, false, null)
                }
                return true
            }

            // Has the same body as submit but runs on every edit, so each keystroke builds a fresh
            // RecordListActivity, while clearing the box leaves the last results in place.
            override fun onQueryTextChange(sStr: String): Boolean {
                if (sStr.length == 0) {
                } else {
                    val context = activity
                    val listView = findViewById<RecyclerView>(R.id.ccccc)
                    val keys = arrayOf("10007", "0", "7", sStr, "0")
                    val views = intArrayOf(R.id.bbbbbbb)

                    RecordListActivity(context, 10007, R.layout.v0077, listView, keys, views, 1, false, null)
                }
                return true
            }
        })

        //选择左侧菜单
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
