/*
 * Activity that receives a Umeng push message in onMessage, shows its own layout, then passes the
 * message body on to MainActivity and closes.
 */
package com.evrolor.pushuo.umeng;

import android.content.Intent;
import android.os.Bundle;

import com.evrolor.pushuo.MainActivity;
import com.evrolor.pushuo.R;
import com.umeng.message.UmengNotifyClickActivity;

public class MipushActivity extends UmengNotifyClickActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mipush_activity_main);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        // The "body" extra, null when absent, is passed on as "pushMsg"; SINGLE_TOP reuses a
        // MainActivity already on top instead of stacking a new one.
        String body = intent.getStringExtra("body");
        Intent intent1 = new Intent(this, MainActivity.class);
        intent1.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent1.putExtra("pushMsg", body);
        startActivity(intent1);
        // Closing here keeps this relay screen out of the back stack.
        finish();
    }
}
