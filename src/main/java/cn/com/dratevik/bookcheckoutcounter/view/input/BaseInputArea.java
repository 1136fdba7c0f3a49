/*
 * A horizontal row with 10dp side padding, an input background drawable and a single-line,
 * borderless text field. init builds the row and is called from the constructor. A subclass that
 * overrides it therefore runs its own code during construction and must call super first so the
 * field exists. The text accessors forward to the field and tolerate its absence, except when
 * adding a watcher.
 */
package cn.com.dratevik.bookcheckoutcounter.view.input;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.com.dratevik.bookcheckoutcounter.R;
import cn.com.dratevik.bookcheckoutcounter.util.ScreenUtil;
import cn.com.dratevik.bookcheckoutcounter.view.IInputArea;

/**
 * 基础输入区
 */

public class BaseInputArea extends LinearLayout implements IInputArea {
    int padding;
    String inputHint;
    EditText etInput;

    public BaseInputArea(Context context) {
        this(context, null);
    }

    public BaseInputArea(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseInputArea(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void init() {
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.HORIZONTAL);
        padding = ScreenUtil.dpChangepx(getContext(), 10);
        this.setPadding(padding, 0, padding, 0);

        // A width of 0 with weight 1 makes the field take the row's leftover width by weight
        // instead of measuring its own content.
        LayoutParams etInputLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        etInput = new EditText(getContext());
        // When init runs from the constructor, inputHint is still null, so the hint stays empty
        // until setHint is called.
        etInput.setHint(inputHint);
        etInput.setHintTextColor(Color.parseColor("#757575"));
        etInput.setLayoutParams(etInputLp);
        etInput.setBackground(null);
        etInput.setSingleLine();
        this.addView(etInput);

        // 输入区整体背景
        setBackgroundResource(R.drawable.bg_input_edittext);
    }

    public void setHint(String inputHint) {
        this.inputHint = inputHint;
        if (etInput != null) {
            etInput.setHint(this.inputHint);
        }
    }

    public void setText(String str) {
        if (etInput != null) {
            etInput.setText(str);
        }
    }

    public void addTextChangedListener(TextWatcher watcher) {
        etInput.addTextChangedListener(watcher);
    }

    public String getText() {
        return etInput != null ? etInput.getText().toString() : "";
    }
}
