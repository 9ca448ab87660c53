package com.alnevel.spirit

import android.os.Bundle

/**
 * A note sent about a claim item (TargetActivity08: [claim id, item id]) or about nothing in
 * particular (StatusFragment: ["-1", ""]). Sends 20701 [param[0], param[1], text] and closes on
 * its broadcast.
 */
class TargetActivity70 : FormPageActivity(intArrayOf(20701)) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showTitle(69)
        addField(86, null).multilineEnabled = true
        saveWith { values -> DataHelper.clear(this, arrayOf("20701", "1", params[0], params[1]) + values) }
    }
}
