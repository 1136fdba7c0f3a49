// Stand-in for DSBridge's DWebView (not served by any registry here): the app calls only its
// constructor and plain WebView members. Like DSBridge's, it runs the page's JavaScript.
package wendu.dsbridge;

import android.content.Context;
import android.webkit.WebView;

public class DWebView extends WebView {
    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
