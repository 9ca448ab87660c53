/*
 * Handles confirmation of the code-8 dialog from ItemActionClickListener by passing codes "20510"
 * and "10" with row column 0 to DataHelper.clear.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class TypeEightSubmitListener(private val listener: ItemActionClickListener): DialogInterface.OnClickListener {

    //回调方法，对服务端发送参数为"20510"的请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        DataHelper.clear(listener.adapter.context, arrayOf("20510", "10", listener.adapter.rows!![listener.position][0]))
    }
}
