/*
 * Shows a list of records and places a phone call when a row's number is tapped. setupViews fills
 * the list from DataHelper.loadRecords through the load/then pair, and CallAdapter binds columns 1
 * and 2 of each row to two text views. A tap stores the number in phoneNumber, which
 * checkCallPermission, dialPhoneNumber and onRequestPermissionsResult all read later, so it must
 * be set before any of them runs. On API 23 and later, CALL_PHONE is checked or requested first,
 * and a grant reported later dials the stored number.
 */
package com.alnevel.spirit

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.PermissionChecker
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.android.synthetic.main.v0037.*

class HistoryActivity : AppCompatActivity() {

    // Passed as a string in the third slot of the loadRecords arguments; nothing shown changes it
    // from 1.
    private var category: Int = 1
    // Holds the last tapped number as a field because a dial after a permission grant happens in a
    // later callback that has no access to the tapped row.
    var phoneNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0037)

        setupViews()
    }

    private fun setupViews() {

        aaaaa.text = SpiritNative().oooo(0, 61)

        // Load the rows in the background, then fill the list once they are there
        var items: ArrayList<Array<String>>? = null
        load(this@HistoryActivity) {
            items = loadItems()
        } then {
            // If loading leaves items null, no adapter or layout manager is set and the list stays
            // empty.
            items?.let {
                bbbbb.adapter = CallAdapter(it, this)
                bbbbb.layoutManager = LinearLayoutManager(this)
            }
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    // Each returned row is an array of strings, and the adapter reads indexes 1 and 2, so every
    // row needs at least three entries.
    private fun loadItems(): ArrayList<Array<String>>? = DataHelper.downloadList(this, arrayOf(
            "10104",
            "4",
            category.toString(),
            "10"
    ))

    inner class CallAdapter(internal var items: ArrayList<Array<String>>,
                            internal var context: Context) : RecyclerView.Adapter<CallAdapter.ItemHolder>() {

        inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var nameView: TextView = itemView.findViewById(R.id.bbbbbbb)
            internal var numberView: TextView = itemView.findViewById(R.id.ccccccc)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.v0068, parent, false)
            return ItemHolder(view)
        }

        override fun onBindViewHolder(row: ItemHolder, position: Int) {
            row.nameView.text = items[position][1]
            row.numberView.text = items[position][2]
            row.numberView.setOnClickListener {
                phoneNumber = items[position][2]
                // A number that fails matchesRegex never reaches the permission check; a message
                // is shown instead.
                if (phoneNumber.matchesRegex(11))
                    checkCallPermission()
                else
                    SpiritNative().iiii(context, -124)
            }
        }

        override fun getItemCount(): Int {
            return items.size
        }
    }

    internal fun checkCallPermission() {

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (PermissionChecker.checkSelfPermission(this@HistoryActivity, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED)
                dialPhoneNumber()
            else
                requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 1)
        } else
            dialPhoneNumber()
    }

    private fun dialPhoneNumber() {
        startActivity(Intent(Intent.ACTION_CALL).apply { data = Uri.parse("tel:" + phoneNumber) })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, since only CALL_PHONE is requested; an empty array
        // means the request was interrupted, so nothing is dialed.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            dialPhoneNumber()
    }
}
