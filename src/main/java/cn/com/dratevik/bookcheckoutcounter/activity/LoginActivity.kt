/*
 * Handles employee sign-in and sends the user on to WebViewActivity. onCreate wires the form,
 * fills it from the stored account, then checks the stored login state: a session still within
 * LoginState.expired jumps straight on, and an expired one with a saved account triggers a new
 * login. login calls YHApi.verifyEmployee on a background thread behind a loading dialog. On
 * success it writes the Account and LoginState to KvdbUtil before navigating, and on failure it
 * shows the error text. Those two KvdbUtil keys are the only state shared between launches.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import cn.com.dratevik.bookcheckoutcounter.R
import cn.com.dratevik.bookcheckoutcounter.activity.webview.WebViewActivity
import cn.com.dratevik.bookcheckoutcounter.data.Account
import cn.com.dratevik.bookcheckoutcounter.data.LoginState
import cn.com.dratevik.bookcheckoutcounter.net.api.YHApi
import cn.com.dratevik.bookcheckoutcounter.net.data.Base.AccountVerify
import cn.com.dratevik.bookcheckoutcounter.util.KvdbUtil
import cn.com.dratevik.bookcheckoutcounter.util.LogUtil
import cn.com.dratevik.bookcheckoutcounter.util.PageJumpUtil
import cn.com.dratevik.bookcheckoutcounter.util.ThreadUtil
import cn.com.dratevik.bookcheckoutcounter.util.ToastUtil
import cn.com.dratevik.bookcheckoutcounter.view.dialog.LoadingDialog

/**
 * 从login, jump到 main 主页面
 */
class LoginActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)


        // initView also fills the fields from the cache, so the saved credentials are visible
        // while any automatic re-login runs.
        initView()
        checkIsLoginAndJump()
    }

    /**
     * Returns true only when a stored session is still fresh and the jump has already started;
     * otherwise it may start a background login and returns false.
     */
    private fun checkIsLoginAndJump(): Boolean {
        val state=KvdbUtil.getObj(LoginState.keyLoginStateStorage,LoginState::class.java)
        if(state!=null){
            // Elapsed time is in milliseconds: a state saved 60,000 ms ago passes only if
            // LoginState.expired is greater than 60,000.
            if(System.currentTimeMillis()-state.lastLoginTime< LoginState.expired){
                PageJumpUtil.JumpToByClassAndClearTop(this,WebViewActivity::class.java)
                return true
            }
        }
        //登录过期但是本地有保存员工号和密码的记录，重新推送登录请求
        val account= KvdbUtil.getObj(Account.keyAccountStorage,Account::class.java)
        if (account!=null){
            // Runs when the session is stale or when no LoginState was stored at all, as long as
            // an Account record exists.
            login(account.AccountName,account.Password)
        }
        return false
    }

    private fun initView() {
        //登陆
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            // Sends the field text as it is at click time, so empty strings still go to
            // verifyEmployee.
            login(findViewById<EditText>(R.id.et_login_account).text.toString(), findViewById<EditText>(R.id.et_login_password).text.toString())
        }

        //显示控制--我的帐号
        findViewById<EditText>(R.id.et_login_account).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The clear icon is shown only while the account field has text.
                if(s.isEmpty()){
                    findViewById<ImageView>(R.id.iv_account_clear).visibility=ImageView.GONE
                }else{
                    findViewById<ImageView>(R.id.iv_account_clear).visibility=ImageView.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })
        //显示控制--我的密码
        findViewById<EditText>(R.id.et_login_password).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // An empty password hides both the clear icon and the visibility toggle, so
                // neither can be tapped with nothing to act on.
                if(s.isEmpty()){
                    findViewById<ImageView>(R.id.iv_password_clear).visibility=ImageView.GONE
                    findViewById<ImageView>(R.id.iv_password_visible).visibility=ImageView.GONE
                }else{
                    findViewById<ImageView>(R.id.iv_password_clear).visibility=ImageView.VISIBLE
                    findViewById<ImageView>(R.id.iv_password_visible).visibility=ImageView.VISIBLE

                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        //清空--我的帐号
        findViewById<ImageView>(R.id.iv_account_clear).setOnClickListener {
            findViewById<EditText>(R.id.et_login_account).setText("")
        }

        //点击--扫二维码
        findViewById<ImageView>(R.id.iv_password_clear).setOnClickListener {
            // This icon starts the code scanner, and its result comes back in onActivityResult
            // under START_SCAN.
            PageJumpUtil.ScanCode(this@LoginActivity)
        }

        //可视化打开眼睛
        findViewById<ImageView>(R.id.iv_password_visible).setOnClickListener {
            // A null transformation means the password is shown as plain text; each tap swaps the
            // mask and the eye icon together.
            if(findViewById<EditText>(R.id.et_login_password).transformationMethod==null){
                findViewById<ImageView>(R.id.iv_password_visible).setImageResource(R.drawable.ic_eye_close)
                findViewById<EditText>(R.id.et_login_password).transformationMethod= PasswordTransformationMethod()
            }else{
                findViewById<ImageView>(R.id.iv_password_visible).setImageResource(R.drawable.ic_eye_open)
                findViewById<EditText>(R.id.et_login_password).transformationMethod=null

            }
        }

        //根据缓存更新页面

        loadFromCache()


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            PageJumpUtil.START_SCAN->{
                // Scan results are only logged, with each entry's TYPE and VALUE, and nothing else
                // on this screen reads them.
                if(data!=null){
                    // Expects the scanner to put an ArrayList of String-to-String maps under
                    // "data"; an extra of any other type throws a ClassCastException at this cast.
                    val result=data.extras.getSerializable("data") as ArrayList<HashMap<String,String>>
                    result.forEach { LogUtil.Log("sunmi",it["TYPE"],it["VALUE"]) }
                }
            }
        }
    }

    /**
     * 从缓存中拿出账号和密码,自动填充在登录页中
     * 帮助用户记忆住帐号密码
     */
    private fun loadFromCache(){
        // Reads the same key that a successful login writes, so the form is filled after the first
        // successful sign-in.
        val account=KvdbUtil.getObj(Account.keyAccountStorage, Account::class.java)
        if(account!=null){
            findViewById<EditText>(R.id.et_login_account).setText(account.AccountName)
            findViewById<EditText>(R.id.et_login_password).setText(account.Password)

        }
    }

    /**
     * 登录校验,获取token
     */
    private fun login(account:String,password:String){
        // The dialog is shown on the main thread before the background work starts, and it is
        // dismissed on both the success and the failure path.
        LoadingDialog.getInstance(this).setLoadingText(resources.getString(R.string.text_loading)).show()
        ThreadUtil.RunOnAsyncThread(Runnable {
           // A blocking network call, which is why it runs inside RunOnAsyncThread and not on the
           // main thread.
           val res= YHApi.getInstance().verifyEmployee(account,password)
            LoadingDialog.staticDismiss()
            // Success is judged only by an empty or null errStr, and in that case resp is taken to
            // be an AccountVerify.AccessInfo.
            if(res.errStr.isNullOrEmpty()){
                ThreadUtil.RunOnMainThread(Runnable {
                    //登录数据存入内存
                    val loginInfo=res.resp as AccountVerify.AccessInfo
                    val state=LoginState()
                    // checkIsLoginAndJump later compares this timestamp with LoginState.expired to
                    // decide whether to skip the login screen.
                    state.lastLoginTime=System.currentTimeMillis()
                    state.account= Account(account,password)
                    state.accessInfo=loginInfo

                    //数据持久化存储
                    KvdbUtil.setObj(Account.keyAccountStorage,state.account)
                    KvdbUtil.setObj(LoginState.keyLoginStateStorage,state)
                    // Navigation happens only after both records are written, so the next launch
                    // sees the new state.
                    PageJumpUtil.JumpToByClassAndClearTop(this,WebViewActivity::class.java)
                })
            }else{
                // On failure nothing is saved and the screen stays open with the server's error
                // text shown.
                ToastUtil.ShowCenterToast__OnMainThread(this,res.errStr,ToastUtil.TOAST_LENGTH_CUSTOM_LONG)
            }
        })
    }

    override fun onPause() {
        // Logs lifecycle changes of this screen.
        LogUtil.Log("ac paused")
        super.onPause()

    }

    override fun onDestroy() {
        LogUtil.Log("ac destroyed")
        super.onDestroy()
    }
}
