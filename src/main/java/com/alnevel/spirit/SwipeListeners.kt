package com.alnevel.spirit

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.ViewConfiguration

object SwipeListeners {

    /**
     * Added by RecordListActivity to the lists whose rows carry action buttons. A sideways swipe
     * over a row is taken from the row's views (they get ACTION_CANCEL), so it is not taken for a
     * tap on the row or on one of its buttons. Taps and vertical scrolling are left as they are.
     */
    class OnSwipeItemTouchListener(context: Context) : RecyclerView.OnItemTouchListener {
        private val slop = ViewConfiguration.get(context).scaledTouchSlop
        private var downX = 0f
        private var downY = 0f

        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            if (e.actionMasked == MotionEvent.ACTION_DOWN) {
                downX = e.x
                downY = e.y
            }
            val dx = Math.abs(e.x - downX)
            return e.actionMasked == MotionEvent.ACTION_MOVE && dx > slop && dx > Math.abs(e.y - downY)
        }

        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
    }
}
