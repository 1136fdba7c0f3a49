/*
 * A dialog that cannot be cancelled by back or by an outside touch. It inflates a given layout
 * once, in its constructor, and installs it as content when the dialog is first created. Because
 * findViewById is redirected to that inflated view, subclasses can look up children as soon as
 * super returns, before the dialog is ever shown.
 */
package cn.com.dratevik.bookcheckoutcounter.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import cn.com.dratevik.bookcheckoutcounter.R;

public class BaseDialog extends Dialog {
    private View inflate;

    public BaseDialog(Activity activity, int layoutId) {
        super(activity, R.style.dialog_base);
        setOwnerActivity(activity);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // Inflating with no parent means the root element's own layout_width and layout_height are
        // not applied; the full-width, wrap-height window set below decides the size instead.
        inflate = getLayoutInflater().inflate(layoutId, null);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        if (lp != null) {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(lp);
        }
    }

    /***
     * 初始化ui
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(inflate);
        // With the decor background cleared, only the layout's own background shows around the
        // content.
        getWindow().getDecorView().setBackground(null);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Searches the inflated tree rather than the window, which has no content until onCreate
        // runs.
        return inflate.findViewById(id);
    }
}
