package com.alnevel.spirit

import android.os.Bundle

/**
 * Editor of a 10305 entry (TargetActivity16's list). param = the row's columns 0..6, or 7 × ""
 * for a new entry. Sends 20304 (new) or 20305 (edit) and closes on its broadcast.
 */
class TargetActivity19 : FormPageActivity(intArrayOf(20304, 20305)) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitle(if (params[0].isEmpty()) 6 else 55)
        for ((i, label) in intArrayOf(70, 71, 72, 73, 84, 85).withIndex()) addField(label, params[i + 1])
        saveWith { values ->
            if (params[0].isEmpty()) {
                DataHelper.clear(this, arrayOf("20304", "4") + values)
            } else {
                DataHelper.clear(this, arrayOf("20305", "5", params[0]) + values)
            }
        }
    }
}
