/*
 * Serializes each string-array argument to a JSON array through JsonArrayCodec and passes it, with
 * the Context, to a SpiritNative call, returning that call's result unchanged. downloadList also
 * parses the returned string into rows. A separate check reports whether the active network is
 * connected.
 */
package com.alnevel.spirit

import android.content.Context
import android.net.ConnectivityManager
import java.util.ArrayList

object DataHelper {

    fun upload(context: Context, data: Array<String>): Boolean {
        val input: String = JsonArrayCodec.toJsonArray(data)
        return SpiritNative().dddd(context, input)
    }

    fun uploadWithKey(context: Context, data: Array<String>, key: String): Boolean {
        val input: String = JsonArrayCodec.toJsonArray(data)
        return SpiritNative().eeee(context, input, key)
    }

    fun download(context: Context, field: Array<String>): String {
        val input: String = JsonArrayCodec.toJsonArray(field)
        return SpiritNative().bbbb(context, input)
    }

    fun getLastTime(context: Context, data: Array<String>): Long {
        val input: String = JsonArrayCodec.toJsonArray(data)
        return SpiritNative().cccc(context, input)
    }

    /**
     * An empty response maps to null instead of an empty list, so callers must null-check before
     * iterating.
     */
    fun downloadList(context: Context, field: Array<String>): ArrayList<Array<String>>? {
        val input: String = JsonArrayCodec.toJsonArray(field)
        val data: String = SpiritNative().bbbb(context, input)
        return if (data == "") {
            null
        } else {
            JsonArrayCodec.parseList(data)
        }
    }

    /**
     * Returns whatever ffff returns, which here is Unit.
     */
    fun clear(context: Context, field: Array<String>) {
        val input: String = JsonArrayCodec.toJsonArray(field)
        return SpiritNative().ffff(context, input)
    }

    fun isNetworkConnected(context: Context): Boolean {
        val mConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mNetworkInfo = mConnectivityManager.activeNetworkInfo
        // No active network counts as disconnected.
        return if (mNetworkInfo == null) {
            false
        } else mNetworkInfo.isConnected
    }
}
