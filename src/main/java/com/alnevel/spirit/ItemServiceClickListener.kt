/*
 * Handles confirmation from ItemInfoClickListener by passing codes "20506" and "6" with row column
 * 0 to DataHelper.clear, unconditionally.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class ItemServiceClickListener(private val listener: ItemInfoClickListener): DialogInterface.OnClickListener {

    //确认后向服务端发送请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        DataHelper.clear(listener.adapter.context, arrayOf("20506", "6", listener.adapter.rows!![listener.position][0]))
    }
}
