/*
 * A horizontal quantity stepper built in code: a minus button, a divider, a number label, another
 * divider and a plus button inside a bordered LinearLayout. Each button's click handler changes
 * count, refreshes the label and then reports the new value to the listener, if one is set, with
 * AddChange or MinusChange. count starts at 1, and minus clicks never take it below 1. setCount,
 * however, writes any value and does not call the listener.
 */
package cn.com.dratevik.bookcheckoutcounter.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.util.ScreenUtil

class CountChangeButton @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var btnMinus: TextView? = null
    private var tvNum: TextView? = null
    private var btnAdd: TextView? = null
    private var lineLeft: View? = null
    private var lineRight: View? = null
    /**
     * init sets this to 1 before initView runs, so the label's first text is 1.
     */
    private var count = 0
    private var onCountChangeListener: OnCountChangeListener? = null

    companion object {
        /**
         * Passed as changeType: +1 after a plus click, -1 after a minus click.
         */
        const val AddChange = 0x0001
        const val MinusChange = -0x0001
    }

    fun setOnCountChangeListener(listener: OnCountChangeListener) {
        this.onCountChangeListener = listener
    }

    init {
        count = 1
        initView()
    }

    private fun initView() {
        // Pixel size for 30dp, used as the side of each square button and as the label's minimum
        // width.
        val dp30 = ScreenUtil.dpChangepx(getContext(), 30)
        setBackgroundResource(R.drawable.bg_white_border_4radius)
        gravity = Gravity.CENTER
        orientation = LinearLayout.HORIZONTAL
        btnMinus = TextView(getContext())
        tvNum = TextView(getContext())
        btnAdd = TextView(getContext())
        lineLeft = View(getContext())
        lineRight = View(getContext())
        val btnParam = LinearLayout.LayoutParams(dp30, dp30)
        val tvParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp30)
        val lineParam = LinearLayout.LayoutParams(ScreenUtil.dpChangepx(getContext(), 1), LinearLayout.LayoutParams.MATCH_PARENT)
        btnMinus?.layoutParams = btnParam
        btnMinus?.setOnClickListener {
            // Minus is ignored at 1. From 2, one click gives 1; a second click changes nothing and
            // does not call the listener.
            if (count > 1) {
                count--
                tvNum?.text = count.toString()
                if (onCountChangeListener != null) {
                    onCountChangeListener?.onCountChange(count, MinusChange)
                }
            }
        }
        btnMinus?.gravity = Gravity.CENTER
        btnMinus?.text = "-"
        btnAdd?.layoutParams = btnParam
        btnAdd?.setOnClickListener {
            count++
            tvNum?.text = count.toString()
            if (onCountChangeListener != null) {
                onCountChangeListener?.onCountChange(count, AddChange)
            }
        }
        btnAdd?.gravity = Gravity.CENTER
        btnAdd?.text = "+"
        tvNum?.text = count.toString()
        tvNum?.layoutParams = tvParam
        tvNum?.minWidth = dp30
        tvNum?.gravity = Gravity.CENTER
        lineLeft?.layoutParams = lineParam
        lineLeft?.setBackgroundColor(getContext().resources.getColor(R.color.borderGray))
        lineRight?.layoutParams = lineParam
        lineRight?.setBackgroundColor(getContext().resources.getColor(R.color.borderGray))
        // The order of these calls sets the left-to-right order on screen.
        addView(btnMinus)
        addView(lineLeft)
        addView(tvNum)
        addView(lineRight)
        addView(btnAdd)
    }

    /**
     * This neither clamps to 1 nor notifies the listener; the next minus click checks against
     * whatever value was written here.
     */
    fun setCount(count: Int) {
        this.count = count
        tvNum?.text = count.toString()
    }

    public interface OnCountChangeListener {
        fun onCountChange(count: Int, changeType: Int)
    }
}
