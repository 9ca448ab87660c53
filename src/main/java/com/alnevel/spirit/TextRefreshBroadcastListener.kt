/*
 * After TextConfirmRefreshClickListener's dialog is confirmed, broadcasts the refresh action with
 * the adapter type as "code" and the row position as an Int "param".
 */
package com.alnevel.spirit

import android.content.DialogInterface
import android.content.Intent

internal class TextRefreshBroadcastListener(private val listener: TextConfirmRefreshClickListener): DialogInterface.OnClickListener {

    //点击确认按钮后发送刷新广播
    override fun onClick(dialog: DialogInterface?, which: Int) {
        val intent = Intent()
        intent.action = "com.alnevel.spirit.refresh"
        intent.putExtra("code", listener.adapter.type)
        // Receivers reading "param" must also handle the String array form sent by
        // ItemActionClickListener.
        intent.putExtra("param", listener.position)
        listener.adapter.context.sendBroadcast(intent)
    }
}
