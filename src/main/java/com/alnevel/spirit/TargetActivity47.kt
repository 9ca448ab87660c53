/*
 * Shows the about screen: three text views drawn in fake bold, a native-supplied title and two
 * native-supplied lines, and bbbbb set to the app name and version name joined by a space, with
 * the toolbar's back arrow closing it.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.v0001.*

/**
 * 关于
 */
class TargetActivity47 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0001)
        initAboutViews()
    }

    private fun initAboutViews() {
        bbbbb.paint.isFakeBoldText = true
        ccccc.paint.isFakeBoldText = true
        ddddd.paint.isFakeBoldText = true

        aaaaa.text = SpiritNative().oooo(0, 34)
        bbbbb.text = "${getAppName()} ${getAppVersion()}"
        ccccc.text = SpiritNative().oooo(1, 52)
        ddddd.text = SpiritNative().oooo(1, 53)

        toolbar.setNavigationOnClickListener {
            finish()
        }
    }
}
