/*
 * Opens a type-4 option dialog titled with row column 1 and passes confirmation to
 * ItemStatusConfirmListener.
 */
package com.alnevel.spirit

import android.view.View

internal class ItemStatusClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener {

    //实现点击后的确认对话框
    override fun onClick(view: View?) {
        DialogHelper.showOptionDialog(adapter.context, 4, adapter.rows!![position][1], ItemStatusConfirmListener(this))
    }
}
