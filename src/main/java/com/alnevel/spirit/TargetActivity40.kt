/*
 * Static text screen: it hides the action bar, makes three heading TextViews fake-bold, fills the
 * title and those headings from SpiritNative().oooo, and closes on the toolbar's navigation
 * button; no data is loaded.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

class TargetActivity40 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.v0002)

        setupBoldLabels()
    }

    private fun setupBoldLabels() {

        //供标题加粗
        findViewById<TextView>(R.id.bbbbb).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.ccccc).paint.isFakeBoldText = true
        findViewById<TextView>(R.id.ddddd).paint.isFakeBoldText = true

        //标题
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 35)

        //栏目
        findViewById<TextView>(R.id.bbbbb).text = SpiritNative().oooo(1, 54)

        findViewById<TextView>(R.id.ccccc).text = SpiritNative().oooo(1, 55)

        findViewById<TextView>(R.id.ddddd).text = SpiritNative().oooo(1, 56)

        //选择左侧菜单
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }
}
