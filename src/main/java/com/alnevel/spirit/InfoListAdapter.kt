/*
 * Shows rows of string arrays in a RecyclerView, where one adapter-wide type code decides how each
 * row's columns are written into its views and what taps on the row do. onCreateViewHolder
 * inflates layoutId into an ItemHolder, which looks up one view for each id in viewIds. When
 * hasFooter is set, the position one past the last row gets a footer holder instead. Each bind
 * runs bindTexts and then bindClicks on the same holder and position, and both share rows,
 * checkedPositions and checkedKeys with the listeners they install. addRows, insertRow and
 * removeRow change rows in place and notify the RecyclerView so affected positions are rebound.
 */
package com.alnevel.spirit

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView

/**
 * Both the ItemHolder label setup and every bind branch key off the constructor's type rather than
 * anything in the data, so one adapter instance shows only one kind of row.
 */
class InfoListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used to inflate layouts and as the source for every activity start, broadcast and DataHelper
     * call made by the click listeners.
     */
    val context : Context
    /**
     * Selects the branch in bindTexts, bindClicks and ItemHolder's init; codes with no branch fall
     * to the default text binding and get no listeners.
     */
    val type : Int
    /**
     * Layout inflated for every item row; it must contain each id in viewIds and the container id
     * looked up by ItemHolder.
     */
    val layoutId : Int
    /**
     * When true, the footer shows its end text whatever footerState holds.
     */
    private var noMoreData : Boolean = false
    /**
     * Fixed at construction; adds one extra position after the last row, so getItemCount and
     * getItemViewType both depend on it.
     */
    val hasFooter : Boolean
    /**
     * Footer display state, replaced on every addRows call; 1 hides the footer label and any other
     * value shows the second footer text.
     */
    private var footerState : Int = 1
    /**
     * Column index that the first view reads in the 10409/104091 branch and the default branch;
     * view i reads column offset + i.
     */
    val offset : Int
    /**
     * Ids looked up in each item layout; views[i] in ItemHolder is the view with viewIds[i], so
     * bind branches index views by this order.
     */
    val viewIds : IntArray
    /**
     * Per-adapter parameters read by several branches, such as extras[0] selecting the 10607 and
     * 10608 layouts or being forwarded on click; branches that read it assert it non-null.
     */
    val extras : Array<String>?
    private lateinit var parent : ViewGroup
    private lateinit var inflater : LayoutInflater
    /**
     * Each inner array is one row and the meaning of its columns depends on type. A null list
     * makes getItemCount return 0, but addRows, insertRow and removeRow assert it non-null.
     */
    var rows : ArrayList<Array<String>>? = null
    /**
     * Key arrays used by 10506 to preselect rows and by 500000, which sends the first entry of its
     * first and second arrays with each change.
     */
    var checkedKeys : ArrayList<Array<String>>? = null
    /**
     * Positions whose switch is on for types 10505 and 10506, stored as adapter positions rather
     * than row keys.
     */
    var checkedPositions : ArrayList<Int>? = ArrayList()

    /**
     * rows is stored by reference, so additions and removals made through this adapter also change
     * the list the caller passed in.
     */
    constructor(context : Context, type : Int, rows : ArrayList<Array<String>>?, layoutId : Int,
                viewIds : IntArray, offset : Int, hasFooter : Boolean, extras : Array<String>?) : super(){
        this.context = context
        this.type = type
        this.rows = rows
        this.layoutId = layoutId
        this.viewIds = viewIds
        this.offset = offset
        this.hasFooter = hasFooter
        this.extras = extras
    }

    /**
     * Same as the primary constructor plus checkedKeys, which only the 10506 and 500000 branches
     * read.
     */
    constructor(context : Context, type : Int, rows : ArrayList<Array<String>>?, layoutId : Int,
                viewIds : IntArray, offset : Int, hasFooter : Boolean, extras : Array<String>?,
                checkedKeys : ArrayList<Array<String>>?) : this(context, type, rows, layoutId, viewIds, offset, hasFooter, extras){
        this.checkedKeys = checkedKeys
    }

    /**
     * parent and a new inflater are saved on every call for the 300000 listener. viewType here is
     * the 0 or 1 from getItemViewType, while ItemHolder is handed the adapter's type, so its label
     * setup follows type.
     */
    override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : RecyclerView.ViewHolder{
        this.parent = parent
        this.inflater = LayoutInflater.from(context)
        if (hasFooter){
            // With a footer, view type 0 is a normal row and any other value, in practice 1, is
            // the footer.
            return if (viewType == 0){
                val view : View = LayoutInflater.from(context).inflate(layoutId, parent, false)
                ItemHolder(view, type)
            }
            else{
                // The footer always uses its own fixed layout, independent of layoutId.
                val view : View = LayoutInflater.from(context).inflate(R.layout.v0071, parent, false)
                FooterHolder(view)
            }
        }
        else{
            val view : View = LayoutInflater.from(context).inflate(layoutId, parent, false)
            return ItemHolder(view, type)
        }
    }

    /**
     * Item holders get text and then listeners; footer holders only have their label's visibility
     * and text set from noMoreData and footerState.
     */
    override fun onBindViewHolder(holder : RecyclerView.ViewHolder, position : Int){
        if (holder is ItemHolder){
            // getItemCount already returns 0 for a null list, so this guard only matters when rows
            // becomes null while holders are still being bound.
            if (rows == null){
                return
            }
            // bindTexts runs first because for 10506 it may add the position to checkedPositions
            // from checkedKeys, which the switch listener installed next then toggles.
            bindTexts(holder, position)
            bindClicks(holder, position)
        }
        else{
            // The cast holds because onCreateViewHolder only creates ItemHolder and FooterHolder.
            val label : TextView = (holder as FooterHolder).label
            // Made visible first so a footer hidden in an earlier bind shows again unless the
            // state below hides it.
            label.visibility = View.VISIBLE
            if (noMoreData){
                label.text = SpiritNative().oooo(9, 71)
            }
            else if (footerState == 1){
                label.visibility = View.GONE
            }
            else{
                label.text = SpiritNative().oooo(9, 72)
            }
        }
    }

    // with a footer, the row after the last item is the footer (view type 1)
    override fun getItemViewType(position : Int) : Int{
        if (hasFooter){
            // rows!! is only reached when getItemCount is non-zero, which needs rows non-null.
            // Example: with 3 rows, positions 0 to 2 are type 0 and position 3 is type 1.
            return if (position == rows!!.size){
                1
            } else{
                0
            }
        }
        else{
            return 0
        }
    }

    /**
     * Example: 5 rows give 6 items with a footer and 5 without; a null list gives 0 either way.
     */
    override fun getItemCount() : Int{
        if (rows == null){
            return 0
        }
        return if (hasFooter){
            rows!!.size + 1
        }
        else{
            rows!!.size
        }
    }

    /**
     * Both lists are asserted non-null, and the full refresh also rebinds the footer, so the new
     * footerState shows at once. Example: 10 rows plus 10 new ones with state 1 give 21 items with
     * the footer label hidden.
     */
    fun addRows(newRows : ArrayList<Array<String>>?, state : Int){
        footerState = state
        rows!!.addAll(newRows!!)
        notifyDataSetChanged()
    }

    /**
     * Only an existing index from 0 to size - 1 is accepted, so a row cannot be appended at the
     * end. Example: with 5 rows, insertRow(5, row) returns false and nothing changes.
     */
    fun insertRow(position : Int, row : Array<String>) : Boolean{
        if (position >= rows!!.size || position < 0){
            return false
        }
        rows!!.add(position, row)
        // Example: with 5 rows, inserting at 2 makes 6 rows and rebinds 4 positions, 2 through 5.
        notifyItemInserted(position)
        // The rows from here on moved, so they are rebound and their listeners get the new positions.
        notifyItemRangeChanged(position, rows!!.size - position)
        return true
    }

    /**
     * Returns false for an index outside 0 to size - 1 and changes nothing then.
     */
    fun removeRow(position : Int) : Boolean{
        if (position >= rows!!.size || position < 0){
            return false
        }
        rows!!.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds the rows that moved up so their captured positions match again. Example:
        // removing index 2 of 5 leaves 4 rows and rebinds 2 positions, 2 and 3.
        notifyItemRangeChanged(position, rows!!.size - position)
        return true
    }

    /**
     * Each branch casts views by index to the type its layout is expected to have and reads fixed
     * columns, so a layout or row shape that differs makes the cast or the index throw. Column 0
     * is rarely shown; many listeners in bindClicks forward it instead.
     */
    private fun bindTexts(holder: ItemHolder, position: Int){
        when (type) {
            10106 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                // Column 2 equal to "1" colours the text blue; anything else gives -0x1000000,
                // which is opaque black as an ARGB int.
                if (rows!![position][2] == "1") {
                    (holder.views[0] as TextView).setTextColor(Color.parseColor("#0066ff"))
                } else {
                    (holder.views[0] as TextView).setTextColor(-0x1000000)
                }
            }
            10301, 10302, 19801 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                // Column 1 is shown as is and also handed to the weekday extension with the
                // pattern "yyyy-MM-dd", whose result fills the second view.
                val weekday: String = rows!![position][1].getWeekdayName("yyyy-MM-dd")
                (holder.views[1] as TextView).setText(weekday)
                // Columns 2 and 3 are shown or hidden as a pair. Example: "" and "" hide both
                // views; "" and "5" show both, the empty one with the placeholder suffix.
                if (rows!![position][2].isNullOrEmpty() && rows!![position][3].isNullOrEmpty()){
                    holder.views[2]!!.visibility = View.GONE
                    holder.views[3]!!.visibility = View.GONE
                }
                else{
                    holder.views[2]!!.visibility = View.VISIBLE
                    holder.views[3]!!.visibility = View.VISIBLE
                    if (rows!![position][2].isNullOrEmpty()) {
                        (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 17) + SpiritNative().oooo(1, 18))
                    }
                    else{
                        (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 17) + rows!![position][2])
                    }
                    if (rows!![position][3].isNullOrEmpty()) {
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 19) + SpiritNative().oooo(1, 18))
                    }
                    else{
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 19) + rows!![position][3])
                    }
                }
                // Same pairing for columns 4 and 5 in views 4 and 5, with the same prefixes and
                // placeholder.
                if (rows!![position][4].isNullOrEmpty() && rows!![position][5].isNullOrEmpty()){
                    holder.views[4]!!.visibility = View.GONE
                    holder.views[5]!!.visibility = View.GONE
                }
                else{
                    holder.views[4]!!.visibility = View.VISIBLE
                    holder.views[5]!!.visibility = View.VISIBLE
                    if (rows!![position][4].isNullOrEmpty()) {
                        (holder.views[4] as TextView).setText(SpiritNative().oooo(1, 17) + SpiritNative().oooo(1, 18))
                    }
                    else{
                        (holder.views[4] as TextView).setText(SpiritNative().oooo(1, 17) + rows!![position][4])
                    }
                    if (rows!![position][5].isNullOrEmpty()) {
                        (holder.views[5] as TextView).setText(SpiritNative().oooo(1, 19) + SpiritNative().oooo(1, 18))
                    }
                    else{
                        (holder.views[5] as TextView).setText(SpiritNative().oooo(1, 19) + rows!![position][5])
                    }
                }
                // Column 6 equal to "0" hides views 6 and 7; any other value is used as an index
                // below.
                if (rows!![position][6] == "0"){
                    holder.views[6]!!.visibility = View.GONE
                    holder.views[7]!!.visibility = View.GONE
                } else{
                    holder.views[6]!!.visibility = View.VISIBLE
                    holder.views[7]!!.visibility = View.VISIBLE
                    // Eleven entries, so column 6 must parse as an int from 0 to 10. Example: "3"
                    // picks the fourth entry, and column 7 is shown with a fixed suffix.
                    val leaves: Array<String> = arrayOf(SpiritNative().oooo(9, 34), SpiritNative().oooo(9, 35), SpiritNative().oooo(9, 36), SpiritNative().oooo(9, 37), SpiritNative().oooo(9, 38),
                        SpiritNative().oooo(9, 39), SpiritNative().oooo(9, 40), SpiritNative().oooo(9, 41), SpiritNative().oooo(9, 42), SpiritNative().oooo(9, 101), SpiritNative().oooo(9, 102))
                    (holder.views[6] as TextView).setText(leaves[rows!![position][6].toInt()])
                    (holder.views[7] as TextView).setText(rows!![position][7] + SpiritNative().oooo(1, 20))
                }
            }
            // Shows column 1 and column 2 joined by a hyphen, e.g. "a" and "b" give "a-b".
            10304 -> {
                (holder.views[0] as TextView).setText(rows!![position][1] + "-" + rows!![position][2])
            }
            // These types show only column 1 and hide the second view; their taps are handled by
            // the broadcast branch in bindClicks, except 10305, which opens an activity.
            10305, 201050, 203040, 203041, 203042, 204010,
            204100, 206190, 206280, 206281, 206282, 206291, 600000 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                holder.views[1]!!.visibility = View.GONE
            }
            // Joins column 3 before column 1, the reverse of the column order.
            10312 -> {
                (holder.views[0] as TextView).setText(rows!![position][3] + "-" + rows!![position][1])
            }
            10401 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 30) + rows!![position][2])
                // An empty column 3 hides views[2]; otherwise it is shown after a prefix, and the
                // view is made visible again in case a recycled holder had it hidden.
                if (rows!![position][3].isEmpty()) {
                    holder.views[2]!!.visibility = View.GONE
                } else {
                    holder.views[2]!!.visibility = View.VISIBLE
                    (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 29) + rows!![position][3])
                }
                // views[3] with column 4 is only shown when column 5 is "0".
                if (rows!![position][5] == "0") {
                    holder.views[3]!!.visibility = View.VISIBLE
                    (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 37) + rows!![position][4])
                } else {
                    holder.views[3]!!.visibility = View.GONE
                }
            }
            10404 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
            }
            // Shows columns 2 to 6 and 8; column 7 is not displayed but is forwarded when the row
            // is tapped.
            10406 -> {
                (holder.views[0] as TextView).setText(rows!![position][2])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 38) + rows!![position][3])
                (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 39) + rows!![position][4])
                (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 40) + rows!![position][5])
                (holder.views[4] as TextView).setText(SpiritNative().oooo(1, 41) + rows!![position][6])
                (holder.views[5] as TextView).setText(SpiritNative().oooo(1, 42) + rows!![position][8])
                // An empty column 9 hides views[6]; otherwise it is shown with the same prefix
                // used in the 10401 branch.
                if (rows!![position][9].isEmpty()){
                    holder.views[6]!!.visibility = View.GONE
                }
                else{
                    holder.views[6]!!.visibility = View.VISIBLE
                    (holder.views[6] as TextView).setText(SpiritNative().oooo(1, 37) + rows!![position][9])
                }
            }
            // Column 4 is skipped here and column 7 goes into views[2] between columns 3 and 5.
            10408 -> {
                (holder.views[0] as TextView).setText(rows!![position][2])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 38) + rows!![position][3])
                (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 39) + rows!![position][7])
                (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 40) + rows!![position][5])
                (holder.views[4] as TextView).setText(SpiritNative().oooo(1, 41) + rows!![position][6])
            }
            10409, 104091 -> {
                // View i shows column offset + i. Example: offset 1 with three views shows columns
                // 1, 2 and 3.
                for (i in holder.views.indices) {
                    val view : View = holder.views[i]!!
                    // Rows at positions 0 and 9 are blue and all others black; the colour is set
                    // on every bind so recycled views do not keep the wrong one.
                    if (position == 0 || position == 9) {
                        (view as TextView).setTextColor(Color.parseColor("#0066ff"))
                    } else {
                        (view as TextView).setTextColor(-0x1000000)
                    }
                    (view as TextView).setText(rows!![position][offset + i])
                }
            }
            10411 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                (holder.views[1] as TextView).setText(rows!![position][2])
                (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 43) + rows!![position][3])
                (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 44) + rows!![position][4])
            }
            10413 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
            }
            10504 -> {
                (holder.views[0] as TextView).setText(SpiritNative().oooo(1, 24) + rows!![position][1])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 25) + rows!![position][2])
            }
            // Shows column 1 after a prefix; the switch in views[1] reflects whether this position
            // is in checkedPositions.
            10505 -> {
                (holder.views[0] as TextView).setText(SpiritNative().oooo(1, 26) + rows!![position][1])
                // A recycled switch shows this row's state, not the one it showed before.
                (holder.views[1] as Switch).isChecked = checkedPositions!!.contains(position)
            }
            10506 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                // A recycled switch shows this row's state, not the one it showed before.
                (holder.views[1] as Switch).isChecked = checkedPositions!!.contains(position)
                // A row counts as checked when any key array contains its column 0. Its position
                // is then added to checkedPositions, once, which the Switch listener for 10506
                // toggles.
                if (checkedKeys != null){
                    // Array.contains compares column 0 against every entry of each key array; the
                    // loop goes on after a match, and the contains check keeps the position from
                    // being added twice.
                    for (key in checkedKeys!!){
                        if (key.contains(rows!![position][0])){
                            (holder.views[1] as Switch).isChecked = true
                            if (!checkedPositions!!.contains(position)) checkedPositions!!.add(position)
                        }
                    }
                }
            }
            10601 -> {
                (holder.views[0] as TextView).setText(SpiritNative().oooo(1, 27) + rows!![position][1])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 28) + rows!![position][2])
                (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 29) + rows!![position][3])
            }
            10603 ->{
                (holder.views[0] as TextView).setText(rows!![position][3])
            }
            10607 -> {
                (holder.views[0] as TextView).setText(rows!![position][6])
                // extras[0] must parse as an int, and because it is fixed for the adapter's
                // lifetime every row takes the same branch, so views hidden here stay hidden
                // consistently across recycled holders; values without a branch set only views[0].
                when (extras!![0].toInt()) {
                    -1 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 30) + rows!![position][8])
                        holder.views[2]!!.visibility = View.GONE
                        holder.views[3]!!.visibility = View.GONE
                        holder.views[4]!!.visibility = View.GONE
                        holder.views[5]!!.visibility = View.GONE
                    }
                    // Shows columns 9 and 10 in views 1 and 3 and hides the rest.
                    0 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                        holder.views[2]!!.visibility = View.GONE
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 31) + rows!![position][10])
                        holder.views[4]!!.visibility = View.GONE
                        holder.views[5]!!.visibility = View.GONE
                    }
                    // Shows column 9 and column 4 wrapped between two fixed texts; views 3 to 5
                    // are hidden.
                    1 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                        (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 22) + rows!![position][4] + SpiritNative().oooo(1, 23))
                        holder.views[3]!!.visibility = View.GONE
                        holder.views[4]!!.visibility = View.GONE
                        holder.views[5]!!.visibility = View.GONE
                    }
                    2 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                        holder.views[2]!!.visibility = View.GONE
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 31) + rows!![position][10])
                        holder.views[4]!!.visibility = View.GONE
                        // An empty column 12 hides views[5]; otherwise it is made visible and
                        // shows column 12 after a prefix.
                        if (rows!![position][12] == ""){
                            holder.views[5]!!.visibility = View.GONE
                        }
                        else{
                            holder.views[5]!!.visibility = View.VISIBLE
                            (holder.views[5] as TextView).setText(SpiritNative().oooo(1, 122) + rows!![position][12])
                        }
                    }
                    // Like branch 2, but views[5] always shows column 11 instead of column 12.
                    3 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                        holder.views[2]!!.visibility = View.GONE
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 31) + rows!![position][10])
                        holder.views[4]!!.visibility = View.GONE
                        (holder.views[5] as TextView).setText(SpiritNative().oooo(1, 32) + rows!![position][11])
                    }
                    6 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                        holder.views[2]!!.visibility = View.GONE
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 31) + rows!![position][10])
                        holder.views[4]!!.visibility = View.GONE
                        holder.views[5]!!.visibility = View.GONE
                    }
                    // Like branch 2, but column 12 is always shown, even when empty.
                    7 -> {
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                        holder.views[2]!!.visibility = View.GONE
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 31) + rows!![position][10])
                        holder.views[4]!!.visibility = View.GONE
                        (holder.views[5] as TextView).setText(SpiritNative().oooo(1, 122) + rows!![position][12])
                    }
                }
            }
            10608 -> {
                // Only extras[0] values 4 and 5 have a branch; any other value sets no text at
                // all.
                when (extras!![0].toInt()) {
                    4 -> {
                        (holder.views[0] as TextView).setText(rows!![position][4])
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][8])
                        (holder.views[2] as TextView).setText("")
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 33) + rows!![position][5])
                        (holder.views[4] as TextView).setText(SpiritNative().oooo(1, 34) + rows!![position][10])
                        // views[2] is cleared rather than hidden, while views[5] is hidden.
                        holder.views[5]!!.visibility = View.GONE
                    }
                    5 -> {
                        (holder.views[0] as TextView).setText(rows!![position][4])
                        (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][8])
                        // Column 6 "0" or "1" picks one of two fixed texts for views[2]; any other
                        // value leaves views[2]'s text as it was.
                        if (rows!![position][6] == "0") {
                            (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 35))
                        } else if (rows!![position][6] == "1") {
                            (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 36))
                        }
                        (holder.views[3] as TextView).setText(SpiritNative().oooo(1, 33) + rows!![position][5])
                        (holder.views[4] as TextView).setText(SpiritNative().oooo(1, 34) + rows!![position][10])
                        holder.views[5]!!.visibility = View.GONE
                    }
                }
            }
            // Shows column 0 between the same two fixed texts used for column 4 in 10607 branch 1.
            10620 -> {
                (holder.views[0] as TextView).setText(SpiritNative().oooo(1, 22) + rows!![position][0] + SpiritNative().oooo(1, 23))
            }
            10622 -> {
                (holder.views[0] as TextView).setText(SpiritNative().oooo(1, 34) + rows!![position][1])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 28) + rows!![position][4])
                (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 29) + rows!![position][6])
            }
            // Matches 10607 branch 1 for views 0 to 2, without any visibility changes.
            19902 -> {
                (holder.views[0] as TextView).setText(rows!![position][6])
                (holder.views[1] as TextView).setText(SpiritNative().oooo(1, 21) + rows!![position][9])
                (holder.views[2] as TextView).setText(SpiritNative().oooo(1, 22) + rows!![position][4] + SpiritNative().oooo(1, 23))
            }
            // Shows columns 1 and 3; column 2 is only forwarded on click for 105030.
            105030, 105031 -> {
                (holder.views[0] as TextView).setText(rows!![position][1])
                (holder.views[1] as TextView).setText(rows!![position][3])
            }
            // The first view is always blue; its tap sends the refresh broadcast like the other
            // 2xxxxx types.
            206290 -> {
                (holder.views[0] as TextView).setTextColor(Color.parseColor("#0066ff"))
                (holder.views[0] as TextView).setText(rows!![position][1])
                (holder.views[1] as TextView).setText(rows!![position][2])
            }
            else -> {
                // Default for any type without a branch: view i shows column offset + i. Example:
                // offset 0 with two views shows columns 0 and 1.
                for (i in holder.views.indices){
                    val view : View = holder.views[i]!!
                    // The view with id kkkkkkk keeps the fixed label ItemHolder's init gives it
                    // for types 100000, 400000 and 400001, so its column is skipped.
                    if (view.id != R.id.kkkkkkk){
                        (view as TextView).setText(rows!![position][offset + i])
                    }
                }
            }
        }
    }

    /**
     * Listeners capture holder and position at bind time but read rows inside onClick, so a tap
     * uses whatever row sits at that index then. insertRow and removeRow rebind moved rows so the
     * captured positions stay current.
     */
    private fun bindClicks(holder: ItemHolder, position: Int){
        when (type) {
            10007 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Passes two fixed codes and the row's column 0 to DataHelper.clear; the
                        // result is not checked.
                        DataHelper.clear(context, arrayOf("20512", "12", rows!![position][0]))
                    }
                })
            }
            10106 -> {
                // Separate listener classes get the adapter and position for the second and third
                // views.
                holder.views[1]!!.setOnClickListener(ItemCountClickListener(this, position))
                holder.views[2]!!.setOnClickListener(ItemStatusClickListener(this, position))
            }
            10304 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Opens TargetActivity20 with the row's first three columns; views[2] gets
                        // its own listener below.
                        startActivityWithParams(context, context, TargetActivity20().javaClass, arrayOf(rows!![position][0], rows!![position][1], rows!![position][2]))
                    }
                })
                holder.views[2]!!.setOnClickListener(ItemPairClickListener(this, position))
            }
            10305 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity19().javaClass,
                            arrayOf(rows!![position][0], rows!![position][1], rows!![position][2],
                                rows!![position][3], rows!![position][4], rows!![position][5], rows!![position][6])
                        )
                    }
                })
                // views[2] gets a rank listener while the row itself opens TargetActivity19 with
                // columns 0 to 6.
                holder.views[2]!!.setOnClickListener(ItemRankClickListener(this, position))
            }
            10312 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // The whole row array is forwarded, so the target receives every column.
                        startActivityWithParams(context, context, TargetActivity35().javaClass, rows!![position])
                    }
                })
            }
            10401 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity07().javaClass,
                            arrayOf(rows!![position][0], "", rows!![position][3], rows!![position][4], rows!![position][5])
                        )
                    }
                })
            }
            10404 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity08().javaClass,
                            arrayOf(extras!![0], rows!![position][0], "", "")
                        )
                    }
                })
            }
            10406 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity02().javaClass,
                            arrayOf(rows!![position][0], rows!![position][1], rows!![position][7])
                        )
                    }
                })
            }
            10408 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity10().javaClass,
                            arrayOf(rows!![position][0], rows!![position][1])
                        )
                    }
                })
            }
            10409 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // row 7 holds a link that is opened in a browser
                        if (position == 7) {
                            var url: String = rows!![position][1]
                            // indexOf with ignoreCase true looks for either fixed text anywhere in
                            // column 1. When neither occurs, the first is prepended; when either
                            // occurs, the link is used unchanged.
                            if (url.indexOf(SpiritNative().oooo(9, 77), 0, true) == -1 &&
                                url.indexOf(SpiritNative().oooo(9, 78), 0, true) == -1) {
                                url = SpiritNative().oooo(9, 77) + url
                            }
                            // An ACTION_VIEW intent with the parsed URI lets the system pick an
                            // app that handles that link.
                            val intent: Intent = Intent()
                            intent.action = Intent.ACTION_VIEW
                            intent.data = Uri.parse(url)
                            context.startActivity(intent)
                        }
                    }
                })
            }
            10413 -> {
                // This listener gets the holder as well as the position.
                holder.views[1]!!.setOnClickListener(ConfirmRefreshClickListener(this, holder, position))
            }
            10504 -> {
                holder.container.setOnClickListener(ItemActionClickListener(this, position))
            }
            10505, 10506 -> {
                // Switch toggles itself before the click listener runs, so the listener sets
                // isChecked explicitly from its own list update to keep both in step.
                holder.views[1]!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        if (checkedPositions!!.contains(position)){
                            // With ArrayList<Int>, remove takes the element value, not an index,
                            // since Kotlin calls index removal removeAt, so the entry equal to
                            // position is removed.
                            checkedPositions!!.remove(position)
                            (holder.views[1] as Switch).isChecked = false
                        }
                        else{
                            checkedPositions!!.add(position)
                            (holder.views[1] as Switch).isChecked = true
                        }
                    }
                })
            }
            10601 ->{
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity25().javaClass,
                            rows!![position]
                        )
                    }
                })
            }
            10603 ->{
                holder.views[1]!!.setOnClickListener(TextConfirmRefreshClickListener(this, holder, position))
            }
            10607 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // The whole row is forwarded to BottomSheetHost.
                        startActivityWithParams(context, context, BottomSheetHost().javaClass, rows!![position])
                    }
                })
            }
            10608 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(context, context, TargetActivity28().javaClass, rows!![position])
                    }
                })
            }
            10620 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity27().javaClass,
                            arrayOf(extras!![0], rows!![position][0], rows!![position][1], rows!![position][2], extras!![1])
                        )
                    }
                })
                // views[2] gets an order dialog listener separate from the row tap.
                holder.views[2]!!.setOnClickListener(OrderDialogClickListener(this, position))
            }
            10622 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(context, context, TargetActivity29().javaClass, rows!![position])
                    }
                })
            }
            100000 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Column 0 must parse as an int; codes without a branch do nothing, and a
                        // non-numeric value throws from the tap.
                        when (rows!![position][0].toInt()) {
                            2001 -> {
                                // Codes 2001, 2003, 2025 and 2028 all open TargetActivity42,
                                // differing only in the single string passed.
                                startActivityWithParams(context, context, TargetActivity42().javaClass, arrayOf("5"))
                            }
                            2002 -> {
                                // The other codes use startActivityIfNotRunning with no
                                // parameters.
                                startActivityIfNotRunning(context, context, TargetActivity39().javaClass)
                            }
                            2003 -> {
                                startActivityWithParams(context, context, TargetActivity42().javaClass, arrayOf("1"))
                            }
                            2011 -> {
                                startActivityIfNotRunning(context, context, TargetActivity26().javaClass)
                            }
                            2012 -> {
                                startActivityIfNotRunning(context, context, TargetActivity33().javaClass)
                            }
                            2021 -> {
                                startActivityIfNotRunning(context, context, TargetActivity36().javaClass)
                            }
                            2022 -> {
                                startActivityIfNotRunning(context, context, TargetActivity24().javaClass)
                            }
                            2023 -> {
                                startActivityIfNotRunning(context, context, TargetActivity16().javaClass)
                            }
                            2024 -> {
                                startActivityIfNotRunning(context, context, TargetActivity23().javaClass)
                            }
                            2025 -> {
                                startActivityWithParams(context, context, TargetActivity42().javaClass, arrayOf("2"))
                            }
                            2026 -> {
                                startActivityIfNotRunning(context, context, TargetActivity21().javaClass)
                            }
                            2027 -> {
                                startActivityIfNotRunning(context, context, TargetActivity37().javaClass)
                            }
                            2028 -> {
                                startActivityWithParams(context, context, TargetActivity42().javaClass, arrayOf("8"))
                            }
                            else -> {
                            }
                        }
                    }
                })
            }
            103051 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Sends four strings: two fixed codes, column 0 and "0"; the return value
                        // is ignored.
                        DataHelper.clear(context, arrayOf("20308", "8", rows!![position][0], "0"))
                    }
                })
            }
            105030 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        startActivityWithParams(
                            context, context, TargetActivity41().javaClass,
                            arrayOf(rows!![position][0], rows!![position][1], rows!![position][2], rows!![position][3])
                        )
                    }
                })
                // views[3] gets its own info listener in addition to the row tap.
                holder.views[3]!!.setOnClickListener(ItemInfoClickListener(this, position))
            }
            105031 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Needs extras[0], which is sent before column 0.
                        startActivityWithParams(
                            context, context, TargetActivity43().javaClass,
                            arrayOf(extras!![0], rows!![position][0])
                        )
                    }
                })
            }
            201050, 203040, 203041, 203042, 204010, 204100, 206190,
            206280, 206281, 206282, 206290, 206291, 600000 -> {
                // These types notify by broadcast instead of opening an activity, so only
                // receivers registered for this action react.
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        val intent : Intent = Intent()
                        intent.action = "com.alnevel.spirit.refresh"
                        // The adapter's type goes in as code, letting one receiver tell the
                        // sources apart.
                        intent.putExtra("code", type)
                        // param carries column 0, column 1 and extras[0], so extras must hold at
                        // least one entry for these types.
                        intent.putExtra("param", arrayOf(rows!![position][0], rows!![position][1], extras!![0]))
                        context.sendBroadcast(intent)
                    }
                })
            }
            300000 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // An instance is created only to read its class for the intent.
                        val activity : Any?
                        when (position) {
                            // Position selects the action; positions 0 and above 11 do nothing.
                            1 -> {
                                activity = TargetActivity46()
                                startActivityWithParams(
                                    context, context, (activity as AppCompatActivity).javaClass,
                                    arrayOf(position.toString(), SpiritNative().oooo(1, 45),
                                        SpiritNative().oooo(9, 73), "30")
                                )
                            }
                            2 -> {
                                activity = TargetActivity46()
                                startActivityWithParams(
                                    context, context, (activity as AppCompatActivity).javaClass,
                                    arrayOf(position.toString(), SpiritNative().oooo(1, 46),
                                        SpiritNative().oooo(9, 73), "30")
                                )
                            }
                            3 -> {
                                // Relies on the inflater and parent saved in onCreateViewHolder,
                                // which always runs before any bind.
                                val radioView : View = inflater.inflate(R.layout.v0063, parent, false)
                                DialogHelper.showRadioDialog(context, radioView)
                            }
                            4 -> {
                                activity = TargetActivity46()
                                startActivityWithParams(
                                    context, context, (activity as AppCompatActivity).javaClass,
                                    arrayOf(position.toString(), SpiritNative().oooo(1, 47),
                                        SpiritNative().oooo(9, 74), "60")
                                )
                            }
                            5 -> {
                                // Positions 5 to 7 only open the activity when DataHelper.upload
                                // returns true for their fixed arguments; otherwise the tap does
                                // nothing.
                                if (DataHelper.upload(context, arrayOf("20101", "1", "2"))) {
                                    activity = TargetActivity46()
                                    startActivityWithParams(
                                        context, context, (activity as AppCompatActivity).javaClass,
                                        arrayOf(position.toString(), SpiritNative().oooo(1, 48),
                                            "", "", SpiritNative().oooo(1, 51),
                                            SpiritNative().oooo(9, 75), "63"))
                                }
                            }
                            6 -> {
                                if (DataHelper.upload(context, arrayOf("20101", "1", "5"))) {
                                    activity = TargetActivity46()
                                    startActivityWithParams(
                                        context, context, (activity as AppCompatActivity).javaClass,
                                        arrayOf(position.toString(), SpiritNative().oooo(1, 49),
                                            "", "", SpiritNative().oooo(1, 51),
                                            SpiritNative().oooo(9, 75), "0"))
                                }
                            }
                            7 -> {
                                if (DataHelper.upload(context, arrayOf("20101", "1", "4"))) {
                                    activity = TargetActivity46()
                                    startActivityWithParams(
                                        context, context, (activity as AppCompatActivity).javaClass,
                                        arrayOf(position.toString(), SpiritNative().oooo(1, 50),
                                            "", "18", SpiritNative().oooo(1, 51),
                                            SpiritNative().oooo(9, 75), "0"))
                                }
                            }
                            8 -> {
                                // extras[0] equal to "0" opens TargetActivity14 and any other
                                // value opens TargetActivity39.
                                if (extras!![0] == "0") {
                                    activity = TargetActivity14()
                                    startActivityIfNotRunning(context, context, (activity as AppCompatActivity).javaClass)
                                }
                                else{
                                    activity = TargetActivity39()
                                    startActivityIfNotRunning(context, context, (activity as AppCompatActivity).javaClass)
                                }
                            }
                            9 -> {
                                activity = TargetActivity40()
                                startActivityIfNotRunning(context, context, (activity as AppCompatActivity).javaClass)
                            }
                            10 -> {
                                activity = TargetActivity47()
                                startActivityIfNotRunning(context, context, (activity as AppCompatActivity).javaClass)
                            }
                            11 -> {
                                activity = TargetActivity70()
                                startActivityWithParams(context, context, (activity as AppCompatActivity).javaClass,
                                    arrayOf("-1", ""))
                            }
                        }
                    }
                })
            }
            400000 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Sends position minus one, e.g. a tap at position 3 sends "2" and
                        // position 0 sends "-1".
                        startActivityWithParams(context, context, TargetActivity31().javaClass, arrayOf((position - 1).toString()))
                    }
                })
            }
            400001 -> {
                holder.container.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Sends position plus four, e.g. position 0 sends "4" and position 2 sends
                        // "6".
                        startActivityWithParams(context, context, TargetActivity31().javaClass, arrayOf((position + 4).toString()))
                    }
                })
            }
            500000 -> {
                // tapping a cell toggles its mark and reports the change
                holder.views[1]!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v : View) {
                        // Row 0 does not react; only rows from 1 on toggle.
                        if (position > 0){
                            // An empty cell is treated as unmarked, so a tap marks it; a non-empty
                            // cell is cleared.
                            if ((holder.views[1] as TextView).text.isEmpty()){
                                val part1 : String = SpiritNative().oooo(9, 76)
                                (holder.views[1] as TextView).setText(part1)
                                // Writing the new value back into rows keeps the mark after
                                // rebinding; bindTexts uses its default branch here, showing
                                // column offset + i, so with offset 0 this column is the one
                                // shown.
                                rows!![position][1] = part1
                                // Marking sends "20310"/"10" and clearing sends "20311"/"11", each
                                // with extras[0], extras[1], the position and checkedKeys[0][0];
                                // extras needs two entries and checkedKeys at least one array.
                                DataHelper.clear(context, arrayOf("20310", "10",
                                    extras!![0], extras!![1], position.toString(), checkedKeys!![0][0]))
                            }
                            else{
                                (holder.views[1] as TextView).setText("")
                                rows!![position][1] = ""
                                DataHelper.clear(context, arrayOf("20311", "11",
                                    extras!![0], extras!![1], position.toString(), checkedKeys!![0][0]))
                            }
                        }
                    }
                })
                // The second cell exists only when viewIds has more than two ids; it reports
                // changes with checkedKeys[1][0], so checkedKeys then needs two arrays.
                if (holder.views.size > 2) {
                    holder.views[2]!!.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v : View) {
                            if (position > 0) {
                                if ((holder.views[2] as TextView).text.isEmpty()) {
                                    val part2: String = SpiritNative().oooo(9, 76)
                                    (holder.views[2] as TextView).setText(part2)
                                    rows!![position][2] = part2
                                    DataHelper.clear(
                                        context, arrayOf(
                                            "20310", "10",
                                            extras!![0], extras!![1], position.toString(), checkedKeys!![1][0]
                                        )
                                    )
                                } else {
                                    (holder.views[2] as TextView).setText("")
                                    rows!![position][2] = ""
                                    DataHelper.clear(
                                        context, arrayOf(
                                            "20311", "11",
                                            extras!![0], extras!![1], position.toString(), checkedKeys!![1][0]
                                        )
                                    )
                                }
                            }
                        }
                    })
                }
            }
        }
    }

    /**
     * Holds the looked-up views for one row in viewIds order plus the row container that most tap
     * listeners are set on.
     */
    inner class ItemHolder(view : View, viewType : Int) : RecyclerView.ViewHolder(view){
        internal var views : Array<View?> = arrayOfNulls(viewIds.size)
        /**
         * Every item layout must contain R.id.line, since container is non-null and is looked up
         * before anything else.
         */
        internal var container : ConstraintLayout = view.findViewById(R.id.line)

        init {
            // viewType is the adapter's type, passed from onCreateViewHolder, so these fixed
            // labels depend on the kind of row, not on the position.
            when (viewType) {
                10106 -> {
                    view.findViewById<TextView>(R.id.ccccccc).text = SpiritNative().oooo(2, 2)
                    view.findViewById<TextView>(R.id.ddddddd).text = SpiritNative().oooo(2, 36)
                }
                10304, 10305 -> {
                    view.findViewById<TextView>(R.id.ccccccc).text = SpiritNative().oooo(2, 35)
                    view.findViewById<TextView>(R.id.ddddddd).text = SpiritNative().oooo(2, 2)
                }
                10401 -> {
                    view.findViewById<TextView>(R.id.ccccccc).text = SpiritNative().oooo(2, 35)
                }
                10413, 10603 -> {
                    view.findViewById<TextView>(R.id.ccccccc).text = SpiritNative().oooo(2, 2)
                }
                10504, 105031, 300000 -> {
                    view.findViewById<TextView>(R.id.ddddddd).text = SpiritNative().oooo(2, 35)
                }
                // The kkkkkkk view labelled here is the one bindTexts' default branch skips, so
                // the label is not overwritten.
                100000, 400000, 400001 -> {
                    view.findViewById<TextView>(R.id.kkkkkkk).text = SpiritNative().oooo(2, 35)
                }
                105030 -> {
                    view.findViewById<TextView>(R.id.ddddddd).text = SpiritNative().oooo(2, 35)
                    view.findViewById<TextView>(R.id.eeeeeee).text = SpiritNative().oooo(2, 2)
                }
            }
            // Runs after the labels above; an id not found in the layout leaves a null entry,
            // which the !! in bind and click code would then throw on.
            for (i in views.indices) {
                views[i] = view.findViewById(viewIds[i])
            }
        }
    }

    /**
     * Holds the footer's single label, whose text and visibility onBindViewHolder sets on each
     * bind.
     */
    inner class FooterHolder(view : View) : RecyclerView.ViewHolder(view){
        internal var label : TextView

        init {
            label = view.findViewById(R.id.bbbbbbb)
            // This text is set once at creation; later binds hide the label or replace its text
            // depending on noMoreData and footerState.
            label.text = SpiritNative().oooo(2, 37)
        }
    }
}
