/*
 * Shows a record list: onCreate hides the action bar, stores the string array passed under "param"
 * and sets a native-supplied title, then onStart hands the container bbbbb to a RecordListActivity
 * along with the first passed value.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.v0049.*

class RecordListActivity3 : AppCompatActivity() {

    private var params: Array<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0049)
        //获取传递过来的参数
        params = intent.getStringArrayExtra("param")
        initHeader()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so a new RecordListActivity is built each time the screen becomes
        // visible; params must hold at least one element.
        RecordListActivity(this, 10314, R.layout.v0074,
                bbbbb, arrayOf("10314", "14", params!![0]), intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd), 0, false, null)
    }

    private fun initHeader() {
        aaaaa.text = SpiritNative().oooo(0, 67)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
