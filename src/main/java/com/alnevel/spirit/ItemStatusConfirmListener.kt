/*
 * Handles confirmation from ItemStatusClickListener: a "1" in column 2 calls SpiritNative's gggg
 * with 16, any other value sends column 0 to DataHelper.clear.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class ItemStatusConfirmListener(private val listener: ItemStatusClickListener): DialogInterface.OnClickListener {

    //确认后该项值为1时提示，否则向服务端发送请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Unlike the count listener, there is no single-row check here.
        if (listener.adapter.rows!![listener.position][2] == "1") {
            SpiritNative().gggg(listener.adapter.context, 16)
        } else {
            DataHelper.clear(listener.adapter.context, arrayOf("20313", "13", listener.adapter.rows!![listener.position][0]))
        }
    }
}
