/*
 * Shows a grid for the record described by the three-or-more-entry "param" string-array extra:
 * index 0 and index 2 go into the queries, and index 1 is appended to the title. Detail rows are
 * loaded first, and result rows are loaded only if details arrived. buildTable then turns both
 * into a header row plus seven labelled rows, with "V" marks drawn from the results. The three
 * nullable fields are filled inside the load blocks and read later in the chained then callbacks,
 * so buildTable depends on that order.
 */
package com.alnevel.spirit

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.TextView

class TargetActivity35 : AppCompatActivity() {

    private var extraParams: Array<String>? = null
    private var detailRows: ArrayList<Array<String>>? = null
    private var resultRows: ArrayList<Array<String>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0038)

        extraParams = intent.getStringArrayExtra("param")
        setupViews()
    }

    private fun setupViews() {
        val titleText = findViewById<TextView>(R.id.aaaaa)
        // The !! on extraParams throws if the activity was started without the "param" extra.
        titleText.text = SpiritNative().oooo(0, 28) + extraParams!![1]

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }

        loadDetails()
    }

    // loadDetails — load detail data first (13), then results (11), then build table
    private fun loadDetails() {
        val load = load(this) {
            // The detail query is keyed only by extraParams[2], while the result query below also
            // adds extraParams[0].
            val dr = arrayOf("10313", "13", extraParams!![2])
            detailRows = DataHelper.downloadList(this, dr)
        }
        load.then {
            // Results are requested only after the detail query returns rows. A null result goes
            // straight to buildTable, which shows the message for it.
            if (detailRows != null) {
                loadResults()
            } else {
                buildTable()
            }
        }
    }

    // loadResults — load result data (11)
    fun loadResults() {
        val load = load(this) {
            val dr = arrayOf("10311", "11", extraParams!![0], extraParams!![2])
            resultRows = DataHelper.downloadList(this, dr)
        }
        load.then {
            buildTable()
        }
    }

    // buildTable — assemble into 2D string array and render via RecordListActivity
    private fun buildTable() {
        // A local copy lets the compiler smart-cast to non-null and keeps one snapshot for the
        // whole build.
        val dr = detailRows
        if (dr != null) {
            val list = arrayOf(
                SpiritNative().oooo(9, 16), SpiritNative().oooo(9, 17),
                SpiritNative().oooo(9, 18), SpiritNative().oooo(9, 19),
                SpiritNative().oooo(9, 20), SpiritNative().oooo(9, 21),
                SpiritNative().oooo(9, 22)
            )

            // Build 2D string array: first row = column headers, remaining = labeled rows
            val rs: ArrayList<Array<String>> = ArrayList()
            // One detail row gives a two-column grid, and any other count uses dr[0] and dr[1] for
            // three columns, so detail rows after the second are ignored.
            if (dr.size == 1) {
                // Each column header joins fields 1 and 2 of a detail row, so ["7","A","B"]
                // becomes "A-B".
                rs.add(arrayOf("", dr[0][1] + "-" + dr[0][2]))
                for (i in list.indices) {
                    rs.add(arrayOf(list[i], ""))
                }
            } else {
                rs.add(arrayOf("", dr[0][1] + "-" + dr[0][2], dr[1][1] + "-" + dr[1][2]))
                for (i in list.indices) {
                    rs.add(arrayOf(list[i], "", ""))
                }
            }

            // Fill in check marks from results
            val rr = resultRows
            if (rr != null) {
                for (i in rr.indices) {
                    if (dr.size == 1) {
                        if (dr[0][0] == rr[i][0]) {
                            // The result's second field is used directly as a row index into rs,
                            // where row 0 is the header and 1 to 7 are the labelled rows. For
                            // example, result ["7","3"] matching dr[0][0]="7" marks rs[3][1].
                            rs[rr[i][1].toInt()][1] = "V"
                        }
                    } else {
                        if (dr[0][0] == rr[i][0]) {
                            rs[rr[i][1].toInt()][1] = "V"
                        }
                        // This check is separate from the one above, so a result whose key equals
                        // both detail keys marks both columns.
                        if (dr[1][0] == rr[i][0]) {
                            rs[rr[i][1].toInt()][2] = "V"
                        }
                    }
                }
            }

            val bbbbb = findViewById<RecyclerView>(R.id.bbbbb)
            // The number of view ids matches the column count chosen above.
            val ids = if (dr.size == 1) intArrayOf(R.id.bbbbbbb, R.id.ccccccc) else intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd)
            val param = arrayOf(extraParams!![0], extraParams!![2])
            RecordListActivity(this, 500000, R.layout.v0074, bbbbb, rs, ids, 0, false, param, dr)
        } else {
            SpiritNative().gggg(this, 40)
        }
    }
}
