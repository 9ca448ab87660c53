package com.alnevel.spirit

import android.os.Bundle
import android.widget.Button

/**
 * A 105031 row of SecondPageActivity's list: param = [member id, row id]. Shows the entry (10503)
 * read-only and sends the decision 20503 [member id, row id, "1" / "0"]; closes on its broadcast.
 */
class TargetActivity43 : FormPageActivity(intArrayOf(20503)) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitle(47)
        findViewById<Button>(R.id.ccccc).text = SpiritNative().oooo(2, 31)
        findViewById<Button>(R.id.ccccc).setOnClickListener { decide("1") }
        findViewById<Button>(R.id.ddddd).text = SpiritNative().oooo(2, 30)
        findViewById<Button>(R.id.ddddd).setOnClickListener { decide("0") }

        var rows: ArrayList<Array<String>>? = null
        load { rows = DataHelper.downloadList(this, arrayOf("10503", "3", params[0], params[1])) } then {
            rows?.let {
                for ((i, label) in intArrayOf(115, 116, 121).withIndex()) addField(label, it[0][i + 1]).inputEnabled = false
            }
        }
    }

    private fun decide(decision: String) {
        DataHelper.clear(this, arrayOf("20503", "3", params[0], params[1], decision))
    }
}
