/*
 * Opens a type-3 option dialog titled with row column 1 and passes confirmation to
 * ItemRankConfirmListener.
 */
package com.alnevel.spirit

import android.view.View

internal class ItemRankClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener {

    //点击后的询问对话框
    override fun onClick(view: View?) {
        DialogHelper.showOptionDialog(adapter.context, 3, adapter.rows!![position][1], ItemRankConfirmListener(this))
    }
}
