/*
 * Starts ADServiceActivity in a new task on every broadcast, unless the static
 * ADServiceActivity.resumed flag reports the activity is already showing.
 */
package com.rennevel.lebobussiness.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.rennevel.lebobussiness.activity.ADServiceActivity;

/**
 * 轮播广告的广播接收器
 *
 */

public class LoopADReceiver  extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {

        if(!ADServiceActivity.resumed)
        {
            Log.d("jdoe", "do LoopADReceiver");
            Intent i = new Intent(context, ADServiceActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }
}
