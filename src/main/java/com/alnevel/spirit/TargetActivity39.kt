/*
 * Edit form with five FormField entries and a submit button. setupFormFields fills labels, hints
 * and button text from SpiritNative().oooo and wires back and submit. It then fetches data through
 * the load/then chain and copies columns 1 to 5 of the first row into the fields. Submitting runs
 * validateForm first, which returns true when something is wrong. Only when it returns false are
 * the five values read in field order and passed to DataHelper.clear after the keys "20501" and
 * "1".
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.TextView

class TargetActivity39 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar!!.hide()
        setContentView(R.layout.v0042)

        setupFormFields()
    }

    private fun setupFormFields() {

        //标题
        findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 68)

        //栏目
        findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 110)
        findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 96)

        //栏目
        findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 111)
        findViewById<FormField>(R.id.ddddd).hint = SpiritNative().oooo(9, 97)

        //栏目
        findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 112)
        findViewById<FormField>(R.id.eeeee).hint = SpiritNative().oooo(9, 98)

        //栏目
        findViewById<FormField>(R.id.fffff).label = SpiritNative().oooo(1, 113)
        findViewById<FormField>(R.id.fffff).hint = SpiritNative().oooo(9, 99)

        //栏目
        findViewById<FormField>(R.id.ggggg).label = SpiritNative().oooo(1, 114)
        findViewById<FormField>(R.id.ggggg).hint = SpiritNative().oooo(9, 100)

        //提交
        findViewById<Button>(R.id.hhhhh).text = SpiritNative().oooo(2, 21)

        //选择左侧菜单
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

        //提交
        findViewById<Button>(R.id.hhhhh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitForm()
            }
        })

        //读取数据后填入表单
        var dataArray: ArrayList<Array<String>>? = null

        load {
            dataArray = DataHelper.downloadList(this, arrayOf("10501", "1"))
        }.then {
            if (dataArray != null) {
                // The version check skips this below API 26, where the autofill property does not
                // exist; it excludes ccccc and its descendants from autofill before the value is
                // set.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) findViewById<FormField>(R.id.ccccc).importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS
                // Expects at least one row with at least six entries; column 0 is skipped and
                // columns 1 to 5 go to ccccc, ddddd, eeeee, fffff and ggggg in that order.
                findViewById<FormField>(R.id.ccccc).value = dataArray!![0][1]

                findViewById<FormField>(R.id.ddddd).value = dataArray!![0][2]

                findViewById<FormField>(R.id.eeeee).value = dataArray!![0][3]

                findViewById<FormField>(R.id.fffff).value = dataArray!![0][4]

                findViewById<FormField>(R.id.ggggg).value = dataArray!![0][5]
            }
        }
    }

    //提交表单
    private fun submitForm() {

        // validateForm returns true on error, so the negation below gates the save.
        val isError = validateForm()

        if (!isError) {
            val obj = findViewById<FormField>(R.id.ccccc).value!!
            val objFamily = findViewById<FormField>(R.id.ddddd).value!!
            val strTel = findViewById<FormField>(R.id.eeeee).value!!
            val objContent = findViewById<FormField>(R.id.fffff).value!!
            val arrDate = findViewById<FormField>(R.id.ggggg).value!!

            // Example: field values a, b, c, d, e give keys ["20501", "1", a, b, c, d, e].
            DataHelper.clear(this, arrayOf("20501", "1", obj, objFamily, strTel, objContent, arrDate))
        }
    }

    //值检测
    private fun validateForm(): Boolean {

        // Walks every direct child of the bbbbb container, skips non-FormField views and stops at
        // the first FormField whose validate reports a problem, focusing it.
        for (i in 0 until findViewById<ConstraintLayout>(R.id.bbbbb).childCount) {
            val form = findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            if (form is FormField) {
                if (form.validate(this)) {
                    form.requestFocus()
                    return true
                }
            }
        }

        //长度须在18到20之间
        val strTel = findViewById<FormField>(R.id.eeeee).value

        // A null or empty value skips the length rule entirely.
        if (strTel != null) {
            if (strTel.isNotEmpty()) {
                // Only the trimmed length counts: 18 characters padded with spaces gives 18 and
                // passes, while 17 or 21 fails.
                val telLen = findViewById<FormField>(R.id.eeeee).value!!.trim().length

                if (telLen < 18 || telLen > 20) {
                    SpiritNative().gggg(this, 5)
                    findViewById<FormField>(R.id.eeeee).requestFocus()
                    return true
                }
            }
        }

        // false means every field passed its own check and the length rule.
        return false
    }
}
