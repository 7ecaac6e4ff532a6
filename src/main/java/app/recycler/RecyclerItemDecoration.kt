/*
 * A RecyclerView decoration whose override d runs the supplied task on each call; both branches on
 * kind call it, so kind changes nothing.
 */
package app.recycler

import android.graphics.Canvas

import androidx.recyclerview.widget.RecyclerView

import id.DecorationTask

class RecyclerItemDecoration(
    val callback: DecorationTask,
    val kind: Int,
) : RecyclerView.ItemDecoration() {
    override fun d(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        when (kind) {
            0 -> callback.run()
            else -> callback.run()
        }
    }
}
