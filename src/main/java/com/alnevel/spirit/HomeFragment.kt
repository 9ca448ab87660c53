/*
 * Builds a home screen with four buttons that open other activities, a set of labels, and two
 * RecyclerView lists built by RecordListActivity. onAttach reads a stored string through
 * DeviceInfo to decide whether extras are shown, and it registers a permission-guarded refresh
 * receiver that onDestroy unregisters. The needsInit flag is set again in onCreateView for each
 * new view. onStart checks it so that removing a grid child and building the lists happen once per
 * view, while labels and listeners are set again on every start.
 */
package com.alnevel.spirit

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

class HomeFragment : Fragment(), View.OnClickListener {

    /**
     * This is non-null only while the receiver is registered, which keeps registration and
     * unregistration from happening twice.
     */
    private var refreshReceiver: RefreshReceiver? = null
    private var attachedContext: Context? = null
    /**
     * The flag only ever changes from true to false, so once it is cleared it stays cleared for
     * this fragment instance.
     */
    private var extrasEnabled: Boolean = true
    private var needsInit: Boolean = true

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.attachedContext = context
        val dInfo = DeviceInfo()
        val info = dInfo.getStoredString(context!!, 1, 0)
        if (this.refreshReceiver == null) {
            this.registerRefreshReceiver()
        }
        // Without this value the fourth grid entry is hidden and left inactive
        if (info.isEmpty()) {
            this.extrasEnabled = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.v0051, container, false)
        // A newly inflated view has the full grid and empty lists again, so both need the setup
        // once more.
        this.needsInit = true
        return root
    }

    override fun onStart() {
        super.onStart()

        this.view!!.findViewById<TextView>(R.id.aaaaa).text = SpiritNative().oooo(0, 38)

        this.view!!.findViewById<LabelButton>(R.id.bbbbb).text = SpiritNative().oooo(3, 4)
        this.view!!.findViewById<LabelButton>(R.id.ccccc).text = SpiritNative().oooo(3, 5)
        this.view!!.findViewById<LabelButton>(R.id.ddddd).text = SpiritNative().oooo(3, 6)
        this.view!!.findViewById<LabelButton>(R.id.eeeee).text = SpiritNative().oooo(3, 7)

        this.view!!.findViewById<TextView>(R.id.fffff).text = SpiritNative().oooo(1, 63)
        this.view!!.findViewById<TextView>(R.id.hhhhh).text = SpiritNative().oooo(1, 64)

        // The removal is guarded by needsInit, so a second onStart on the same view does not
        // remove another child by index.
        if (!this.extrasEnabled) {
            if (this.needsInit) {
                this.view!!.findViewById<GridLayout>(R.id.jjjjj).removeViewAt(3)
            }
        }

        this.view!!.findViewById<LabelButton>(R.id.bbbbb).setOnClickListener(this)
        this.view!!.findViewById<LabelButton>(R.id.ccccc).setOnClickListener(this)
        this.view!!.findViewById<LabelButton>(R.id.ddddd).setOnClickListener(this)
        // When extras are off, eeeee gets no listener, so its onClick branch never runs.
        if (this.extrasEnabled) {
            this.view!!.findViewById<LabelButton>(R.id.eeeee).setOnClickListener(this)
        }

        this.initLists()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this.refreshReceiver != null) {
            // This unregisters with the fragment's context, the same context
            // registerRefreshReceiver used.
            context!!.unregisterReceiver(this.refreshReceiver)
            this.refreshReceiver = null
        }
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, so no branch matches and nothing happens.
        when (v?.id) {
            R.id.bbbbb -> this.openDetailScreen()
            R.id.ccccc -> this.openProfileScreen()
            R.id.ddddd -> this.openHistoryScreen()
            R.id.eeeee -> this.openHelpScreen()
        }
    }

    private fun initLists() {
        // The flag is cleared only after both lists are set up.
        if (this.needsInit) {
            this.setupFirstList()
            this.setupSecondList()
            this.needsInit = false
        }
    }

    private fun setupFirstList() {
        // The first item repeats the id passed as the second constructor argument, 19801. The
        // created object is not kept in a variable.
        val items: Array<String> = arrayOf("19801", "1", "1", "1", "10")
        val resIds: IntArray = intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd, R.id.eeeeeee, R.id.fffffff, R.id.ggggggg, R.id.hhhhhhh, R.id.iiiiiii)
        RecordListActivity(this.attachedContext!!, 19801, R.layout.v0081, view!!.findViewById<RecyclerView>(R.id.ggggg), items, resIds, 0, false, null)
    }

    private fun setupSecondList() {
        // This follows the same pattern as the first list, with id 19902, layout v0082 and three
        // resource ids.
        val items: Array<String> = arrayOf("19902", "7", "1", "0", "0")
        val resIds: IntArray = intArrayOf(R.id.bbbbbbb, R.id.ccccccc, R.id.ddddddd)
        RecordListActivity(this.attachedContext!!, 19902, R.layout.v0082, view!!.findViewById<RecyclerView>(R.id.iiiii), items, resIds, 0, false, null)
    }

    private fun openDetailScreen() {
        startActivityIfNotRunning(this.context!!, this.context!!, DetailActivity().javaClass)
    }

    private fun openProfileScreen() {
        startActivityIfNotRunning(this.context!!, this.context!!, ProfileActivity().javaClass)
    }

    private fun openHistoryScreen() {
        startActivityIfNotRunning(this.context!!, this.context!!, HistoryActivity().javaClass)
    }

    private fun openHelpScreen() {
        startActivityIfNotRunning(this.context!!, this.context!!, HelpActivity().javaClass)
    }

    private fun registerRefreshReceiver() {
        this.refreshReceiver = RefreshReceiver()
        val iFilter = IntentFilter()
        iFilter.addAction("com.alnevel.spirit.refresh")
        // Only senders that hold this permission reach the receiver. A null handler makes
        // onReceive run on the main thread, where the list can be rebuilt directly.
        this.context!!.registerReceiver(this.refreshReceiver, iFilter, "com.alnevel.spirit.permission.REFRESH", null)
    }

    /**
     * An inner class gives the receiver access to the fragment's view and to setupFirstList.
     */
    private inner class RefreshReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra reads as -1, which never matches, so only code 700002 rebuilds the
            // first list; the second list is never rebuilt here. Without a view nothing is rebuilt:
            // onStart builds both lists for the next view.
            val code = intent.getIntExtra("code", -1)
            if (code == 700002 && this@HomeFragment.view != null) {
                this@HomeFragment.setupFirstList()
            }
        }

    }
}
