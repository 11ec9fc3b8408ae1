/*
 * Adapts a mutable list to a RecyclerView, with subclasses supplying and filling each row's
 * binding. getItemCount and getItemViewType turn an empty list with a null view set into one row
 * of a private view type. onCreateViewHolder hands out the null view for that type and otherwise
 * inflates a subclass binding, and onBindViewHolder fills only data rows. Every change method ends
 * with a full notifyDataSetChanged.
 */
package com.evraria.lib_base.model

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/**
 * A list adapter over view bindings. While the list is empty it shows the null view, if one is set.
 */
abstract class BaseRvAdapter<T, VB : ViewBinding>(list: MutableList<T> = mutableListOf()) :
    RecyclerView.Adapter<BaseRvAdapter.BindingHolder>() {

    var dataList: MutableList<T> = list
    /**
     * Set when the adapter is attached to a RecyclerView; reading it before that throws.
     */
    lateinit var context: Context
    private var nullView: ViewBinding? = null

    var mItemClickListener: OnListClickListener<T> = object : OnListClickListener<T> {
        override fun itemClick(view: View, position: Int, data: T) {}
    }

    interface OnListClickListener<T> {
        fun itemClick(view: View, position: Int, data: T)
    }

    class BindingHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    abstract fun getViewBinding(viewType: Int, from: LayoutInflater, parent: ViewGroup): VB

    abstract fun bindView(binding: VB, entity: T, position: Int)

    fun setOnListClickListener(listener: OnListClickListener<T>) {
        mItemClickListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setNullView(binding: ViewBinding) {
        nullView = binding
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshData(list: List<T>) {
        // A copy, so later changes to the caller's list do not reach the adapter.
        dataList = list.toMutableList()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addItem(item: T) {
        dataList.add(item)
        notifyDataSetChanged()
    }

    /**
     * With an empty list and a null view there is one row of type -1; with three items there are
     * three rows of type 0, whether a null view is set or not.
     */
    private fun showsNullView() = dataList.isEmpty() && nullView != null

    override fun getItemCount() = if (showsNullView()) 1 else dataList.size

    override fun getItemViewType(position: Int) = if (showsNullView()) NULL_VIEW_TYPE else 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
        val empty = nullView
        if (viewType == NULL_VIEW_TYPE && empty != null) {
            (empty.root.parent as? ViewGroup)?.removeView(empty.root)
            return BindingHolder(empty)
        }
        return BindingHolder(getViewBinding(viewType, LayoutInflater.from(parent.context), parent))
    }

    override fun onBindViewHolder(holder: BindingHolder, position: Int) {
        // Returning here keeps the null view's binding, which need not be a VB, away from the cast
        // below.
        if (getItemViewType(position) == NULL_VIEW_TYPE) return
        @Suppress("UNCHECKED_CAST")
        bindView(holder.binding as VB, dataList[position], position)
    }

    companion object {
        private const val NULL_VIEW_TYPE = -1
    }
}
