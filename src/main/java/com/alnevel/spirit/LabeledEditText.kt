/*
 * Extends EditText with three values read from XML attributes: label, kind and flag. init reads
 * them once at construction, and this class never uses them itself; other code reads or changes
 * them through the public properties.
 */
package com.alnevel.spirit

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

class LabeledEditText : EditText {

    var label: String? = null
    var kind: Int = 0
    var flag : Boolean = true

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs, defStyle)
    }

    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
            attrs, R.styleable.F0066, defStyle, 0
        )

        label = a.getString(2)

        // When an attribute is absent, kind stays 0, flag stays true and label becomes null.
        kind = a.getInt(0, kind)
        flag = a.getBoolean(1, flag)

        a.recycle()
    }
}
