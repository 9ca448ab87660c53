/*
 * Collects device identifiers and stores or broadcasts small string values. The stored-string
 * methods read and write SharedPreferences files named "P" plus a number. The broadcast methods
 * all send the action com.alnevel.spirit.refresh with an Int "code" extra. Apart from the
 * identifier getters, each method works only on the Context passed in, not on the activity itself.
 */
package com.alnevel.spirit

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v7.app.AppCompatActivity

import java.net.NetworkInterface
import java.util.Collections
import java.util.UUID

class DeviceInfo : AppCompatActivity() {

    //端末のMACアドレスを取得する
    val macAddress: String?
        get() {
            // Any exception while listing interfaces is swallowed, and null is returned. Only the
            // first interface whose name matches SpiritNative().oooo(9, 51), ignoring case, is
            // used. If that interface has no hardware address, null is returned at once without
            // trying other interfaces.
            try {
                for (network in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (false == network.name.equals(SpiritNative().oooo(9, 51), ignoreCase = true))
                        continue
                    val mac = network.hardwareAddress ?: return null
                    val sb = StringBuilder()
                    for (b in mac) {
                        // Each byte becomes two uppercase hex digits and a colon, and Java prints
                        // a negative byte as its unsigned value. Bytes 0x02 and 0xAB give
                        // "02:AB:", and the trailing colon is then cut to give "02:AB".
                        sb.append(String.format("%02X:", b))
                    }
                    // An empty address array leaves the builder empty, so the result is an empty
                    // string rather than null.
                    if (sb.isNotEmpty())
                        sb.deleteCharAt(sb.length - 1)
                    return sb.toString()
                }
            } catch (ex: Exception) {
            }
            return null
        }

    //UUIDを作成する
    fun generateUuid(): String {
        return UUID.randomUUID().toString().toUpperCase()
    }

    //デバイスの種類を取得してくる
    val deviceModel: String
        get() = Build.MANUFACTURER + " " + Build.MODEL

    fun getStoredString(conText: Context?, p: Int, k: Int): String {
        if (conText == null) {
            return ""
        } else {
            // With p = 3 and k = 7 this reads key "D7" from file "P3". A missing key or a null
            // context gives an empty string.
            val keyName = "D"+k
            val prefsName = "P"+p
            val sharedPref = conText.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return sharedPref.getString(keyName, "")
        }
    }

    fun getStoredStringByKey(conText: Context?, p: Int, keyName: String): String {
        if (conText == null) {
            return ""
        } else {
            val prefsName = "P"+p
            val sharedPref = conText.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            return sharedPref.getString(keyName, "")
        }
    }

    fun putStoredString(conText: Context?, p: Int, k: Int, value: String) {
        if (conText != null) {
            val prefsName = "P"+p
            val keyName = "D"+k
            val sharedPref = conText.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString(keyName, value)
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background. With a null context the value is silently dropped.
            editor.apply()
        }
    }

    fun putStoredStringByKey(conText: Context?, p: Int, keyName: String, value: String) {
        if (conText != null) {
            val prefsName = "P"+p
            val sharedPref = conText.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString(keyName, value)
            editor.apply()
        }
    }

    fun sendRefreshBroadcast(conText: Context, actionType: Int) {
        val intent = Intent()
        intent.action = "com.alnevel.spirit.refresh"
        intent.putExtra("code", actionType)
        conText.sendBroadcast(intent)
    }

    fun sendRefreshBroadcastWithData(conText: Context, actionType: Int, data: Long) {
        val intent = Intent()
        intent.action = "com.alnevel.spirit.refresh"
        intent.putExtra("code", actionType)
        intent.putExtra("data", data)
        conText.sendBroadcast(intent)
    }

    fun sendRefreshBroadcastWithValue(conText: Context, actionType: Int, pNo: Int, kNo: Int, value: String) {
        val intent = Intent()
        intent.action = "com.alnevel.spirit.refresh"
        intent.putExtra("code", actionType)
        intent.putExtra("type", pNo)
        intent.putExtra("key", kNo)
        intent.putExtra("value", value)
        conText.sendBroadcast(intent)
    }

    /**
     * Here the "key" extra is a String, while sendRefreshBroadcastWithValue sends it as an Int, so
     * a receiver must use the getter that matches the sender.
     */
    fun sendRefreshBroadcastWithKeyValue(conText: Context, actionType: Int, pNo: Int, k: String, value: String) {
        val intent = Intent()
        intent.action = "com.alnevel.spirit.refresh"
        intent.putExtra("code", actionType)
        intent.putExtra("type", pNo)
        intent.putExtra("key", k)
        intent.putExtra("value", value)
        conText.sendBroadcast(intent)
    }

}
