/*
 * Adapts the shared FCMNotificacionesApp to this app. Token handling is forwarded with this app's
 * ID. Both static builders take a title, a body and a Bundle of parameters from a RemoteMessage
 * and pass them to the base MontarNotification, along with the push icon and PageMain as the
 * screen to open.
 */
package com.seltabex.clasescontrol;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.othello.clasesothello.FCMNotificacionesApp;
import com.seltabex.PageMain;
import com.seltabex.R;

public class FCMNotificaciones extends FCMNotificacionesApp {

    public FCMNotificaciones(EntornoTablet entorno) {
        super(entorno);
    }

    public void GestionarTokenFCM(boolean EliminaToken, String token) {
        // AplicationID identifies this app to the base class's token handling.
        this.GestionarTokenAppFCM(EliminaToken, EntornoTablet.AplicationID,token);
    }

    public static void MontarNotification(Context contexto, RemoteMessage remoteMessage, String nombreAplicacion) {
        String Body = remoteMessage.getNotification().getBody();
        // A null or empty body produces no notification at all.
        if(Body != null && !Body.isEmpty()) {
            Bundle ParamBundle = GetBundleDefault(remoteMessage);
            String titulo = remoteMessage.getNotification().getTitle();
            MontarNotification(contexto, nombreAplicacion, titulo, Body, ParamBundle, R.drawable.icon_push, PageMain.class);
        }
    }

    public static void MontarNotificationDesdeData(Context contexto, RemoteMessage remoteMessage, String nombreAplicacion) {
        // Unlike the notification path, the body is not checked here: a missing "titulo" or "body"
        // key is passed on as null.
        if (remoteMessage.getData() != null) {
            String titulo = remoteMessage.getData().get("titulo");
            String body = remoteMessage.getData().get("body");
            Bundle ParamBundle = GetBundleDefaultDesdeData(remoteMessage);
            MontarNotification(contexto, nombreAplicacion, titulo, body, ParamBundle, R.drawable.icon_push, PageMain.class);
        }
    }
}
