/*
 * Extends the base input row with a scan icon, a thin divider and a confirm label, added after the
 * text field in that order. Tapping the icon asks PageJumpUtil to start a scan from the hosting
 * activity with the current request code. Tapping confirm hands the field's current text to the
 * registered listener. Callers set the request code and listener after construction.
 */
package cn.com.dratevik.bookcheckoutcounter.view.input;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dratevik.bookcheckoutcounter.R;
import cn.com.dratevik.bookcheckoutcounter.util.PageJumpUtil;
import cn.com.dratevik.bookcheckoutcounter.util.ScreenUtil;

/**
 * 扫码输入控件
 */

public class ScanInputArea extends BaseInputArea {
    /**
     * These fields have no initializers, so the values init assigns during the superclass
     * constructor are kept; an initializer here would overwrite them afterwards.
     */
    ImageView ivScan;
    TextView tvConfirm;
    /**
     * Assigned only after init has already run from the superclass constructor. The click handler
     * reads it at tap time, so it sees START_SCAN or the value from setScanRequestCode.
     */
    int requestCode = PageJumpUtil.START_SCAN;
    InputListener listener;

    public ScanInputArea(Context context) {
        super(context);
    }

    public ScanInputArea(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ScanInputArea(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init() {
        super.init();
        ivScan = new ImageView(getContext());

        // Weights split the leftover width 1 to 0.2 between the text field and this icon. After
        // the divider and confirm label are measured, 600 px left gives the field 500 and the icon
        // 100.
        LayoutParams ivScanLp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 0.2f);
        ivScan.setImageResource(R.drawable.ic_scan);
        ivScan.setLayoutParams(ivScanLp);
        ivScan.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting the scan needs an Activity; if the view was inflated with another kind
                // of context, the tap does nothing.
                if (getContext() instanceof Activity) {
                    PageJumpUtil.Companion.ScanCode((Activity) (getContext()), requestCode);
                }
            }
        });
        this.addView(ivScan);

        View splitLine = new View(getContext());
        LayoutParams lineLp = new LayoutParams(1, LayoutParams.MATCH_PARENT);
        lineLp.setMargins(ScreenUtil.dpChangepx(getContext(), 10), ScreenUtil.dpChangepx(getContext(), 2),
                ScreenUtil.dpChangepx(getContext(), 10), ScreenUtil.dpChangepx(getContext(), 2));
        splitLine.setLayoutParams(lineLp);
        splitLine.setBackgroundColor(getResources().getColor(R.color.lightBlue));
        this.addView(splitLine);

        tvConfirm = new TextView(getContext());
        tvConfirm.setText(R.string.action_confirm);
        tvConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With no listener set, the tap is ignored.
                    listener.onConfirm(getText());
                }
            }
        });
        this.addView(tvConfirm);
    }

    public interface InputListener {
        void onConfirm(String str);
    }

    public void setScanRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }
}
