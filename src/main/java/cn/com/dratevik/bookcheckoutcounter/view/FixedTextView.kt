/*
 * A bar built in code on a rounded background. It holds a text label that takes the remaining
 * width and a 28dp close icon at its right end. Tapping the icon calls onClose on the listener if
 * one is set; the view does not hide or remove itself. The text property reads and writes the
 * label directly.
 */
package cn.com.dratevik.bookcheckoutcounter.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.util.ScreenUtil

class FixedTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var tvFixedText: TextView? = null
    private var ivClose: ImageView? = null
    private var onCloseListener: OnCloseListener? = null

    companion object {
        const val AddChange = 0x0001
        const val MinusChange = -0x0001
    }

    fun setOnCloseListener(listener: OnCloseListener) {
        this.onCloseListener = listener
    }

    init {
        initView()
    }

    private fun initView() {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = getResources().getDrawable(R.drawable.bg_blue_4radius)
        tvFixedText = TextView(getContext())
        // Width 0 with weight 1 lets the label fill whatever width the icon leaves, so long text
        // cannot push the icon out.
        val tvFixParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT)
        tvFixParams.weight = 1f
        tvFixedText?.layoutParams = tvFixParams
        // The size is given in sp, so it follows the user's font-scale setting.
        tvFixedText?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.6f)
        tvFixedText?.setTextColor(getResources().getColor(R.color.colorWhite))
        ivClose = ImageView(getContext())
        ivClose?.setImageResource(R.drawable.ic_btn_close)
        val ivCloseParams = LinearLayout.LayoutParams(ScreenUtil.dpChangepx(getContext(), 28), ScreenUtil.dpChangepx(getContext(), 28))
        ivClose?.layoutParams = ivCloseParams
        // The listener is read when the click happens, so setOnCloseListener can be called at any
        // time after construction.
        ivClose?.setOnClickListener {
            if (onCloseListener != null) onCloseListener?.onClose()
        }
        addView(tvFixedText)
        addView(ivClose)
    }

    var text: String
        get() = tvFixedText?.text.toString()
        set(text) {
            tvFixedText?.text = text
    }


    public interface OnCloseListener {
        fun onClose()
    }
}
