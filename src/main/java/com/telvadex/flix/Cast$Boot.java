/*
 * Broadcast receiver that starts casting through CastController for any intent it gets, without
 * checking the intent's action.
 */
package com.telvadex.flix;

import app.bridge.CastController;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Cast$Boot extends BroadcastReceiver {
   @Override
   public final void onReceive(Context context, Intent intent) {
      CastController.startCast(context);
   }
}
