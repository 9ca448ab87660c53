/*
 * Shows a status screen with a header text, an action button, an image, a stored user name and a
 * table of rows built from a downloaded list. onAttach registers a refresh receiver once, and
 * onDestroy unregisters it. onStart, and any matching refresh broadcast, call updateViews, which
 * loads the list through load(...).then(...) and passes it to populateTable. The button's current
 * text is later compared with SpiritNative().oooo(2, 0x12) to choose the labels, the last table
 * argument and the click behaviour, so updateViews must set that text first.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

class StatusFragment : Fragment() {
    // Context kept from onAttach, separate from getContext()
    @get:JvmName("getAttachedContext") private var context: Context? = null
    private var refreshReceiver: RefreshReceiver? = null
    /**
     * Each entry holds [label, value, third column]. updateViews replaces the list before each
     * load, so a repeated refresh does not append to the old table.
     */
    private var rows = ArrayList<Array<String>>()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.context = context
        // Without this guard, attaching again would register a second receiver. The receiver stays
        // registered until onDestroy.
        if (refreshReceiver == null) {
            registerRefreshReceiver()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.v0050, container, false)
    }

    override fun onStart() {
        super.onStart()
        updateViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (refreshReceiver != null) {
            // getContext() is used here, not the field, and the fragment must still be attached.
            // Clearing the reference lets a later onAttach register again.
            getContext()!!.unregisterReceiver(refreshReceiver)
            refreshReceiver = null
        }
    }

    private fun updateViews() {
        view!!.findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 0x25)
        if (SpiritNative().kkkk(context!!, 0)) {
            view!!.findViewById<TextView>(R.id.bbbbb).text = SpiritNative().oooo(2, 0x13)
        } else {
            view!!.findViewById<TextView>(R.id.bbbbb).text = SpiritNative().oooo(2, 0x12)
        }
        view!!.findViewById<TextView>(R.id.bbbbb).setOnClickListener { _: View? -> onActionButtonClick() }
        rows = ArrayList()
        // The load block writes the downloaded list here, and the then block reads it. A null
        // result leaves the freshly cleared table unpopulated.
        var loadedRows: ArrayList<Array<String>>? = null
        load(this) {
            loadedRows = DataHelper.downloadList(
                context!!, arrayOf("10101", "1")
            )
        }.then {
            if (loadedRows != null) {
                populateTable(loadedRows!!)
            }
        }
    }

    private fun populateTable(data: ArrayList<Array<String>>) {
        val deviceUserName = DeviceInfo().getStoredString(getContext()!!, 0, 1)
        val firstPageFileName = baseDir + DeviceInfo().getStoredString(getContext()!!, 0, 5) + PNG_SUFFIX
        val labels: Array<String>
        // The two label arrays differ only at index 8 (0x3a versus 0x3d). That slot is the
        // empty-valued row added after the cells.
        if (view!!.findViewById<TextView>(R.id.bbbbb).text == SpiritNative().oooo(2, 0x12)) {
            labels = arrayOf(
                SpiritNative().oooo(1, 0x39), SpiritNative().oooo(1, 0x2d), SpiritNative().oooo(1, 0x2e), SpiritNative().oooo(1, 0x3e), SpiritNative().oooo(
                    1, 0x2f
                ), SpiritNative().oooo(1, 0x30), SpiritNative().oooo(1, 0x31), SpiritNative().oooo(1, 0x32), SpiritNative().oooo(
                    1, 0x3a
                ), SpiritNative().oooo(1, 0x3b), SpiritNative().oooo(
                    1, 0x3c
                ), SpiritNative().oooo(1, 0x75)
            )
        } else {
            labels = arrayOf(
                SpiritNative().oooo(1, 0x39), SpiritNative().oooo(1, 0x2d), SpiritNative().oooo(1, 0x2e), SpiritNative().oooo(1, 0x3e), SpiritNative().oooo(
                    1, 0x2f
                ), SpiritNative().oooo(1, 0x30), SpiritNative().oooo(1, 0x31), SpiritNative().oooo(1, 0x32), SpiritNative().oooo(
                    1, 0x3d
                ), SpiritNative().oooo(1, 0x3b), SpiritNative().oooo(
                    1, 0x3c
                ), SpiritNative().oooo(1, 0x75)
            )
        }
        load(this) {
            return@load ImageUtils.loadBitmap(firstPageFileName, firstPagePath)
        }.then { bitmap ->
            view!!.findViewById<ImageView>(R.id.ccccc).setImageBitmap(bitmap)
        }
        view!!.findViewById<TextView>(R.id.ddddd).text = deviceUserName
        // The cursor is never reset between rows, so it runs over one shared label index. For a
        // row of 8 cells, the cells take labels 0 to 7 and the four fixed rows take 8 to 11, which
        // uses all 12 labels.
        var labelCursor = 0

        for (row in data) {
            for (cell in row) {
                // The first cell gets a blank third column. Cell 3 is not shown as is: "0" maps to
                // one native string and any other value to another.
                if (labelCursor == 0) {
                    rows.add(arrayOf(labels[labelCursor], cell, " "))
                } else if (labelCursor == 3) {
                    if (cell == "0") {
                        rows.add(arrayOf(labels[labelCursor], SpiritNative().oooo(9, 0x31), SpiritNative().oooo(9, 0x50)))
                    } else {
                        rows.add(arrayOf(labels[labelCursor], SpiritNative().oooo(9, 0x32), SpiritNative().oooo(9, 0x50)))
                    }
                } else {
                    rows.add(arrayOf(labels[labelCursor], cell, SpiritNative().oooo(9, 0x50)))
                }
                labelCursor++
            }
            rows.add(arrayOf(labels[labelCursor], "", SpiritNative().oooo(9, 0x50)))
            labelCursor++

            rows.add(arrayOf(labels[labelCursor], SpiritNative().oooo(9, 0x51), SpiritNative().oooo(9, 0x50)))
            labelCursor++

            rows.add(arrayOf(labels[labelCursor], getContext()!!.getAppVersion(), SpiritNative().oooo(9, 0x50)))
            labelCursor++

            rows.add(arrayOf(labels[labelCursor], "", SpiritNative().oooo(9, 0x50)))
        }
        // The same button-text test picks the last constructor argument, "1" or "0". The other
        // arguments are identical in both branches.
        if (view!!.findViewById<TextView>(R.id.bbbbb).text == SpiritNative().oooo(2, 0x12)) {
            RecordListActivity(
                context!!,
                300000,
                R.layout.v0083,
                view!!.findViewById<RecyclerView>(R.id.eeeee),
                rows,
                intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
                0,
                false,
                arrayOf("1")
            )
        } else {
            RecordListActivity(
                context!!,
                300000,
                R.layout.v0083,
                view!!.findViewById<RecyclerView>(R.id.eeeee),
                rows,
                intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd),
                0,
                false,
                arrayOf("0")
            )
        }
    }

    /**
     * The decision depends on the label set in updateViews. A matching label opens MainActivity
     * unless it is already running. Otherwise a confirm dialog runs DataHelper.clear only when
     * confirmed.
     */
    private fun onActionButtonClick() {
        if (view!!.findViewById<TextView>(R.id.bbbbb).text == SpiritNative().oooo(2, 0x12)) {
            getContext()!!.startActivityIfNotRunning(getContext()!!, MainActivity().javaClass)
        } else {
            DialogHelper.showConfirmDialog(getContext()!!, 20502, DialogInterface.OnClickListener { _, _ ->
                DataHelper.clear(getContext()!!, arrayOf("20502", "2"))
            })
        }
    }

    private fun registerRefreshReceiver() {
        refreshReceiver = RefreshReceiver()
        val refreshFilter = IntentFilter()
        refreshFilter.addAction("com.alnevel.spirit.refresh")
        // Passing a permission string means the system delivers the broadcast only from senders
        // that hold that permission.
        getContext()!!.registerReceiver(refreshReceiver, refreshFilter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    private inner class RefreshReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getIntExtra("code", -1)
            // Only these two codes rebuild the view, and only while it exists (onStart rebuilds the
            // next one). Any other code is ignored.
            if ((code == 20502 || code == 201061) && view != null) {
                updateViews()
            }
        }
    }

    companion object {

        /**
         * Both values are computed once, when the companion is initialised. baseDir plus a stored
         * string plus ".png" forms the per-device file name. firstPagePath, the same base plus
         * "0.png", is passed to loadBitmap together with that name.
         */
        private val baseDir = SpiritNative().llll(1)
        private const val PNG_SUFFIX = ".png"

        private val firstPagePath = SpiritNative().llll(1) + "0.png"
    }
}
