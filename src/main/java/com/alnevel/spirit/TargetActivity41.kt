package com.alnevel.spirit

import android.os.Bundle

/**
 * Editor of a 105030 row (param = its columns 0..3; the row's delete button sends 20506). Sends
 * 20505 [id, col1, col2, col3] and closes on its broadcast.
 */
class TargetActivity41 : FormPageActivity(intArrayOf(20505)) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitle(46)
        for ((i, label) in intArrayOf(115, 116, 121).withIndex()) addField(label, params[i + 1])
        saveWith { values -> DataHelper.clear(this, arrayOf("20505", "5", params[0]) + values) }
    }
}
