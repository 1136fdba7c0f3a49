package woyou.aidlservice.jiuiv5;

import woyou.aidlservice.jiuiv5.ICallback;

/** The Sunmi printer service, with the members the app calls. */
interface IWoyouService {
    void setFontSize(float fontsize, ICallback callback);
    void printText(String text, ICallback callback);
    void printColumnsText(in String[] colsTextArr, in int[] colsWidthArr, in int[] colsAlign, ICallback callback);
    void lineWrap(int n, ICallback callback);
}
