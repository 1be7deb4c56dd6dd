package app.base.login.ui.country.adapter.decoration

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feature.login.page.country.adapter.sticky.StickyHeaderAdapter

/**
 * 组装吸顶 Header 的 ItemDecoration
 */
class HeaderDecorationBuilder {
    private var recyclerView: RecyclerView? = null
    private var adapter: RecyclerView.Adapter<*>? = null
    private var headerAdapter: StickyHeaderAdapter<*>? = null

    fun setRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = recyclerView
    }

    fun setAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    fun setHeaderAdapter(headerAdapter: StickyHeaderAdapter<*>) {
        this.headerAdapter = headerAdapter
    }

    @Suppress("UNCHECKED_CAST")
    fun build(): RecyclerView.ItemDecoration {
        return StickyHeaderDecoration(headerAdapter as StickyHeaderAdapter<RecyclerView.ViewHolder>)
    }

    /**
     * 每组第一项上方留出 Header 的位置并绘制；列表顶部绘制当前组的 Header
     */
    class StickyHeaderDecoration(
        private val headerAdapter: StickyHeaderAdapter<RecyclerView.ViewHolder>
    ) : RecyclerView.ItemDecoration() {

        private val headerCache = HashMap<Long, RecyclerView.ViewHolder>()

        private fun hasHeader(position: Int): Boolean {
            val id = headerAdapter.getHeaderId(position)
            if (id == -1L) return false
            return position == 0 || headerAdapter.getHeaderId(position - 1) != id
        }

        private fun getHeader(parent: RecyclerView, position: Int): View {
            val id = headerAdapter.getHeaderId(position)
            val holder = headerCache[id] ?: headerAdapter.onCreateHeaderViewHolder(parent, position).also {
                headerAdapter.onBindHeaderViewHolder(it, position)
                val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
                val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
                val header = it.itemView
                if (header.layoutParams == null) {
                    header.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                }
                header.measure(
                    ViewGroup.getChildMeasureSpec(widthSpec, parent.paddingLeft + parent.paddingRight, header.layoutParams.width),
                    ViewGroup.getChildMeasureSpec(heightSpec, parent.paddingTop + parent.paddingBottom, header.layoutParams.height)
                )
                header.layout(0, 0, header.measuredWidth, header.measuredHeight)
                headerCache[id] = it
            }
            return holder.itemView
        }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            if (position != RecyclerView.NO_POSITION && hasHeader(position)) {
                outRect.top = getHeader(parent, position).height
            }
        }

        private fun drawHeaders(canvas: Canvas, parent: RecyclerView) {
            var stickyDrawn = false
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION || headerAdapter.getHeaderId(position) == -1L) continue
                if (!stickyDrawn || hasHeader(position)) {
                    val header = getHeader(parent, position)
                    var top = child.top - header.height
                    if (!stickyDrawn) {
                        top = maxOf(0, top)
                        stickyDrawn = true
                    }
                    canvas.save()
                    canvas.translate(parent.paddingLeft.toFloat(), top.toFloat())
                    header.draw(canvas)
                    canvas.restore()
                }
            }
        }

        override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            drawHeaders(c, parent)
        }
    }
}
