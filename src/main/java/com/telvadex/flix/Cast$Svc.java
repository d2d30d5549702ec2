/*
 * Foreground service that posts a persistent notification and then tells CastController it is
 * running. On Android O and later the notification uses a channel that NotificationHelper builds
 * and registers. On Q and later ForegroundHelper takes it into the foreground, and older versions
 * call startForeground directly. It is sticky and refuses binding.
 */
package com.telvadex.flix;

import util.NotificationHelper;

import compat.ForegroundHelper;

import app.bridge.CastController;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public class Cast$Svc extends Service {
   @Override
   public final void onCreate() {
      super.onCreate();

      // Any failure while building the notification or going foreground is swallowed, so
      // markServiceRunning below still runs.
      try {
         NotificationManager notificationManager = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.ensureChannel();
            notificationManager.createNotificationChannel(NotificationHelper.createChannel());
         }

         Notification notification = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                 ? NotificationHelper.createBuilder(this)
                 : new Notification.Builder(this))
                 .setContentTitle("TelvaDexTV")
                 .setContentText("Ready for your phone")
                 .setSmallIcon(getApplicationInfo().icon)
                 .build();

         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundHelper.startForegroundCompat(this, notification);
         } else {
            // Id 7 identifies this notification; startForeground rejects an id of zero.
            startForeground(7, notification);
         }
      } catch (Throwable throwable) { }
      CastController.markServiceRunning(getApplicationContext());
   }

   @Override
   public final int onStartCommand(Intent intent, int flags, int startId) {
      return Service.START_STICKY; // OS restarts it if killed
   }

   @Override
   public final IBinder onBind(Intent intent) {
      return null; // Not bindable
   }
}
