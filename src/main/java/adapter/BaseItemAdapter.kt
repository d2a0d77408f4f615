/*
 * Base adapter for lists diffed with DiffUtil. Subclasses build holders in onCreateItemViewHolder.
 * Each bind passes the current item and the shared click callback to the holder's bindItem, which
 * wires the tap itself.
 */
package adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * A [ListAdapter] whose holders bind one item each and report taps on it through [itemClick].
 */
abstract class BaseItemAdapter<T : Any>(
    diffCallback: DiffUtil.ItemCallback<T>,
    private val itemClick: (T) -> Unit = {}
) : ListAdapter<T, BaseItemAdapter.BaseItemViewHolder<T>>(diffCallback) {

    abstract fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<T>

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseItemViewHolder<T> =
        onCreateItemViewHolder(parent, viewType)

    // getItem reads the list last applied by submitList, so position indexes that list.
    override fun onBindViewHolder(holder: BaseItemViewHolder<T>, position: Int) =
        holder.bindItem(getItem(position), itemClick)

    /** Empties the list. */
    open fun clear() = submitList(emptyList())

    abstract class BaseItemViewHolder<T>(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bindItem(item: T, itemClick: (T) -> Unit)
    }
}
