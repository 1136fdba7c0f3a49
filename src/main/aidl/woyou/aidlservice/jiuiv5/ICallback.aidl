package woyou.aidlservice.jiuiv5;

/** Answers of the Sunmi printer service (the members the app implements). */
interface ICallback {
    void onRunResult(boolean isSuccess);
    void onReturnString(String result);
    void onRaiseException(int code, String msg);
}
