/*
 * Shows a list of strings in a RecyclerView, one TextView row per string, and reports row taps by
 * position to one optional listener. setItems replaces the whole list and redraws every row.
 * onBindViewHolder fills in the text and installs a new click handler each time a row is bound.
 */
package cn.fenvinor.huiduapp.ledart.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.fenvinor.huiduapp.R

class StringListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps its own list: setItems copies the elements in, so later changes to the
     * caller's list do not show until setItems is called again.
     */
    private val items = ArrayList<String>()
    private var listener: OnItemClickListener? = null


    fun setItems(items: List<String>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_textview, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast assumes the root view of item_textview is itself a TextView; any other root
        // throws ClassCastException here.
        val tv: TextView = holder.itemView as TextView
        tv.text = items[position]
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Taps that happen before setListener is called are ignored.
                if (listener != null) {
                    listener!!.singleTextClick(position)
                }
            }
        })
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setListener(listener: OnItemClickListener) {
        this.listener = listener
    }


    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    interface OnItemClickListener {
        fun singleTextClick(position: Int)
    }
}
