/*
 * Asks whether to refresh the clicked row, titling a type-1 option dialog with the text of the
 * holder's first view; confirming is handled by RefreshBroadcastClickListener.
 */
package com.alnevel.spirit

import android.view.View
import android.widget.TextView

internal class ConfirmRefreshClickListener(val adapter: InfoListAdapter, val holder: InfoListAdapter.ItemHolder, val position: Int): View.OnClickListener {

    //点击时询问是否进行刷新操作
    override fun onClick(v: View?) {
        // The text is read when the click happens, and views[0] must be a non-null TextView or the
        // cast throws.
        DialogHelper.showOptionDialog(adapter.context, 1, (holder.views[0]!! as TextView).text.toString(), RefreshBroadcastClickListener(this))
    }
}
