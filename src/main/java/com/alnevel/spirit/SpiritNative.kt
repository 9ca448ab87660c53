/*
 * Declares native functions implemented in the spiritclass library. The companion's init block
 * loads that library when the class is first initialised, before any external function can run,
 * and System.loadLibrary throws UnsatisfiedLinkError if the library cannot be loaded. The class
 * has no fields, so callers create a new instance at each call.
 */
package com.alnevel.spirit

import android.content.Context

class SpiritNative {
    companion object {
        init {
            System.loadLibrary("spiritclass")
        }
    }

    external fun aaaa(context: Context): Int
    external fun bbbb(context: Context, key: String): String
    external fun cccc(context: Context, key: String): Long
    external fun dddd(context: Context, key: String): Boolean
    external fun eeee(context: Context, key: String, value: String): Boolean
    external fun ffff(context: Context, key: String)
    external fun gggg(context: Context, reset: Int)
    external fun hhhh(context: Context, key: String)
    external fun iiii(context: Context, error: Int)
    external fun jjjj(context: Context, global: Global, lat: Double, lng: Double, acc: Float, distance: Double, src: String)
    external fun kkkk(context: Context, code: Int): Boolean
    external fun llll(type: Int): String
    external fun mmmm(key: String): Int
    external fun nnnn(context: Context)
    external fun oooo(type: Int, index: Int): String
    external fun pppp(code: Int): String
}
