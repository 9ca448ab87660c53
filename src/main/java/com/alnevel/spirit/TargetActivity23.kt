/*
 * Shows a four-field form and fills its labels, hints and button text from SpiritNative().oooo. It
 * then fills the field values from the first row that DataHelper.downloadList returns. When the
 * button is pressed, validateForm runs first and the four field values go to DataHelper.clear.
 * validateForm returns true when a check fails, so the values are sent only when it returns false.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.TextView

class TargetActivity23 : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0026)
        setupViews()
    }


    private fun setupViews() {
        this.findViewById<TextView>(R.id.aaaaa).setText(SpiritNative().oooo(0, 57))

/////////////////表单//////////////////////
        this.findViewById<FormField>(R.id.ccccc).label = SpiritNative().oooo(1, 89)
        this.findViewById<FormField>(R.id.ccccc).hint = SpiritNative().oooo(9, 93)
        // The ccccc field's extra holds the same text as its hint, and validateForm shows extra to
        // the user when the custom limit check fails.
        this.findViewById<FormField>(R.id.ccccc).extra = SpiritNative().oooo(9, 93)
        this.findViewById<FormField>(R.id.ddddd).label = SpiritNative().oooo(1, 90)
        this.findViewById<FormField>(R.id.ddddd).hint = SpiritNative().oooo(9, 94)
        this.findViewById<FormField>(R.id.eeeee).label = SpiritNative().oooo(1, 91)
        this.findViewById<FormField>(R.id.eeeee).hint = SpiritNative().oooo(9, 94)
        this.findViewById<FormField>(R.id.fffff).label = SpiritNative().oooo(1, 92)
        this.findViewById<FormField>(R.id.fffff).hint = SpiritNative().oooo(9, 94)
////////////////按钮////////////////////////
        this.findViewById<Button>(R.id.ggggg).setText(SpiritNative().oooo(2, 21))
///////////////标题///////////////////////

        this.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }


////////////////加载数据////////////////////////
        var rows: ArrayList<Array<String>>? = null
        load(this, {
            rows =
                DataHelper.downloadList(this, arrayOf("10502", "2"))
        }).then {
            if (rows != null) {
                // Only row 0 is used, and its columns 0 to 3 map in order to ccccc, ddddd, eeeee
                // and fffff, so a row shorter than four columns cannot fill every field.
                this.findViewById<FormField>(R.id.ccccc).value = rows?.get(0)?.get(0)
                this.findViewById<FormField>(R.id.ddddd).value = rows?.get(0)?.get(1)
                this.findViewById<FormField>(R.id.eeeee).value = rows?.get(0)?.get(2)
                this.findViewById<FormField>(R.id.fffff).value = rows?.get(0)?.get(3)
            }
        }

        this.findViewById<Button>(R.id.ggggg).setOnClickListener {
            submitForm()
        }
    }

    private fun submitForm() {
        // The four values are sent only when validateForm returns false; the !! requires each
        // field to hold a value at this point.
        if (!validateForm()) DataHelper.clear(
            this,
            arrayOf(
                "20507",
                "7",
                this.findViewById<FormField>(R.id.ccccc).value!!,
                this.findViewById<FormField>(R.id.ddddd).value!!,
                this.findViewById<FormField>(R.id.eeeee).value!!,
                this.findViewById<FormField>(R.id.fffff).value!!
            )
        )
    }

    private fun validateForm(): Boolean {
        // FormField children of bbbbb are checked in layout order. The first one whose validate
        // returns true takes focus and ends the check, so later fields are not checked on that
        // press.
        for (i in 0 until this.findViewById<ConstraintLayout>(R.id.bbbbb).childCount) {
            val v =
                this.findViewById<ConstraintLayout>(R.id.bbbbb).getChildAt(i)
            if (v is FormField) {
                if (v.validate(this)) {
                    v.requestFocus()
                    return true
                }
            }
        }

/////Field custom check rule
        var value: String? = findViewById<FormField>(R.id.ccccc).value
        // After every field passes, ccccc must parse as an integer no greater than 28. For
        // example, "29" shows the extra text through hhhh and fails, while "28" passes.
        if (value!!.toInt() > 28) {
            SpiritNative().hhhh(this, this.findViewById<FormField>(R.id.ccccc).extra!!)
            this.findViewById<FormField>(R.id.ccccc).requestFocus()
            return true
        }

        return false
    }

}
