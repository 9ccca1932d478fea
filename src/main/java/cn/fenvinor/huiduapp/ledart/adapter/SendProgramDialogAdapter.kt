/*
 * Lists display cards in a dialog. Each row shows the name, type-dependent details and the size.
 * setDatas marks the first card as selected, and a tap on a row moves the selection there through
 * changeCheckStatus, then passes that card to the listener. There is no radio button, so isChecked
 * is not drawn in the row.
 */
package cn.fenvinor.huiduapp.ledart.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.fenvinor.huiduapp.R

import com.fenvinor.applibs.common.model.CardConfig
import com.fenvinor.applibs.common.util.ColorManager

class SendProgramDialogAdapter(var mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mOnItemClickListener: OnItemClickListener? = null
    private var mDatas: ArrayList<CardConfig> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(parent.context)
        return ItemViewHolder(mLayoutInflater.inflate(R.layout.list_item_send_program_dialog, parent, false))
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
            // For cardType 0, the row shows the model name and gray-level label; other types show
            // the card id and a blank label.
            itemView?.findViewById<TextView>(R.id.tv_color_deep)?.text = ColorManager.getGrayLevel(mContext, bean.grayMode.intValue)
        } else {
            itemView?.findViewById<TextView>(R.id.tv_color)?.setTextColor(Color.parseColor("#999999"))
            itemView?.findViewById<TextView>(R.id.tv_color)?.text = bean.cardId
            itemView?.findViewById<TextView>(R.id.tv_color_deep)?.text = ""
        }

        //尺寸
        val screenSize = "${bean.width}*${bean.height}"
        itemView?.findViewById<TextView>(R.id.tv_screen_size)?.text = screenSize
        // The whole row is the tap target, and position is the one captured at bind time.
        itemView?.setOnClickListener {
            changeCheckStatus(position)
        }
    }

    /**
     * Unchecks every card, then checks index 0, so the first card is the default choice. An empty
     * list is left as is.
     */
    fun setDatas(cardConfigs: List<CardConfig>) {
        mDatas.clear()
        mDatas.addAll(cardConfigs)
        if (mDatas.size > 0) {
            mDatas.forEach {
                it.isChecked = false
            }
            mDatas[0]!!.isChecked = true
        }
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    /**
     * For example, tapping row 2 of 4 leaves only index 2 checked. It then redraws all rows and
     * notifies the listener with that card.
     */
    private fun changeCheckStatus(position: Int) {
        for (i in 0..mDatas.size - 1) {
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
