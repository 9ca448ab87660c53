/*
 * Handles confirmation from ItemCountClickListener, refusing on the last row or a "1" in column 2,
 * and otherwise passing the row's id to DataHelper.clear.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class ItemCountConfirmListener(private val listener: ItemCountClickListener): DialogInterface.OnClickListener {

    //确认后只剩一项或该项值为1时提示，否则向服务端发送请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The size check comes first, so a single-row list never reaches the column test.
        if (listener.adapter.rows!!.size == 1) {
            SpiritNative().gggg(listener.adapter.context, 14)
        } else {
            // Column 2 is compared as text, so "01" is not treated as "1".
            if (listener.adapter.rows!![listener.position][2] == "1") {
                SpiritNative().gggg(listener.adapter.context, 15)
            } else {
                DataHelper.clear(listener.adapter.context, arrayOf("20312", "12", listener.adapter.rows!![listener.position][0]))
            }
        }
    }
}
