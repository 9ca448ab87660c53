/*
 * Dispatches a row click by the adapter's first extra read as an integer: some codes broadcast a
 * refresh, 2 and 5 open a page, and 8 asks first.
 */
package com.alnevel.spirit

import android.content.Intent
import android.view.View

internal class ItemActionClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener{

    //对项目点击事件定义回调方法
    override fun onClick(view: View?) {
        // extras[0] must be numeric or toInt throws, and codes not listed, such as 6, do nothing.
        when (adapter.extras!![0].toInt()) {
            1, 3, 4, 7, 9, 11 -> {
                //发送刷新广播
                val intent = Intent()
                intent.action = "com.alnevel.spirit.refresh"
                intent.putExtra("code", adapter.type)
                // The param array holds the code plus row columns 0 and 2.
                intent.putExtra("param", arrayOf(adapter.extras!![0], adapter.rows!![position][0], adapter.rows!![position][2]))
                adapter.context.sendBroadcast(intent)
            }
            2 -> startActivityWithParams(adapter.context, adapter.context, ChildPageActivity()::class.java, arrayOf(adapter.rows!![position][0], adapter.rows!![position][2]))
            // Rows for code 5 need at least four columns.
            5 -> startActivityWithParams(adapter.context, adapter.context, SecondPageActivity()::class.java, arrayOf(adapter.rows!![position][3], adapter.rows!![position][2]))
            8 -> {
                DialogHelper.showOptionDialog(adapter.context, 6, adapter.rows!![position][2], TypeEightSubmitListener(this))
            }
        }
    }
}
