/*
 * Handles confirmation from ItemRankClickListener by passing codes "20306" and "6" with row column
 * 0 to DataHelper.clear, with no row-count check.
 */
package com.alnevel.spirit

import android.content.DialogInterface

internal class ItemRankConfirmListener(private val listener: ItemRankClickListener): DialogInterface.OnClickListener {

    //确认后向服务端发送请求
    override fun onClick(dialog: DialogInterface?, which: Int) {
        DataHelper.clear(listener.adapter.context, arrayOf("20306", "6", listener.adapter.rows!![listener.position][0]))
    }
}
