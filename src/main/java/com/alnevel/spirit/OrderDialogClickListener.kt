/*
 * Opens a confirm dialog with code 20607 and lets OrderSubmitClickListener send the request.
 */
package com.alnevel.spirit

import android.view.View

internal class OrderDialogClickListener(val adapter: InfoListAdapter, val position: Int): View.OnClickListener {

    //点击后显示确认对话框
    override fun onClick(v: View?) {
        DialogHelper.showConfirmDialog(adapter.context, 20607, OrderSubmitClickListener(this))
    }
}
