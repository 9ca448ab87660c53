/*
 * Opens a type-5 option dialog titled with columns 1 and 2 joined by a dash, such as "A-B",
 * confirmed through ItemPairConfirmListener.
 */
package com.alnevel.spirit

import android.view.View

internal class ItemPairClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener {

    //实现按下后的确认对话框
    override fun onClick(v: View?) {
        DialogHelper.showOptionDialog(adapter.context, 5, "${adapter.rows!![position][1]}-${adapter.rows!![position][2]}", ItemPairConfirmListener(this))
    }
}
