// Stand-in for the WeChat callback activity of the Umeng share SDK, which no registry serves.
// WeChat starts the app's WXEntryActivity with the result of a share or login; the SDK hands that
// intent to its WeChat handler and closes. The stand-in has no handler to hand it to and closes.
package com.belribex.lolicam;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WXBaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        finish();
    }
}
