/*
 * Converts between JSON array text and string arrays. The parsers expect an outer array whose
 * elements are inner arrays, and turn each inner array into a row of strings. The two writers
 * produce that same shape, so toJsonMatrix output can be read back by parseMatrix or parseList.
 */
package com.alnevel.spirit

import org.json.JSONArray

object JsonArrayCodec {

    //从Json转数组为公有方法
    fun parseMatrix(json: String): Array<Array<String>> {
        val array = JSONArray(json)
        // Each outer element is read with getString, which yields the inner array's JSON text, and
        // parseRow then parses it again. Rows may have different lengths, and "[]" gives an empty
        // result.
        return Array(array.length()) {
            i -> val item = array.getString(i)
            parseRow(item)
        }
    }

    //从Json转列表为公有方法
    fun parseList(json: String): ArrayList<Array<String>> {
        val array = JSONArray(json)
        // The capacity is preset to the element count, and add(i, …) appends in order.
        val result = ArrayList<Array<String>>(array.length())
        for (i in 0 until array.length()) {
            val item = array.getString(i)
            result.add(i, parseRow(item))
        }
        return  result
    }

    //Json解析项目过程为私有方法，"null"按空字符串处理
    private fun parseRow(json: String): Array<String> {
        val array = JSONArray(json)
        // Every value becomes a string, so [1,true] yields ["1","true"].
        val row = Array(array.length(), {""})
        for (i in row.indices) {
            row[i] = ""
        }
        for (i in 0 until array.length()) {
            // Both JSON null and the literal string "null" map to "". For example,
            // ["a",null,"null"] becomes ["a","",""].
            if (array.getString(i) == "null") {
                row[i] = ""
            } else {
                row[i] = array.getString(i)
            }
        }
        return row
    }

    //单数组转Json为公有方法
    fun toJsonArray(values: Array<String>): String {
        val array = JSONArray()
        for (item in values) {
            array.put(item)
        }
        return array.toString()
    }

    //二维数组转Json为公有方法
    fun toJsonMatrix(values: Array<Array<String>>): String {
        val array = JSONArray()
        // Each inner array keeps its own length, so ragged input stays ragged in the output.
        for (i in 0 until values.size) {
            val row = JSONArray()
            for (j in 0 until values[i].size) {
                row.put(values[i][j])
            }
            array.put(row)
        }
        return array.toString()
    }
}
