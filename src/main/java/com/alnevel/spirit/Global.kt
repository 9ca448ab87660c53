/*
 * Holds process-wide state for the app: lists of two-string entries stored under numeric ids, plus
 * small fixed-size slots of int, double, string and boolean values that are read and written by
 * index. Each list entry is a pair whose element 0 is a key and element 1 is its text, so
 * lookupKey and lookupValue search the same list in opposite directions. The lists for ids 8 to 12
 * are filled when the object is built, and setList can replace any of them later.
 */
package com.alnevel.spirit

import android.app.Application
import android.content.Context

class Global : Application() {

    /**
     * Both lateinit properties must be assigned before they are read, or the read throws.
     */
    lateinit var appContext: Context
    lateinit var mainActivity: MainActivity

    /**
     * Keys are the decimal strings of the int ids.
     */
    private val listsById: MutableMap<String, ArrayList<Array<String>>> = mutableMapOf()
    /**
     * The sizes are fixed, so valid indices are 0..2 for ints, 0..1 for doubles and 0 only for
     * strings and booleans.
     */
    private val intValues: IntArray = intArrayOf(0, 0, 0)
    private val doubleValues: DoubleArray = doubleArrayOf(0.0, 0.0)
    private val stringValues: Array<String> = arrayOf("")
    private val boolValues: BooleanArray = booleanArrayOf(true)

    /**
     * Keys count up from "0" in list order; for example, list "10" holds keys "0" to "3".
     */
    init {
        listsById["8"] = arrayListOf(arrayOf("0", SpiritNative().oooo(9, 31)), arrayOf("1", SpiritNative().oooo(9, 32)), arrayOf("2", SpiritNative().oooo(9, 33)))
        listsById["9"] = arrayListOf(arrayOf("0", SpiritNative().oooo(9, 34)), arrayOf("1", SpiritNative().oooo(9, 35)), arrayOf("2", SpiritNative().oooo(9, 36)), arrayOf("3", SpiritNative().oooo(9, 37)), arrayOf("4", SpiritNative().oooo(9, 38)), arrayOf("5", SpiritNative().oooo(9, 39)), arrayOf("6", SpiritNative().oooo(9, 40)), arrayOf("7", SpiritNative().oooo(9, 41)), arrayOf("8", SpiritNative().oooo(9, 42)), arrayOf("9", SpiritNative().oooo(9, 101)), arrayOf("10", SpiritNative().oooo(9, 102)))
        listsById["10"] = arrayListOf(arrayOf("0", SpiritNative().oooo(9, 43)), arrayOf("1", SpiritNative().oooo(9, 44)), arrayOf("2", SpiritNative().oooo(9, 45)), arrayOf("3", SpiritNative().oooo(9, 46)))
        listsById["11"] = arrayListOf(arrayOf("0", SpiritNative().oooo(9, 47)), arrayOf("1", SpiritNative().oooo(9, 48)))
        listsById["12"] = arrayListOf(arrayOf("0", SpiritNative().oooo(9, 49)), arrayOf("1", SpiritNative().oooo(9, 50)))
    }

    fun getList(id: Int): ArrayList<Array<String>> {
        // An id with no list makes the !! throw, and lookupKey and lookupValue do the same.
        return this.listsById[id.toString()]!!
    }

    fun setList(id: Int, list: ArrayList<Array<String>>) {
        // This replaces the whole list, and later lookups see the new one.
        this.listsById[id.toString()] = list
    }

    /**
     * The first entry whose text equals name wins, and the result is "" when none does; for
     * example, lookupKey(11, text) can only return "0", "1" or "".
     */
    fun lookupKey(id: Int, name: String): String {
        for (entry in this.listsById[id.toString()]!!) {
            if (entry[1] == name) {
                return entry[0]
            }
        }
        return ""
    }

    fun lookupValue(id: Int, key: String): String {
        for (entry in this.listsById[id.toString()]!!) {
            if (entry[0] == key) {
                return entry[1]
            }
        }
        return ""
    }

    /**
     * Every slot accessor throws for an index outside its array's size.
     */
    fun getIntValue(index: Int): Int {
        return this.intValues[index]
    }

    fun setIntValue(index: Int, value: Int) {
        this.intValues[index] = value
    }

    fun getDoubleValue(index: Int): Double {
        return this.doubleValues[index]
    }

    fun setDoubleValue(index: Int, value: Double) {
        this.doubleValues[index] = value
    }

    fun getStringValue(index: Int): String {
        return this.stringValues[index]
    }

    fun setStringValue(index: Int, value: String) {
        this.stringValues[index] = value
    }

    fun getBoolValue(index: Int): Boolean {
        return this.boolValues[index]
    }

    fun setBoolValue(index: Int, value: Boolean) {
        this.boolValues[index] = value
    }

}
