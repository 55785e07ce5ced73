package com.seltabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the actions PageMain registers and BOOT_COMPLETED (manifest), and starts the keep-alive
 * service VisorServiceTest.
 */
public class VisorBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("OTHELLO_VISOR", "OTHELLO_VISOR - VisorBroadcastReceiver " + intent.getAction());
        context.startService(new Intent(context, VisorServiceTest.class));
    }
}
