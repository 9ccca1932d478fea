/*
 * Binds a list of strings to single TextView rows. Each tap reports only the row index, so the
 * listener has to map it back to the list it passed to setData.
 */
package cn.fenvinor.huiduapp.ledart.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.fenvinor.huiduapp.R

class SingleTextAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mOnSingleTextClickLisenter: OnSingleTextClickLisenter? = null
    private var mDatas: ArrayList<String> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(parent.context)
        return TextViewViewHolder(mLayoutInflater.inflate(R.layout.item_textview, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder?.itemView as TextView).text = mDatas[position]
        // The row's root view is cast to TextView, so item_textview must have a TextView as its
        // root.
        holder.itemView.setOnClickListener {
            mOnSingleTextClickLisenter?.singleTextClick(position)
        }
    }

    /**
     * Replaces the whole list with a copy of the given strings and redraws every row.
     */
    fun setData(list: List<String>) {
        mDatas.clear()
        mDatas.addAll(list)
        notifyDataSetChanged()
    }


    fun setOnSingleItemListener(listener: OnSingleTextClickLisenter) {
        mOnSingleTextClickLisenter = listener
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    /**
     * Receives the tapped row's index within the latest setData list.
     */
    interface OnSingleTextClickLisenter {
        fun singleTextClick(position: Int)
    }

    class TextViewViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
