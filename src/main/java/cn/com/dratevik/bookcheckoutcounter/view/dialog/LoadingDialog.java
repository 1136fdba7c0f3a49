/*
 * A loading dialog with an animated indicator and optional text, kept as one static instance tied
 * to the activity it was built for. getInstance builds and styles a new instance when none exists
 * or when the stored activity differs from the caller's; the style is white text and indicator on
 * a black background. dismiss clears the static field, and hide and staticDismiss both end in
 * dismiss, so the next getInstance builds a fresh dialog.
 */
package cn.com.dratevik.bookcheckoutcounter.view.dialog;

import android.app.Activity;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cn.com.dratevik.bookcheckoutcounter.R;
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil;

import com.wang.avi.AVLoadingIndicatorView;

import java.lang.ref.WeakReference;

public class LoadingDialog extends BaseDialog {
    private AVLoadingIndicatorView avi;
    private TextView mLoadingText;
    private WeakReference<Activity> mActivity;
    private static LoadingDialog instance;

    public static synchronized LoadingDialog getInstance(Activity activity) {
        // Once the activity is collected, the weak reference returns null, which never equals a
        // live activity, so a stale instance is replaced.
        if ((instance == null) || (activity != instance.mActivity.get())) {
            instance = new LoadingDialog(activity);
            instance.setTextColor(R.color.colorWhite);
            instance.setLoadingIndicatorColor(R.color.colorWhite);
            instance.setBackground(R.color.colorBlack);
        }
        return instance;
    }

    public static synchronized void staticDismiss() {
        // Posted to the main thread because dismissing touches views; the null check runs there,
        // when the task executes.
        ThreadUtil.RunOnMainThread(new Runnable() {
            public void run() {
                if (instance != null) {
                    instance.dismiss();
                    instance = null;
                }
            }
        });
    }

    private LoadingDialog(Activity activity) {
        super(activity, R.layout.dialog_loading);
        avi = findViewById(R.id.avi);
        mLoadingText = findViewById(R.id.tv_loading);
        mActivity = new WeakReference<>(activity);
    }

    public LoadingDialog(Activity activity, int layoutId) {
        super(activity, layoutId);
    }

    public LoadingDialog setLoadingText(String text) {
        mLoadingText.setText(text);
        return this;
    }

    public void show() {
        // Showing over a finishing activity is skipped.
        if (mActivity.get().isFinishing()) {
            return;
        }
        super.show();
        avi.show();
        // The text view is made visible only when setLoadingText has put something there before
        // show.
        if (!mLoadingText.getText().toString().isEmpty()) {
            mLoadingText.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss() {
        super.dismiss();
        avi.hide();
        mLoadingText.setText("");
        instance = null;
    }

    @Override
    public void hide() {
        super.hide();
        // Hiding becomes a full dismiss, so a hidden dialog is never shown again through
        // getInstance.
        dismiss();
    }

    public LoadingDialog setLoadingIndicatorColor(int color) {
        // Takes a color resource id and resolves it through the activity's resources.
        avi.setIndicatorColor(mActivity.get().getResources().getColor(color));
        return this;
    }

    public LoadingDialog setBackground(@DrawableRes int drawable) {
        findViewById(R.id.ll_wrap).setBackground(ContextCompat.getDrawable(mActivity.get(), drawable));
        return this;
    }

    public LoadingDialog setTextColor(@ColorRes int color) {
        mLoadingText.setTextColor(mActivity.get().getResources().getColor(color));
        return this;
    }
}
