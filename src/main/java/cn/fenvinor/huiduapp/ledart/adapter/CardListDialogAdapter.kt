/*
 * Shows display cards as a single-choice list in a RecyclerView, and keeps the selection in each
 * card's isChecked flag. setDatas fills the list and seeds the selection from a card id. A tap on
 * a row or its radio button moves the selection through changeCheckStatus, which redraws all rows
 * and reports the card. getSelectCard reads the selection back.
 */
package cn.fenvinor.huiduapp.ledart.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import cn.fenvinor.huiduapp.R

import com.fenvinor.applibs.common.model.CardConfig
import com.fenvinor.applibs.common.util.ColorManager

class CardListDialogAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null
    /**
     * Holds the cards shown, and is copied in by setDatas. The cards themselves are shared with
     * the caller, so their isChecked flags change in place.
     */
    private var mDatas: ArrayList<CardConfig> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(parent.context)
        return ItemViewHolder(mLayoutInflater.inflate(R.layout.item_read_screen, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val bean = mDatas[position]
        val itemView = holder?.itemView
        //显示屏名
        itemView?.findViewById<TextView>(R.id.tv_screen_name)?.text = bean.cardName
        //灰度
        if (bean.cardType == 0) {
            itemView?.findViewById<TextView>(R.id.tv_color)?.setTextColor(Color.parseColor("#999999"))
            itemView?.findViewById<TextView>(R.id.tv_color)?.text = bean.modelName
            // For cardType 0, the second line shows the model name plus a gray-level label. Any
            // other type shows the card id and clears the label, so a recycled row keeps no stale
            // text.
            itemView?.findViewById<TextView>(R.id.tv_color_deep)?.text = ColorManager.getGrayLevel(mContext, bean.grayMode.intValue)
        } else {
            itemView?.findViewById<TextView>(R.id.tv_color)?.setTextColor(Color.parseColor("#999999"))
            itemView?.findViewById<TextView>(R.id.tv_color)?.text = bean.cardId
            itemView?.findViewById<TextView>(R.id.tv_color_deep)?.text = ""
        }

        //尺寸
        val screenSize = "${bean.width}*${bean.height}"
        itemView?.findViewById<TextView>(R.id.tv_screen_size)?.text = screenSize
        //是否选中
        itemView?.findViewById<RadioButton>(R.id.rb_check)?.isChecked = bean.isChecked
        itemView?.findViewById<RadioButton>(R.id.rb_check)?.setOnClickListener {
            changeCheckStatus(position)
        }
        itemView?.setOnClickListener {
            changeCheckStatus(position)
        }
    }

    /**
     * Checks the card whose cardId equals selectedCardId, or the first card if none match, and
     * returns that index. For example, ids A, B, C with "B" check B and return 1, while null or
     * "X" checks A and returns 0. An empty list returns 0 with nothing checked. If several cards
     * match, each of them stays checked.
     */
    fun setDatas(cardConfigs: List<CardConfig>, selectedCardId: String?): Int {
        mDatas.clear()
        mDatas.addAll(cardConfigs)
        var result = 0
        if (mDatas.size > 0){
            var indexOf = -1
            for (i in mDatas){
                if (i.cardId == selectedCardId){
                    indexOf = mDatas.indexOf(i)
                    i.isChecked = true
                } else {
                    i.isChecked = false
                }
            }
            if (indexOf == -1) indexOf = 0
            mDatas[indexOf]!!.isChecked = true
            result = indexOf
        }
        return result
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * Returns the first checked card, or null if the list is empty.
     */
    fun getSelectCard() : CardConfig? {
        return mDatas.find {
            it.isChecked
        }
    }

    /**
     * Leaves exactly one card checked. It redraws every row so the old radio button clears, then
     * hands the tapped card to the listener.
     */
    private fun changeCheckStatus(position: Int) {
        for (i in 0 until mDatas.size) {
            mDatas[i].isChecked = (i == position)
        }
        notifyDataSetChanged()
        mOnItemClickListener?.onItemClick(mDatas[position])
    }

    override fun getItemCount(): Int {
        return mDatas.size
    }

    interface OnItemClickListener {
        fun onItemClick(config: CardConfig)
    }

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
