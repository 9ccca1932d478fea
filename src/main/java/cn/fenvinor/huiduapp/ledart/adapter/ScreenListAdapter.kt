/*
 * Shows a flat list in a RecyclerView in which each ScreenConfig row is followed by its
 * ProgramConfig rows, and any other Checkable becomes a tools row. It also keeps the isChecked
 * flags on those items. getItemViewType picks the row type from the item's class, and
 * onBindViewHolder fills each row and wires clicks that change check flags. Creating, moving and
 * deleting go through ProgramManager's screen operator or ProgramManager.deleteScreen, then mData
 * is edited to match and notifyDataSetChanged rebinds all rows. Screen blocks are found by
 * scanning mData, and currentScreenId carries the checked screen's guid between binds and clicks.
 */
package cn.fenvinor.huiduapp.ledart.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.fenvinor.huiduapp.R
import cn.fenvinor.huiduapp.ledart.util.ProgramMainListHelper
import cn.fenvinor.huiduapp.ledart.util.ToastUtils
import cn.fenvinor.huiduapp.ledart.util.program.ProgramConfig
import cn.fenvinor.huiduapp.ledart.util.program.ProgramManager
import cn.fenvinor.huiduapp.ledart.util.program.ScreenConfig
import com.fenvinor.applibs.common.util.ColorManager
import com.fenvinor.applibs.entity.model.Checkable
import kotlinx.android.synthetic.main.item_program.view.*
import kotlinx.android.synthetic.main.item_program_tools.view.*
import kotlinx.android.synthetic.main.item_screen.view.*

class ScreenListAdapter(private val mData: MutableList<Checkable>, private val mContext: Context)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    // Receives selection, navigation and deletion events. Most calls use ?., but checkedStatus and
    // deleteScreen call onSelectScreenChange with !!, so it must be set before those paths run.
    private var mScreenItemClickListener: ScreenItemClickListener? = null
    private val PROGRAM = 11
    private val SCREEN = 12
    private val TOOLS = 13
    // Recomputed by checkUpAndDownStatus on every tools-row bind and read right after to set the
    // arrow alphas.
    private var isDown = false
    private var isUp = false
    // Guid of the screen last known to be checked. It is written when a checked screen row binds,
    // in checkedStatus and in deleteScreen, and checkedStatus reads it to find the previously
    // selected screen.
    var currentScreenId = ""
    // Any viewType other than SCREEN or PROGRAM gets the tools layout, matching the else branch of
    // getItemViewType.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mLayoutInflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder
        if (viewType == SCREEN) {
            holder = ScreenListViewHolder(mLayoutInflater.inflate(R.layout.item_screen, parent, false))
        } else if (viewType == PROGRAM) {
            holder = ProgramListViewHolder(mLayoutInflater.inflate(R.layout.item_program, parent, false))
        } else {
            holder = ToolsViewHolder(mLayoutInflater.inflate(R.layout.item_program_tools, parent, false))
        }
        return holder
    }

    // Click listeners capture the bind-time position, so every path that changes mData calls
    // notifyDataSetChanged to rebind them with current indices.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ScreenListViewHolder) {
            val bean = mData[position] as ScreenConfig
            holder.itemView.apply {
                tv_screen_name.text = bean.name
                // For cardType 0 the settings icon shows only on the checked screen, and the
                // colour and gray level labels come from ColorManager. Other card types show the
                // full-colour string in blue with cardModel as the second label.
                if (bean.cardType == 0) {
                    img_screen_setting.visibility = if (bean.isChecked) View.VISIBLE else View.GONE
                    tv_color.text = ColorManager.getColorLevel(mContext, bean.colorLevel)
                    tv_color.setTextColor(Color.parseColor("#FF9B00"))
                    tv_color_deep.text = ColorManager.getGrayLevel(mContext, bean.grayLevel)
                } else {
                    img_screen_setting.visibility = View.GONE
                    tv_color.text = mContext.resources.getString(R.string.device_FullColor)
                    tv_color.setTextColor(Color.BLUE)
                    tv_color_deep.text = bean.cardModel
                }
                // For width 128 and height 64 this shows "128*64".
                var screenSize = "${bean.width}*${bean.height}"
                tv_screen_size.text = screenSize

                // Remember the guid of the checked screen
                rb_check_screen.isChecked = bean.isChecked
                if (bean.isChecked) {
                    currentScreenId = bean.guid
                }

                // Because checkedStatus runs first and marks the screen checked,
                // onScreenCheckClick always receives true for checked.
                rb_check_screen.setOnClickListener {
                    if (!bean.isChecked) {
                        val screenConfig = mData[position] as ScreenConfig
                        ProgramMainListHelper.setSelectScreenId(mContext, screenConfig.guid)
                    }
                    // The position passed is the screen row itself, so checkedStatus also checks
                    // every program row of that screen.
                    checkedStatus(true, position)
                    mScreenItemClickListener?.run {
                        onScreenCheckClick(position, bean.isChecked)
                        onChangeDeleteScreenStatus()
                    }
                }

                // The settings icon forwards to jumpScreenSet only for cards whose cardType is not
                // 1.
                img_screen_setting.setOnClickListener {
                    if (mData[position] is ScreenConfig) {
                        val screenConfig = mData[position] as ScreenConfig
                        mScreenItemClickListener?.run {
                            if (screenConfig.cardType != 1)
                                jumpScreenSet(mData[position] as ScreenConfig)
                        }
                    }
                }
                // A whole-row tap only reports the position and leaves check flags unchanged.
                setOnClickListener {
                    mScreenItemClickListener?.onScreenItemClick(position)
                }
            }

        } else if (holder is ProgramListViewHolder) {
            val bean = mData[position] as ProgramConfig
            holder.itemView.apply {
                if (mData[position - 1] !is ProgramConfig) {
                    v_program_down_space.visibility = View.VISIBLE
                } else {
                    v_program_down_space.visibility = View.GONE
                }
                // The space below a program shows when the next row exists and is not a program,
                // such as the row closing the block.
                if ((position + 1 < mData.size) && mData[position + 1] !is ProgramConfig) {
                    v_program_down_space.visibility = View.VISIBLE
                } else {
                    v_program_down_space.visibility = View.GONE
                }
                // The divider appears only between two consecutive program rows.
                if ((position + 1 < mData.size) && mData[position + 1] is ProgramConfig) {
                    v_bottom_line.visibility = View.VISIBLE
                } else {
                    v_bottom_line.visibility = View.GONE
                }
                tv_program_name.text = bean.name
                tv_program_time.text = ""
                rb_check.isChecked = bean.isChecked
                // The program's flag is flipped before checkedStatus runs. Since position is not
                // the screen row, checkedStatus only selects the owning screen, clearing the
                // previous screen's programs if the screen changed.
                rb_check.setOnClickListener {
                    bean.isChecked = !bean.isChecked
                    checkedStatus(bean.isChecked, position)
                    mScreenItemClickListener?.onChangeDeleteScreenStatus()
                }
                // The flag is set without a rebind, so the radio button updates only on the next
                // notify.
                setOnClickListener {
                    mData[position].isChecked = true
                    mScreenItemClickListener?.onProgramItemClick(position)
                }
            }
        } else if (holder is ToolsViewHolder) {
            holder.itemView.apply {
                // Alpha 0.7 means enabled and 0.3 disabled, and the click handlers test alpha !=
                // 0.3f, so the alpha doubles as the enabled flag. Delete is enabled whenever any
                // program is checked.
                checkUpAndDownStatus()
                img_item_down.alpha = if (isDown) 0.7f else 0.3f
                img_item_up.alpha = if (isUp) 0.7f else 0.3f
                img_item_delete.alpha = if (getFirstSelectProgramPosition() == -1) 0.3f else 0.7f
                img_item_delete.setOnClickListener {
                    if (img_item_delete.alpha != 0.3f)
                        mScreenItemClickListener?.onDeleteProgramClick()
                }
                img_item_up.setOnClickListener {
                    if (img_item_up.alpha != 0.3f) {
                        moveProgram(-1)
                    }
                }
                img_item_down.setOnClickListener {
                    if (img_item_down.alpha != 0.3f) {
                        moveProgram(1)
                    }
                }
                tv_new_program.setOnClickListener {
                    // The program is created for the first checked screen. It is inserted at that
                    // screen's tools row position, which pushes the tools row down.
                    val screenBean = mData[getSelectScreenPosition()] as ScreenConfig
                    createProgram(getScreenEndPosition(getSelectScreenPosition()), screenBean)
                }
            }
        }
    }

    // Every item that is neither ScreenConfig nor ProgramConfig is rendered as a tools row.
    override fun getItemViewType(position: Int): Int {
        return when {
            mData[position] is ScreenConfig -> {
                SCREEN
            }
            mData[position] is ProgramConfig -> {
                PROGRAM
            }
            else -> {
                TOOLS
            }
        }
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    fun setScreenItemClickListener(cardListViewClickListener: ScreenItemClickListener) {
        mScreenItemClickListener = cardListViewClickListener
    }

    // Selecting a different screen unchecks the previous screen and every other program row in the
    // list. Checking from the screen row itself (position == startPosition) then checks every
    // program row of that screen.
    private fun checkedStatus(isChecked: Boolean, position: Int) {
        // startPosition is the screen row that owns position, found by scanning backward.
        val startPosition = getScreenStartPosition(position)
        val screenBean = mData[startPosition] as ScreenConfig
        val beforeScreenBean = getScreenById(currentScreenId)

        // This applies only when moving to a different screen. It clears the old screen, its
        // programList and every program row in mData except the clicked one, using an identity
        // comparison so a freshly toggled program stays checked.
        if (beforeScreenBean != null && screenBean.guid != currentScreenId) {
            beforeScreenBean.isChecked = false
            beforeScreenBean.programList.forEach { it.isChecked = false }
            mData.forEach {
                if (it is ProgramConfig && it !== mData[position]) {
                    it.isChecked = false
                }
            }
        }
        currentScreenId = screenBean.guid

        // A check from the screen row checks both the screen's programList and every program row
        // from startPosition + 1 through the block end.
        if (startPosition == position && isChecked) {
            screenBean.programList.forEach { it.isChecked = true }
            for (i in startPosition + 1..getScreenEndPosition(startPosition)) {
                if (mData[i] is ProgramConfig) mData[i].isChecked = true
            }
        }
        // onSelectScreenChange fires only when the screen was not already checked, so re-checking
        // the current screen does not notify.
        if (!mData[startPosition].isChecked) {
            mData[startPosition].isChecked = true
            mScreenItemClickListener!!.onSelectScreenChange(startPosition)
        }
        notifyDataSetChanged()
    }

    // Linear search by guid that returns the first match, or null when nothing matches, for
    // example while currentScreenId is still "".
    private fun getScreenById(screenId: String): ScreenConfig? {
        mData.forEach {
            if (it is ScreenConfig && it.guid == screenId) {
                return it
            }
        }
        return null
    }

    // Both flags stay false unless exactly one program is checked. Example: screen at 3, programs
    // at 4 and 5, next row at 6. Checking 4 gives isUp false because row 3 is a screen, and isDown
    // true. Checking 5 gives isUp true and isDown false.
    private fun checkUpAndDownStatus() {
        isUp = false
        isDown = false
        if (isSingleSelect() && getFirstSelectProgramPosition() != -1) {
            isUp = mData[getFirstSelectProgramPosition() - 1] is ProgramConfig
            isDown = getFirstSelectProgramPosition() <= mData.size - 2
                    && mData[getFirstSelectProgramPosition() + 1] is ProgramConfig
        }
    }

    // num is +1 for down and -1 for up. The screen operator of the first checked screen persists
    // the move, then the two rows are swapped in mData.
    fun moveProgram(num: Int) {
        val selectPosition = getFirstSelectProgramPosition()
        if (selectPosition == -1) {
            return
        }
        // before is the neighbouring row and after is the selected program itself.
        val before = mData[selectPosition + num]
        val after = mData[selectPosition] as ProgramConfig
        when (num) {
            1 -> {
                ProgramManager.getScreenOperator(mContext, mData[getSelectScreenPosition()] as ScreenConfig)!!.run {
                    moveDownProgram(after.uuid)
                    saveChanges()
                }
            }
            else -> {
                ProgramManager.getScreenOperator(mContext, mData[getSelectScreenPosition()] as ScreenConfig)!!.run {
                    moveUpProgram(after.uuid)
                    saveChanges()
                }
            }
        }
        // This swaps rows. With selection at 4 and num 1, the selected program ends at 5 and the
        // neighbour at 4. The program keeps isChecked, so it stays selected at its new index.
        mData.run {
            removeAt(selectPosition + num)
            add(selectPosition + num, after)
            removeAt(selectPosition)
            add(selectPosition, before)
        }
        mScreenItemClickListener?.updateClickTime()
        notifyDataSetChanged()
    }

    /**
     * 不分单选多选
     */
    fun getFirstSelectProgramPosition(): Int {
        // Scans in list order and returns the index of the first checked program row in any block,
        // or -1.
        mData.forEachIndexed { index, checkable ->
            if (checkable.isChecked && checkable is ProgramConfig) {
                return index
            }
        }
        return -1
    }

    /**
     * 不分单选多选
     */
    fun getSelectScreenPosition(): Int {
        // Returns the index of the first checked screen row, or -1.
        mData.forEachIndexed { index, checkable ->
            if (checkable.isChecked && checkable is ScreenConfig) {
                return index
            }
        }
        return -1
    }

    private fun isSingleSelect(): Boolean {
        // True only when exactly one program row in the whole list is checked.
        return mData.filter { it.isChecked && it is ProgramConfig }.count() == 1
    }

    private fun createProgram(endPosition: Int, screenConfig: ScreenConfig) {
        // The difference counts rows after the screen row through endPosition. For example, a
        // screen at 0 with endPosition 100 gives 100, which shows the limit toast and creates
        // nothing.
        if (endPosition - getScreenStartPosition(endPosition) >= 100) {
            ToastUtils.showShort(R.string.max_program_99)
        } else {
            ProgramManager.getScreenOperator(mContext, screenConfig)!!.run {
                // The operator creates and saves the program first. A ProgramConfig copying its
                // name and uuid, already checked, is then inserted at endPosition, pushing the row
                // there down by one.
                val createProgram = createProgram()
                saveChanges()
                val newProgram = ProgramConfig().apply {
                    name = createProgram.name
                    uuid = createProgram.uuid
                    isChecked = true
                }
                mData.add(endPosition, newProgram)
                mScreenItemClickListener?.jumpNewProgram(endPosition)
            }
            notifyDataSetChanged()
            // The scroll callback runs only when a screen is still checked.
            val newScreenPosition = getSelectScreenPosition()
            if (mScreenItemClickListener != null && newScreenPosition != -1) {
                mScreenItemClickListener?.newProgramScrollTo()
            }
        }
    }

    fun deleteScreen() {
        var index = 0
        var flag = false
        // The loop does not break, so the last checked screen in the list is the one deleted.
        mData.forEachIndexed { listIndex, checkable ->
            if (checkable.isChecked && checkable is ScreenConfig) {
                index = listIndex
                flag = true
            }
        }
        if (flag) {
            val bean = mData[index] as ScreenConfig
            // Persistent deletion happens before any list edits.
            ProgramManager.deleteScreen(mContext, bean.guid, bean.cardType)
            var isLast = true
            // The next screen after the deleted one becomes checked. If there is none, the first
            // screen before it is checked instead, and currentScreenId follows the choice.
            for (i in index + 1 until mData.size) {
                if (mData[i] is ScreenConfig) {
                    val screen = mData[i] as ScreenConfig
                    currentScreenId = screen.guid
                    mData[i].isChecked = true
                    isLast = false
                    break
                }
            }
            if (isLast) {
                for (i in 0 until index) {
                    if (mData[i] is ScreenConfig) {
                        val screen = mData[i] as ScreenConfig
                        currentScreenId = screen.guid
                        mData[i].isChecked = true
                        break
                    }
                }
            }

            // length + 1 rows are removed at index, which is the screen and its whole block.
            // Example: screen at 5 and block end 9 removes five rows.
            var length = getScreenEndPosition(index) - index
            for (i in 0..length) {
                mData.removeAt(index)
            }
            mScreenItemClickListener?.updateClickTime()
            // The position is looked up again because the removal shifted the newly checked
            // screen's index.
            if (getSelectScreenPosition() != -1) {
                mScreenItemClickListener!!.onSelectScreenChange(getSelectScreenPosition())
            }
            notifyDataSetChanged()
        }
    }

    fun deleteProgram() {
        val sListIterator = mData.iterator()
        var flag = false
        // Every checked program row's uuid goes to the operator of the first checked screen,
        // followed by a single saveChanges.
        val screenOperator = ProgramManager.getScreenOperator(mContext, mData[getSelectScreenPosition()] as ScreenConfig)
        mData.forEachIndexed { index, _ ->
            if (mData[index] is ProgramConfig
                    && mData[index].isChecked) {
                val programBean = mData[index] as ProgramConfig
                screenOperator?.deleteProgram(programBean.uuid)
            }
        }
        screenOperator!!.saveChanges()
        val bean = mData[getSelectScreenPosition()] as ScreenConfig
        // Iterating backward keeps the indices still to be visited valid while removeAt shifts
        // later elements.
        for (i in bean.programList.size - 1 downTo 0) {
            if (bean.programList[i].isChecked) {
                bean.programList.removeAt(i)
            }
        }

        // The iterator's remove drops checked program rows while walking mData without disturbing
        // the iteration.
        while (sListIterator.hasNext()) {
            val e = sListIterator.next()
            if (e is ProgramConfig && e.isChecked) {
                sListIterator.remove()
                flag = true
            }
        }
        // The rebind happens only when at least one row was removed.
        if (flag) {
            notifyDataSetChanged()
        }
    }

    /**
     * @return 屏幕卡的起始位置
     */
    fun getScreenStartPosition(position: Int): Int {
        // Returns the nearest ScreenConfig index at or before position, or 0 if there is none.
        for (i in position downTo 0) {
            if (mData[i] is ScreenConfig) {
                return i
            }
        }
        return 0
    }

    /**
     * @return 屏幕卡的终止位置
     */
    fun getScreenEndPosition(position: Int): Int {
        // Returns the index just before the first ScreenConfig after position, or the last index
        // when no later screen exists. With screens at 0 and 5, position 0 gives 4.
        mData.forEachIndexed { index, checkable ->
            if (index > position) {
                if (checkable is ScreenConfig) {
                    return if (index - 1 >= 0) {
                        index - 1
                    } else {
                        0
                    }
                }
            }
        }
        return mData.size - 1
    }


    // The holders carry no fields, and rows reach their views through the synthetic accessors on
    // itemView.
    class ProgramListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ScreenListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    class ToolsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Implemented by the host screen to react to navigation, selection changes and list edits
    // reported by the adapter.
    interface ScreenItemClickListener {
        fun jumpScreenSet(screenConfig: ScreenConfig)
        fun jumpNewProgram(position: Int)
        fun onScreenItemClick(position: Int)
        fun onScreenCheckClick(position: Int, checked: Boolean)
        fun onProgramItemClick(position: Int)
        fun onDeleteProgramClick()
        fun updateClickTime()
        fun onChangeDeleteScreenStatus()
        fun newProgramScrollTo()
        fun onSelectScreenChange(position: Int)
    }
}
