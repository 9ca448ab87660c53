/*
 * Builds a profile screen whose title, four radio button labels and three toolbar menu titles are
 * filled from SpiritNative in onCreate. The radio group picks the type parameter for the list:
 * each change rebuilds it through loadList, using the checked child's position, and an initial
 * load with type "1" runs before the user picks anything. The menu opens ProductListActivity,
 * opens RecordListActivity3 with the single parameter "1", or calls DataHelper.clear after a
 * confirm dialog. No receiver is registered, so the list changes only through user action.
 */
package com.alnevel.spirit

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar!!.hide()
        setContentView(R.layout.v0018)
        setupViews()
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.aaaaa).text =
            SpiritNative().oooo(0, 0x31)
        findViewById<RadioButton>(R.id.ccccc).text =
            SpiritNative().oooo(1, 0x4d)
        findViewById<RadioButton>(R.id.ddddd).text =
            SpiritNative().oooo(1, 0x4e)
        findViewById<RadioButton>(R.id.eeeee).text =
            SpiritNative().oooo(1, 0x4f)
        findViewById<RadioButton>(R.id.fffff).text =
            SpiritNative().oooo(1, 0x50)

        findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.v0087)
        // The titles are set after inflateMenu because findItem can only find these items once the
        // menu resource has been inflated into the toolbar.
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item1).title =
            SpiritNative().oooo(3, 11)
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item2).title =
            SpiritNative().oooo(3, 3)
        findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.item3).title =
            SpiritNative().oooo(3, 12)
        findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener(object :
            Toolbar.OnMenuItemClickListener {
            override fun onMenuItemClick(item: MenuItem): Boolean {
                return when (item.itemId) {
                    R.id.item1 -> {
                        startActivityIfNotRunning(
                            this@ProfileActivity,
                            this@ProfileActivity,
                            ProductListActivity().javaClass
                        )
                        true
                    }
                    R.id.item2 -> {
                        startActivityWithParams(
                            this@ProfileActivity,
                            this@ProfileActivity,
                            RecordListActivity3().javaClass,
                            listOf("1").toTypedArray()
                        )
                        true
                    }
                    R.id.item3 -> {
                        DialogHelper.showConfirmDialog(
                            this@ProfileActivity,
                            20107,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, id: Int) {
                                    // The clear call runs only from the dialog's click callback,
                                    // so dismissing the dialog leaves the data untouched; its
                                    // parameter array repeats the dialog code 20107.
                                    DataHelper.clear(
                                        this@ProfileActivity,
                                        listOf("20107", "7").toTypedArray()
                                    )
                                }
                            })
                        true
                    }
                    else -> false
                }
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })

        // The position of the checked button selects the list type
        findViewById<RadioGroup>(R.id.bbbbb).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                // indexOfChild counts every child of the group, so if the third child is checked,
                // index is 2 and the call is loadList("2"); an id that resolves to no child gives
                // -1.
                val index = group!!.indexOfChild(group.findViewById(checkedId))
                loadList(index.toString())
            }
        })
        loadList("1")
    }

    private fun loadList(type : String) {
        // Each call builds a new RecordListActivity, and the type string fills the third slot, so
        // type "2" gives ["10301", "1", "2", "1", "10"]; eight view ids from layout v0081 are
        // passed.
        RecordListActivity(this@ProfileActivity, 10301, R.layout.v0081, findViewById<RecyclerView>(R.id.ggggg), listOf("10301", "1", type, "1", "10").toTypedArray(), intArrayOf(
            R.id.bbbbbbb,
            R.id.ccccccc,
            R.id.ddddddd,
            R.id.eeeeeee,
            R.id.fffffff,
            R.id.ggggggg,
            R.id.hhhhhhh,
            R.id.iiiiiii
        ), 0, true, null
        )
    }
}
