/*
 * Asks, in a type-1 option dialog titled with the holder's first TextView text, whether to
 * refresh; TextRefreshBroadcastListener acts on confirmation.
 */
package com.alnevel.spirit

import android.view.View
import android.widget.TextView

internal class TextConfirmRefreshClickListener(val adapter: InfoListAdapter, val holder: InfoListAdapter.ItemHolder, val position: Int): View.OnClickListener {

    //点击后显示询问
    override fun onClick(v: View?) {
        DialogHelper.showOptionDialog(adapter.context, 1, (holder.views[0]!! as TextView).text.toString(), TextRefreshBroadcastListener(this))
    }
}
