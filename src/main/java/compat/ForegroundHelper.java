package compat;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundHelper {
   // API 29: the service's foreground type (connectedDevice, as the manifest declares)
   public static void startForegroundCompat(Service service, Notification notification) {
      service.startForeground(7, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE);
   }
}
