/*
 * Receives Firebase Cloud Messaging callbacks. A new token is passed to FCMNotificaciones together
 * with the environment held in PageMain.Entorno. Every incoming message becomes a local
 * notification, built from the notification payload when there is one and from the data payload
 * otherwise.
 */
package com.seltabex.clasescontrol;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.seltabex.PageMain;
import com.seltabex.R;

public class FCMMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        EntornoTablet Entorno = PageMain.Entorno;
        FCMNotificaciones NewGestionador = new FCMNotificaciones(Entorno);
        NewGestionador.GestionarTokenFCM(true, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Data-only messages have no notification block, so their title and body are read from the
        // "titulo" and "body" data keys instead.
        if (remoteMessage.getNotification() != null) {
            FCMNotificaciones.MontarNotification(getApplicationContext(), remoteMessage, getString(R.string.app_name));
        }else{
            FCMNotificaciones.MontarNotificationDesdeData(getApplicationContext(), remoteMessage, getString(R.string.app_name));
        }
    }
}
