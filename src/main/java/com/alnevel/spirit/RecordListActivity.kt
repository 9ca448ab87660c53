/*
 * Binds a RecyclerView to an InfoListAdapter that shows rows of string arrays, and pages further
 * rows in through DataHelper.downloadList. Constructors that take an items list show those rows at
 * once. Constructors that take a query fetch the first page in a load block and build the adapter
 * only in the following then block. Within this class, loadNextPage is called only from the scroll
 * listener that the first query constructor installs. It writes pageNo into the query, appends the
 * returned rows and advances pageNo, while canLoad gates each step.
 */
package com.alnevel.spirit

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

class RecordListActivity : AppCompatActivity {
    var items:ArrayList<Array<String>> = ArrayList()
    /**
     * Next page number to request; it becomes 2 once the first query load finishes, so the first
     * scroll fetch asks for page 2.
     */
    private var pageNo:Int = 1
    /**
     * Gate for loadNextPage. fetchRows clears it before every download, so only a returned page,
     * or the end of the first query load with autoLoad true, turns paging back on.
     */
    private var canLoad:Boolean = true
    private lateinit var context: Context
    private lateinit var recyclerView: RecyclerView
    private lateinit var widths:IntArray
    private lateinit var query:Array<String>
    private var autoLoad:Boolean = false
    lateinit var adapter: InfoListAdapter

    /**
     * Shows a caller-supplied list without a flag; nothing is fetched, no scroll listener is added
     * and query stays unset.
     */
    constructor(context: Context, type:Int, id:Int, recyclerView:RecyclerView, items:ArrayList<Array<String>>, widths:IntArray, dots:Int, autoLoad:Boolean):this(){
        this.context = context
        this.recyclerView = recyclerView
        this.widths = widths
        this.autoLoad = autoLoad
        pageNo = 1
        canLoad = true
        this.items = items
        adapter = InfoListAdapter(context, type, this.items, id, widths, dots, false, null)
        val layout = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = layout
    }

    constructor(context: Context, type:Int, id:Int, recyclerView:RecyclerView, query:Array<String>, widths:IntArray, dots:Int, autoLoad:Boolean, flag:Array<String>?):this(){
        this.context = context
        this.recyclerView = recyclerView
        this.query = query
        this.widths = widths
        this.autoLoad = autoLoad
        pageNo = 1
        canLoad = true
        // Set by the load block and read in the then block; it stays null if the download returned
        // null.
        var _rows:ArrayList<Array<String>>?=null
        load(this) {
            _rows = fetchRows(context, query)
        }.then{
            // For type 10504 the fetched rows follow a fixed leading row in the current items
            // list, and flag must be non-null. Other types replace items with the fetched rows, or
            // with an empty list on null.
            if (type==10504 && flag!![0]=="3") {
                this.items.add(arrayOf("0", "", SpiritNative().oooo(9, 28), ""))
                _rows?.forEach {
                    this.items.add(it)
                }
            } else {
                this.items = _rows ?: ArrayList()
            }
            adapter = InfoListAdapter(context, type, this.items, id, widths, dots, false, flag)
            val ll = LinearLayoutManager(context)
            // Swipe handling is attached only for these types. For 10603 and 10620 it also needs
            // flag[0] to be non-empty and flag[1] to match a string from SpiritNative.
            if (type == 10106 || type==105030 || type == 10304 || type == 10305 || type == 10413){
                recyclerView.addOnItemTouchListener(SwipeListeners.OnSwipeItemTouchListener(context))
            }
            if (type==10603 || type==10620){
                if (flag!![0].isNotEmpty() && flag[1] == SpiritNative().oooo(9,6)) {
                    recyclerView.addOnItemTouchListener(SwipeListeners.OnSwipeItemTouchListener(context))
                }
            }
            // Load the next page once the list comes to rest at its last item; a binder made
            // earlier for the same view stops paging.
            recyclerView.clearOnScrollListeners()
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Positions are zero-based, so with 20 rows and position 19 last on screen
                    // this gives 20, equal to itemCount. An empty list gives -1+1=0 against a
                    // count of 0, which also matches.
                    val lastVisibleItem = ll.findLastVisibleItemPosition()+1
                    val cnt = adapter.itemCount
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem==cnt) {
                        loadNextPage()
                    }
                }
            })
            recyclerView.adapter = adapter
            recyclerView.layoutManager = ll
            // The first page used the query as given. canLoad then takes autoLoad, so paging stays
            // off when autoLoad is false.
            pageNo += 1
            canLoad = autoLoad
        }
    }

    /**
     * Same as the first list constructor, but passes flag to the adapter; the next constructor
     * also passes params.
     */
    constructor(context: Context, type:Int, id:Int, recyclerView:RecyclerView, items:ArrayList<Array<String>>, widths:IntArray, dots:Int, autoLoad:Boolean, flag:Array<String>):this(){
        this.context = context
        this.recyclerView = recyclerView
        this.widths = widths
        this.autoLoad = autoLoad
        pageNo = 1
        canLoad = true
        this.items = items
        adapter = InfoListAdapter(context, type, this.items, id, widths, dots, false, flag)
        val ll = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = ll
    }

    constructor(context: Context, type:Int, id:Int, recyclerView:RecyclerView, items:ArrayList<Array<String>>, widths:IntArray, dots:Int, autoLoad:Boolean, flag:Array<String>, params:ArrayList<Array<String>>?):this(){
        this.context = context
        this.recyclerView = recyclerView
        this.widths = widths
        this.autoLoad = autoLoad
        pageNo = 1
        canLoad = true
        this.items = items
        adapter = InfoListAdapter(context, type, this.items, id, widths, dots, false, flag, params)
        val ll = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = ll
    }

    /**
     * Once the query rows arrive, downloads params separately and hands the result to the adapter
     * as setups. No scroll listener is added, and canLoad stays false after fetchRows.
     */
    constructor(context: Context, type:Int, id:Int, recyclerView:RecyclerView, query:Array<String>, params:Array<String>, widths:IntArray, dots:Int, autoLoad:Boolean, flag:Array<String>?):this(){
        this.context = context
        this.recyclerView = recyclerView
        this.query = query
        this.widths = widths
        this.autoLoad = autoLoad
        pageNo = 1
        canLoad = true
        var _rows:ArrayList<Array<String>>?=null
        load(this) {
            _rows = fetchRows(context, query)
        }.then{
            items = _rows ?: ArrayList()
            val setups = DataHelper.downloadList(context, params)
            adapter = InfoListAdapter(context, type, items, id, widths, dots, false, flag, setups)
            val ll = LinearLayoutManager(context)
            recyclerView.adapter = adapter
            recyclerView.layoutManager = ll
        }
    }

    constructor() : super()

    /**
     * Requires query to be set and to hold at least two entries.
     */
    internal fun loadNextPage() {
        if (canLoad) {
            // The page number is passed in the second-to-last query slot
            query[query.size-2] = pageNo.toString()
            val rows = fetchRows(context, query)
            // A null page stops paging, because canLoad stays false from fetchRows; on page 1 with
            // rows already shown, the adapter still gets addRows(null, 1).
            if (rows==null) {
                if (pageNo==1 && items.isNotEmpty()) adapter.addRows(null, pageNo)
                if (pageNo > 1) canLoad = false
            } else {
                // Example: with pageNo 2, rows are appended as page 2 and pageNo becomes 3, so the
                // next scroll that stops at the end fetches again.
                adapter.addRows(rows, pageNo)
                pageNo += 1
                canLoad = true
            }
        }
    }
    /**
     * Clears canLoad before downloading, so loadNextPage does nothing until the caller sets
     * canLoad again.
     */
    private fun fetchRows(context: Context, params:Array<String>): ArrayList<Array<String>>? {
        canLoad = false
        return DataHelper.downloadList(context, params)
    }
}
