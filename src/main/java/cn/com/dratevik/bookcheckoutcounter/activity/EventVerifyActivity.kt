/*
 * Displays the activity_event_verify layout and adds no logic beyond the standard activity setup.
 */
package cn.com.dratevik.bookcheckoutcounter.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import cn.com.dratevik.bookcheckoutcounter.R

class EventVerifyActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_verify)
    }
}
