/*
 * Builds an input row that first runs the base layout from super.init, then appends a thin
 * vertical divider and a confirm button. Clicking the button passes the inherited text value to
 * the InputListener registered last through setInputListener. With no listener registered, the
 * click does nothing.
 */
package cn.com.dratevik.bookcheckoutcounter.view.input

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.util.ScreenUtil

/**
 * 带一个按钮的输入区
 */
class OneButtonInputArea @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : BaseInputArea(context, attrs, defStyleAttr) {
    //内部按钮
    private var button: TextView? = null
    //按钮点击监听器
    private var onButtonClickListener: InputListener? = null

    override fun init() {
        super.init()
        val split = View(context)
        // A width of 1 px and the full parent height make a vertical divider line. Its margins are
        // 10 dp left and right and 2 dp top and bottom.
        val splitLp = LinearLayout.LayoutParams(1,LinearLayout.LayoutParams.MATCH_PARENT)
        splitLp.setMargins(ScreenUtil.dpChangepx(context,10),ScreenUtil.dpChangepx(context,2),
                ScreenUtil.dpChangepx(context,10),ScreenUtil.dpChangepx(context,2))
        split.layoutParams = splitLp
        split.setBackgroundColor(resources.getColor(R.color.lightBlue))
        addView(split)

        button = TextView(context).apply {
            setText(R.string.action_confirm)
        }
        button?.setOnClickListener(object :OnClickListener{
            override fun onClick(v: View?) {
                // Here text resolves to the enclosing input area's inherited text, not the
                // button's label.
                onButtonClickListener?.onButtonClick(text)
            }
        })
        addView(button)
    }

    fun setButtonText(text:String){
        // This has no effect while button is still null, before init has created it.
        button?.text = text
    }

    //暴露给外部的回掉接口
    fun setInputListener(listener: InputListener ){
        // This replaces any earlier listener, since only one is kept.
        onButtonClickListener = listener
    }

    interface InputListener{
        fun onButtonClick(input: String)
    }

}
