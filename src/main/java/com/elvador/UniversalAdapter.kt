/*
 * A data-binding adapter where each position chooses a MultiLayout: a layout resource, a binding
 * variable id, and optional data. getItemViewType asks getMultiLayout once per position, caches
 * the result, and returns the layout id. createBindingHolder inflates that id. bindViewHolder sets
 * either the item or the MultiLayout's data as the variable, then calls onBindItem. Subclasses
 * override getMultiLayout for several layouts, and override onPreBind and onBindItem for extra
 * binding work.
 */
package com.elvador

import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.ViewGroup

/**
 * 基于DataBinding的通用适配器，支持多布局
 *
 */
open class UniversalAdapter<B>(private val layoutId:Int,private val variableId:Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Cache of MultiLayout by position, filled in getItemViewType and read by bindViewHolder; it
     * is emptied whenever items is replaced.
     */
    private val multiLayouts = SparseArray<MultiLayout>()
    var items: List<B>? = null
        set(value) {
            field = value
            multiLayouts.clear()
            notifyDataSetChanged()
        }

    /**
     * onPreBind runs only once per holder, on its first bind, using that bind's layout position.
     */
    class ViewHolder(private val adapter: UniversalAdapter<*>, val binding:ViewDataBinding) : RecyclerView.ViewHolder(binding.root){
        private var firstBind:Boolean = true
        private var multiLayout:MultiLayout? = null
        fun setMultiLayout(multiLayout: MultiLayout){
            this.multiLayout = multiLayout
            if(firstBind){
                firstBind = false
                adapter.onPreBind(layoutPosition,binding)
            }
        }
    }
    override fun getItemCount(): Int {
        // A null list shows no rows.
        return items?.size?:0
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindViewHolder(holder as ViewHolder?, position)
    }

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createBindingHolder(group, viewType)
    }
    /**
     * create binding
     *
     */
    open fun createBindingHolder(parent: ViewGroup?, viewType:Int): ViewHolder {
        //at this moment viewType is layoutId
        val binding = DataBindingUtil.inflate<ViewDataBinding>(LayoutInflater.from(parent!!.context),viewType,parent,false)
        return ViewHolder(this,binding)
    }
    /**
     * Reads the MultiLayout cached by getItemViewType for this position. A variableId of -1 skips
     * setVariable. The default layout always gets the item, and any other layout gets its data, or
     * the item when data is null.
     */
    open fun bindViewHolder(vh:ViewHolder?, position: Int){
        val multiLayout = multiLayouts.get(position)
        vh?.setMultiLayout(multiLayout)
        if(multiLayout.variableId != -1){
            if(multiLayout.layoutRes == layoutId){
                vh!!.binding.setVariable(multiLayout.variableId,items!![position])
            }else{
                if(multiLayout.data != null){
                    vh!!.binding.setVariable(multiLayout.variableId,multiLayout.data)
                }else{
                    vh!!.binding.setVariable(multiLayout.variableId,items!![position])
                }
            }
        }
        // Always called with the item and the MultiLayout's data, even when no variable was set.
        onBindItem(position,vh!!.binding,items!![position],multiLayout.data)
    }
    /**
     * get Multi Layout
     * */
    open fun getMultiLayout(position: Int): MultiLayout {
        // By default, every position uses the constructor's layout and variable, with no data.
        return MultiLayout(layoutId,variableId)
    }

    /**
     * Called after the item's variable has been bound.
     */
    open fun onBindItem(position: Int, binding:ViewDataBinding, item:B, data:Any?) {
    }
    /**
     * Called once, on the first bind of a view holder.
     */
    open fun onPreBind(position: Int, binding:ViewDataBinding){
    }


    /**
     * The layout resource id doubles as the view type, which is why createBindingHolder can
     * inflate viewType directly.
     */
    override fun getItemViewType(position: Int): Int {
        var multiLayout = multiLayouts.get(position)
        if(multiLayout == null){
            multiLayout = getMultiLayout(position)
            multiLayouts.put(position,multiLayout)
        }
        return multiLayout.layoutRes
    }
}
