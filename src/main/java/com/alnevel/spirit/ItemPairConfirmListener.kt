/*
 * Handles confirmation from ItemPairClickListener: with one row left it calls SpiritNative's gggg
 * with 17, otherwise it sends column 0 to DataHelper.clear.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class ItemPairConfirmListener(private val listener: ItemPairClickListener): DialogInterface.OnClickListener {

    //确认后只剩一项时提示，否则向服务端发送请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (listener.adapter.rows!!.size == 1) {
            SpiritNative().gggg(listener.adapter.context, 17)
        } else {
            // Column 0 of the row at the stored position is used as the row's identifier.
            DataHelper.clear(listener.adapter.context, arrayOf("20303", "3", listener.adapter.rows!![listener.position][0]))
        }
    }
}
