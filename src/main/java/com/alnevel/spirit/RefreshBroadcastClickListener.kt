/*
 * Broadcasts the refresh action after ConfirmRefreshClickListener's dialog is confirmed, carrying
 * the adapter type and the row position.
 */
package com.alnevel.spirit

import android.content.DialogInterface
import android.content.Intent

internal class RefreshBroadcastClickListener(private val listener: ConfirmRefreshClickListener): DialogInterface.OnClickListener {

    //确认后发送刷新广播
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent()
        intent.action = "com.alnevel.spirit.refresh"
        intent.putExtra("code", listener.adapter.type)
        // Here "param" is an Int, whereas ItemActionClickListener puts a String array under the
        // same key.
        intent.putExtra("param", listener.position)
        listener.adapter.context.sendBroadcast(intent)
    }
}
