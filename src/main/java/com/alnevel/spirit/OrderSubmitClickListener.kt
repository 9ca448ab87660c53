/*
 * Sends codes "20607" and "7", the adapter's first extra, and a one-based position to
 * DataHelper.clear.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class OrderSubmitClickListener(private val listener: OrderDialogClickListener): DialogInterface.OnClickListener {

    //确认键绑定的参数发送请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Position is converted to one-based, so the first row (0) sends "1".
        DataHelper.clear(listener.adapter.context, arrayOf("20607", "7", listener.adapter.extras!![0], (listener.position + 1).toString()))
    }
}
