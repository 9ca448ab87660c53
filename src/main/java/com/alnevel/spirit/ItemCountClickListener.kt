/*
 * Opens a type-3 option dialog titled with row column 1 and lets ItemCountConfirmListener act on
 * confirmation.
 */
package com.alnevel.spirit

import android.view.View

internal class ItemCountClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener {

    //实现点击后的确认对话框
    override fun onClick(view: View?) {
        DialogHelper.showOptionDialog(adapter.context, 3, adapter.rows!![position][1], ItemCountConfirmListener(this))
    }
}
