/*
 * Extension functions that measure, validate, parse and format strings, dates and picker values.
 * The validators build on each other: isValidIdCard uses matchesRegex to check for digits and
 * isValidDate to check the birth date, then computes a weighted check digit. The date patterns
 * used by isValidDate and the weekday names come from SpiritNative().oooo calls. Parsing is
 * strict, and failures become false or null, except in getWeekdayName, which falls back to the
 * current date.
 */
package com.alnevel.spirit

import android.annotation.SuppressLint
import android.os.Build
import android.widget.DatePicker
import android.widget.TimePicker
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

/**
 * 日期、时间、正则匹配 扩展方法
 * ValidatorUtils
 *
 */

/**
 * 获取字符串占用字节数（中文算 3 个字节）
 * [1] 字符串
 * @return 字节数
 */
fun String.getByteLength(): Int {
    // Characters in U+4E00..U+9FA5 count as 3 and every other char counts as 1, so "a中" gives 1 +
    // 3 = 4.
    var length = 0
    for (i in 0 until this.length) {
        val ch = this[i]
        if (ch in '\u4E00'..'\u9FA5') {
            length += 3
        } else {
            length += 1
        }
    }
    return length
}

/**
 * 判断字符串是否符合正则表达式
 * [2] 字符串
 * [2.1] 1：数字
 * [2.2] 2：小数（最多两位小数）
 * [2.3] 10：整数
 * [2.4] 11：手机号或固定电话
 * [2.5] 12：手机号
 * [2.6] 13：固定电话
 * [2.7] 14：邮箱格式
 * [2.8] 16：URL格式
 * [2.9] 17：IP地址
 * [2.10] 18：数值
 * [2.11] 20：日期（日）
 * 空字符串或其他类型不做校验，返回 true
 * @return 是否匹配
 */
fun String.matchesRegex(type: Int): Boolean {
    // Empty input returns before the type is read, so an empty string passes every type.
    if (this.isEmpty()) return true
    val pattern = when (type) {
        1 -> "^\\d+$"// 匹配数字
        // Integers may not start with zero and at most two decimals are allowed: "+3.14" and "0.5"
        // match, but "03" and "1.234" do not.
        2 -> "^[\\+-]{0,1}([1-9]\\d*|[1-9]\\d*\\.\\d{1,2}|0\\.\\d{1,2})$"// 匹配小数
        14 -> "^([a-z0-9_\\.-]+)@([\\da-z\\.-]+)\\.([a-z\\.]{2,6})$" // 匹配邮箱地址
        16 -> "^(https?:\\/\\/)?([\\da-z\\.-]+)\\.([a-z\\.]{2,6})([\\/\\w\u00A0\\.-]*)*\\/?$"// 匹配URL
        17 -> "^(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)$"// 匹配IP地址
        20 -> "^([1-9]|[1-2][0-9]|3[01])$"// 匹配日期（日）
        // Unlike type 2, any number of decimals is allowed, including none after the point, so
        // "5." matches.
        18 -> "^[\\+-]?([1-9]\\d*|[1-9]\\d*\\.\\d*|0\\.\\d*)$"// 匹配数值（可带符号和小数）
        // "0" and "-12" match, but "-012" does not.
        10 -> "^[\\+-]?(0|[1-9]\\d*)$" // 匹配整数
        13 -> "^[1-9]\\d{6,7}$|^(0[0-9]{2})\\d{8}$|^(0[0-9]{3}(\\d{7,8}))$" // 匹配固定电话
        12 -> "^13[\\d]{9}$|^14[5,7]{1}\\d{8}$|^15[^4]{1}\\d{8}$|^17[0,6,7,8]{1}\\d{8}$|^18[\\d]{9}$|^19[8,9]\\d{8}$" // 匹配手机号
        // This is the union of the type 12 and type 13 alternatives.
        11 -> "^13[\\d]{9}$|^14[5,7]{1}\\d{8}$|^15[^4]{1}\\d{8}$|^17[0,6,7,8]{1}\\d{8}$|^18[\\d]{9}$|^19[8,9]\\d{8}$|^[1-9]\\d{6,7}$|^(0[0-9]{2})\\d{8}$|^(0[0-9]{3}(\\d{7,8}))$" // 匹配手机号或固定电话
        else -> ""
    }

    // Unknown types map to "" and are accepted here, just like empty input.
    if (pattern.isNullOrEmpty()) return true
    val regex = Pattern.compile(pattern)
    val matcher = regex.matcher(this)
    // matches() requires the whole string to fit the pattern.
    return matcher.matches()
}

/**
 * 验证日期是否有效
 * [1] 格式类型（4、8、9）
 * @return 是否有效
 */
fun String.isValidDate(formatType: Int): Boolean {
    // The default pattern is the same as type 4's, so any other formatType behaves like type 4.
    var format = SimpleDateFormat(SpiritNative().oooo(9, 29))
    when (formatType) {
        4 -> format = SimpleDateFormat(SpiritNative().oooo(9, 29))
        8 -> format = SimpleDateFormat(SpiritNative().oooo(9, 30))
        9 -> format = SimpleDateFormat(SpiritNative().oooo(9, 1))
    }
    return try {
        // With strict parsing, out-of-range fields such as month 13 throw instead of rolling over,
        // and the throw turns into false.
        format.isLenient = false
        format.parse(this)
        true
    } catch (e: NumberFormatException) {
        false
    } catch (e: ParseException) {
        false
    } catch (e: NullPointerException) {
        false
    }
}

/**
 * 设置数值保留两位小数
 * @return 保留两位小数数值
 */
fun String.formatTwoDecimals(): String {
    val formatValue = String.format("%%.%df", 2) // 输出：%.2f
    // Non-numeric text makes toFloat throw NumberFormatException. The result uses the default
    // locale's decimal separator.
    val sourceValue = this.toFloat()
    return String.format(formatValue, sourceValue)
}

/**
 * 设置数值保留任意位小数
 * @return 保留任意位小数数值
 */
fun String.formatDecimals(decimals: Int): String {
    val formatValue = String.format("%%.%df", decimals)
    val sourceValue = this.toFloat()
    return String.format(formatValue, sourceValue)
}

/**
 * 获取星期名称
 * [1] 日期格式
 * @return 星期几
 */
fun String.getWeekdayName(pattern: String): String {
    // The calendar starts at the current moment, so if parsing fails it still holds today's
    // weekday.
    val calendar = Calendar.getInstance()
    val dateFormat = SimpleDateFormat(pattern)
    // Index 0 must be Sunday's name, because DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
    val weekdays = arrayOf(
        SpiritNative().oooo(9, 16),
        SpiritNative().oooo(9, 17),
        SpiritNative().oooo(9, 18),
        SpiritNative().oooo(9, 19),
        SpiritNative().oooo(9, 20),
        SpiritNative().oooo(9, 21),
        SpiritNative().oooo(9, 22)
    )
    try {
        // The format is lenient here, so an out-of-range day rolls into the next month instead of
        // failing.
        calendar.time = dateFormat.parse(this)
    } catch (e: ParseException) {
        // 解析失败时使用当前日期
    }
    // Calendar 是从1开始的，所以需要减1来匹配数组
    return weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1]
}

/**
 * 字符串转Date类型
 * [1] 日期格式
 * @return Date类型
 */
fun String.parseDate(pattern: String): Date? {
    // This uses the same strict parsing as isValidDate but returns the Date, or null on failure.
    val format = SimpleDateFormat(pattern)
    return try {
        format.isLenient = false
        format.parse(this)
    } catch (e: NumberFormatException) {
        null
    } catch (e: ParseException) {
        null
    } catch (e: NullPointerException) {
        null
    }
}

/**
 * 使用 ISO 7064:1983.MOD 11-2 标准验证18位身份证的有效性
 * @return 是否有效
 */
fun String.isValidIdCard(): Boolean {
    // 前17位数字加校验码共18位
    if (this.length != 18) {
        return false
    }

    // 前17位必须是数字
    val codePrefix = this.substring(0, 17)
    // Pattern's \d matches only ASCII 0-9, so each later toInt on a single char succeeds.
    if (!codePrefix.matchesRegex(1)) {
        return false
    }

    // 年份范围验证：1900-2200
    val birthYear = codePrefix.substring(6, 10)
    // Characters 6 to 9 hold the birth year.
    if (birthYear.toInt() < 1900 || birthYear.toInt() > 2200) {
        return false
    }

    // 使用已有的Date验证方法验证生日有效性
    val birthDay = "$birthYear-${codePrefix.substring(10, 12)}-${codePrefix.substring(12, 14)}"
    // The birth date is joined with hyphens and checked against the type 4 pattern.
    if (!birthDay.isValidDate(4)) {
        return false
    }

    // 省份代码验证
    val provinceCode = arrayOf(11, 12, 13, 14, 15, 21, 22, 23, 31, 32, 33, 34, 35, 36, 37, 41, 42, 43,
        44, 45, 46, 50, 51, 52, 53, 54, 61, 62, 63, 64, 65, 71, 81, 82, 91)
    // The first two digits must be one of the listed province codes.
    if (!provinceCode.contains(codePrefix.substring(0, 2).toInt())) {
        return false
    }

    // This table is indexed by the weighted sum mod 11; for example, a remainder of 2 expects "X".
    val validCode: Array<String> = arrayOf("1", "0", "X", "9", "8", "7", "6", "5", "4", "3", "2")
    val wi: Array<String> = arrayOf("7", "9", "10", "5", "8", "4", "2", "1", "6", "3", "7", "9", "10", "5", "8", "4", "2")

    // 计算乘法加权和
    var totalSum = 0
    // For example, seventeen 1s give a weight sum of 100, and 100 % 11 = 1 expects "0" as the last
    // character.
    for (i in 0..16) {
        val a = codePrefix[i].toString().toInt()
        val w = wi[i].toInt()
        totalSum += a * w
    }

    // 计算校验位MOD
    val modValue = totalSum % 11

    // 比较校验结果
    val code18 = this.substring(17, 18)
    // Uppercasing lets a lowercase "x" match "X".
    return code18.toUpperCase() == validCode[modValue]
}

/**
 * 判断是否包含中文
 * @return 是否包含
 */
fun String.containsChinese(): Boolean {
    for (i in 0 until this.length) {
        val ch = this[i]
        // This uses the same range as getByteLength and returns at the first hit.
        if (ch in '\u4E00'..'\u9FA5') {
            return true
        }
    }
    return false
}

/**
 * 扩展函数：将 Date 转换为格式化的时间字符串
 * [1] 日期格式
 * @return String类型
 */
fun Date.formatDate(pattern: String): String {
    val format = SimpleDateFormat(pattern)
    return format.format(this)
}

/**
 * 获取当前日期和时间字符串
 */
fun Calendar.formatNow(): String {
    // The values come from a new Calendar.getInstance(), not the receiver. Fields are not
    // zero-padded, so five past nine shows as "9:5".
    val calendar = Calendar.getInstance()
    return calendar.run {
        // Calendar.MONTH 从 0 开始计数，需要加 1
        "${get(Calendar.YEAR)}-${get(Calendar.MONTH) + 1}-${get(Calendar.DAY_OF_MONTH)} ${get(Calendar.HOUR_OF_DAY)}:${get(Calendar.MINUTE)}:${get(Calendar.SECOND)}"
    }
}

@SuppressLint("DefaultLocale", "NewApi")
fun TimePicker.getTimeString(): String {
    // The hour and minute properties exist from API 23; older releases use currentHour and
    // currentMinute. Both give the hour as 0-23.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        String.format("%02d:%02d", this.hour, this.minute)
    } else {
        String.format("%02d:%02d", this.currentHour, this.currentMinute)
    }
}

@SuppressLint("DefaultLocale")
fun DatePicker.getDateString(): String {
    val year = this.year
    val month = this.month + 1 // `month` 是从 0 开始计数的，需要加 1
    val day = this.dayOfMonth
    // Fields are zero-padded, so month index 0 prints as "01".
    return String.format("%04d-%02d-%02d", year, month, day)
}
