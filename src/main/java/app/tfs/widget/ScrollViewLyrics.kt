/*
 * Scroll view that lays lyric rows into a LinearLayout and centers a chosen line, either by
 * jumping or by a 500 ms animation. setAdapter builds every row from an ItemListAdapter and
 * attaches each holder to its LyricItem, which scrollToLine and animateToLine use to find the row
 * view. If the row or this view has no height yet, the request is stored as a pending line and
 * replayed from onSizeChanged, which also pads the container. A drag or scroll touch records the
 * time and cancels both pending and animated scrolls.
 */
package app.tfs.widget

import recycler.ItemListAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import app.header.LyricItem
import app.tfs.R

class ScrollViewLyrics : ScrollView {
    /**
     * Wall-clock milliseconds of the last drag or scroll, zero until one happens; callers read and
     * overwrite it through the getter and setter.
     */
    private var lastUserScrollTime = 0L
    private var lyricsContainer: LinearLayout? = null
    private var lastHeight = 0
    /**
     * Current animation from animateScrollTo; it is cancelled before each new scroll, on touch and
     * in setAdapter, so two animations never run together.
     */
    private var scrollAnimator : ValueAnimator? = null
    /**
     * Row waiting for a laid-out size; pendingAnimate records whether its replay should animate.
     */
    private var pendingLine : View? = null
    private var pendingAnimate = false

    fun getLastUserScroll(): Long {
        return lastUserScrollTime
    }

    fun setLastUserScroll(value : Long) {
        lastUserScrollTime = value
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private fun realignPending() {
        scrollToView(pendingLine, pendingAnimate)
    }

    private fun animateScrollTo(targetY: Int, duration: Long) {
        val animator = ValueAnimator.ofInt(scrollY, targetY)
        animator.duration = duration
        animator.addUpdateListener(::applyAnimatedScroll)
        animator.start()
        scrollAnimator = animator
    }

    private fun applyAnimatedScroll(animation: ValueAnimator) {
        scrollTo(0, animation.animatedValue as Int)
    }

    private fun scrollToView(view: View?, animate: Boolean) {
        scrollAnimator?.cancel()
        if(view == null) return
        val targetY : Int = computeCenterOffset(view)
        if(animate) {
            animateScrollTo(targetY, 500)
        }
        else {
            scrollTo(0, targetY)
        }
    }

    // Scroll offset that puts the middle of the view at the middle of this view, plus a fixed shift
    private fun computeCenterOffset(view: View): Int {
        // Example: view.top 1000, height 600 and view.height 40 give 1000 - 300 + 20 + 80 = 800.
        return view.top - height / 2 + view.height / 2 + 80
    }

    fun scrollToLine(item: LyricItem?) {
        // Clearing first means a null item also discards any earlier pending line.
        pendingLine = null
        if(item == null) return
        val view : View? = item.holder?.binding?.root
        // Both heights must be non-zero, or the center offset would come from a row that has not
        // been laid out.
        val ready = view != null && height > 0 && view.height > 0

        if(ready) {
            scrollToView(view, false)
            scrollTo(0, computeCenterOffset(view))
        }
        else {
            pendingLine = view
            pendingAnimate = false
        }
    }

    fun animateToLine(item: LyricItem?) {
        pendingLine = null
        if(item == null) return
        val view : View? = item.holder?.binding?.root
        val ready = view != null && height > 0 && view.height > 0
        if(ready) {
            scrollToView(view, true)
        }
        else {
            pendingLine = view
            pendingAnimate = true
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        lyricsContainer = findViewById(R.id.recyclerViewLyrics)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero height is skipped, so a collapsed view never replays the pending line against
        // empty geometry.
        if(h > 0) {
            var changed = false
            if(lastHeight != h) {
                lastHeight = h
                // Half-height padding at top and bottom lets the first and last lines reach the
                // center; for example, h 800 gives 400 pixels on each side.
                lyricsContainer?.let { c ->
                    c.setPadding(0, h / 2, 0, h / 2)
                }
                changed = true
            }

            val pending = pendingLine
            if(pending != null) {
                scrollToView(pending, pendingAnimate)
                if(changed) {
                    // The new padding only takes effect on the next layout pass, so the pending
                    // line is aligned again after it through post.
                    lyricsContainer?.post { realignPending() }
                }
            }
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_MOVE || ev.action == MotionEvent.ACTION_SCROLL) {
            // A drag or scroll records user activity, drops the pending line and stops a running
            // animated scroll so neither can pull the view back.
            lastUserScrollTime = System.currentTimeMillis()
            pendingLine = null
            scrollAnimator?.cancel()
        }
        return super.onTouchEvent(ev)
    }

    fun setAdapter(adapter : ItemListAdapter?) {
        lyricsContainer?.removeAllViews()
        if(adapter != null) {
            for(i in 0 until adapter.itemCount) {
                // An item that is not a LyricItem makes this cast throw; a null item still gets a
                // row, but no holder is attached to it.
                val item = adapter.getItem(i) as LyricItem?
                val holder = adapter.createViewHolder(this, adapter.getItemViewType(i))
                adapter.bindViewHolder(holder, i)

                lyricsContainer?.addView(holder.itemView)
                // The attached holder is how scrollToLine and animateToLine later find this row's
                // view.
                item?.attachHolder(holder as LyricItem.LyricItemHolder)
            }
        }

        // New rows start from the top; any pending line is left unchanged.
        scrollAnimator?.cancel()
        scrollTo(0, 0)
    }

    companion object {

    }
}
