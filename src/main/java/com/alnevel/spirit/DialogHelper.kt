/*
 * Builds and shows AlertDialogs for callers. Each method picks its text, mostly from SpiritNative
 * by pairs of integers, and then creates its dialog inside launch(UI) so the dialog is shown from
 * the UI coroutine context. showResult formats a count and passes it to showTitledMessage. The
 * radio dialog passes the chosen index on to DataHelper.clear. Nothing is stored between calls,
 * and each builder uses the given context directly.
 */
package com.alnevel.spirit

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

object DialogHelper {
    /**
     *    对话框, 标题附带信息
     */
    fun showTitledMessage(context: Context, type: Int, message: String) {
        //标题
        val title = when (type) {
            // Types 0 and 2 fetch the same title, and any type outside 0–2 leaves the title empty.
            0 -> SpiritNative().oooo(0, 31)
            1 -> SpiritNative().oooo(0, 32)
            2 -> SpiritNative().oooo(0, 31)
            else -> ""
        }
        //展示
        launch(UI) {
            // The builder is created inside the UI coroutine, but the title and message were
            // already fixed on the calling thread before launch.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(SpiritNative().oooo(2, 14), null)
                    .show()
        }
    }

    /**
     *    对话框, 资源字符串类型信息
     */
    fun showResourceDialog(context: Context, type: Int, listener: DialogInterface.OnClickListener) {
        //展示
        launch(UI) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(SpiritNative().oooo(0, 31))
                    .setMessage(SpiritNative().pppp(type))
                    .setPositiveButton(SpiritNative().oooo(2, 14), listener)
                    .show()
        }
    }

    /**
     *    对话框, 普通提示框
     */
    fun showMessageDialog(context: Context, message: String, listener: DialogInterface.OnClickListener) {
        //展示
        launch(UI) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(message)
                    .setPositiveButton(SpiritNative().oooo(2, 14), listener)
                    .show()
        }
    }

    /**
     *    对话框, 确认框
     */
    fun showConfirmDialog(context: Context, type: Int, listener: DialogInterface.OnClickListener) {
        //展示
        launch(UI) {
            val builder = AlertDialog.Builder(context)
            // Only the positive button gets the listener. The negative button has a null listener,
            // so tapping it just dismisses the dialog with no callback.
            builder.setMessage(SpiritNative().pppp(type))
                    .setNegativeButton(SpiritNative().oooo(2, 15), null)
                    .setPositiveButton(SpiritNative().oooo(2, 14), listener)
                    .show()
        }
    }

    /**
     *    对话框, 操作确认框
     */
    fun showOptionDialog(context: Context, type: Int, text: String, listener: DialogInterface.OnClickListener) {
        //提示文本
        val message = when (type) {
            // Type 0 shows the text unchanged. Types 1–6 wrap it between a prefix and a suffix
            // fetched by index, and any other type gives an empty message.
            0 -> text
            1 -> SpiritNative().oooo(9, 56) + text + SpiritNative().oooo(9, 60)
            2 -> SpiritNative().oooo(9, 57) + text + SpiritNative().oooo(9, 60)
            3 -> SpiritNative().oooo(9, 56) + text + SpiritNative().oooo(9, 61)
            4 -> SpiritNative().oooo(9, 58) + text + SpiritNative().oooo(9, 62)
            5 -> SpiritNative().oooo(9, 56) + text + SpiritNative().oooo(9, 63)
            6 -> SpiritNative().oooo(9, 59) + text + SpiritNative().oooo(9, 64)
            else -> ""
        }
        //展示
        launch(UI) {
            val builder = AlertDialog.Builder(context)
            builder.setMessage(message)
                    .setNegativeButton(SpiritNative().oooo(2, 15), null)
                    .setPositiveButton(SpiritNative().oooo(2, 14), listener)
                    .show()
        }
    }

    /**
     *    对话框, 单选框
     */
    fun showRadioDialog(context: Context, view: View) {
        //获取控件
        val rb1 = view.findViewById<RadioButton>(R.id.nnnnnn)
        // Both buttons are looked up inside the passed view, so that layout must contain these ids
        // before their text can be set.
        val rb2 = view.findViewById<RadioButton>(R.id.oooooo)

        //设置文本
        rb1.text = SpiritNative().oooo(9, 49)
        rb2.text = SpiritNative().oooo(9, 50)

        //显示对话框
        launch(UI) {
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
                    .setNegativeButton(SpiritNative().oooo(2, 15), null)
                    .setPositiveButton(SpiritNative().oooo(2, 14), DialogInterface.OnClickListener { dialog, which ->
                        val rg = view.findViewById<RadioGroup>(R.id.mmmmmm)
                        // The checked button's id is turned into its position among the group's
                        // children, so checking the second child gives "1".
                        val checkedIndex = rg.indexOfChild(rg.findViewById(rg.checkedRadioButtonId))
                        val btIndex = checkedIndex.toString()
                        //update数据
                        val items = arrayOf("201061", "6", btIndex, "91")
                        DataHelper.clear(context, items)
                    })
                    .show()
        }
    }

    /**
     *    显示结果
     */
    fun showResult(context: Context, lang: String, message: String, itemCount: Int = 0) {
        // Counts of 0, -1 and -2 are special cases that each append their own fixed suffix. Every
        // branch uses title type 1.
        when {
            itemCount == 0 -> showTitledMessage(context, 1, message.trim() + SpiritNative().oooo(9, 65))
            itemCount == -1 -> showTitledMessage(context, 1, message.trim() + SpiritNative().oooo(9, 66))
            itemCount == -2 -> showTitledMessage(context, 1, message.trim() + SpiritNative().oooo(9, 67))
            else -> {
                // For Chinese text the message shows both itemCount divided by 3 and itemCount
                // itself. Integer division means 7 items show 2 and then 7.
                if (lang.containsChinese()) {
                    //中文
                    showTitledMessage(context, 1, message.trim() + SpiritNative().oooo(9, 68) + itemCount.div(3) + SpiritNative().oooo(9, 69) + itemCount + SpiritNative().oooo(9, 70))
                } else {
                    // Other languages show only the raw count, between the same prefix and suffix.
                    showTitledMessage(context, 1, message.trim() + SpiritNative().oooo(9, 68) + itemCount + SpiritNative().oooo(9, 70))
                }
            }
        }
    }

}
