/*
 * Opens a type-1 option dialog titled with row column 1 and passes confirmation to
 * ItemServiceClickListener.
 */
package com.alnevel.spirit

import android.view.View

internal class ItemInfoClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener {

    //对点击后的询问操作绑定事件监听器
    override fun onClick(v: View?) {
        DialogHelper.showOptionDialog(adapter.context, 1, adapter.rows!![position][1], ItemServiceClickListener(this))
    }
}
