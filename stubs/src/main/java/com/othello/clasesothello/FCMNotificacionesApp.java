// Sustituto reducido de la libreria del fabricante: token y notificaciones push de la app.
package com.othello.clasesothello;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class FCMNotificacionesApp {

    protected EntornoApp Entorno;
    private static int UltimoID = (int) (System.currentTimeMillis() / 1000);

    public FCMNotificacionesApp(EntornoApp entorno) {
        Entorno = entorno;
    }

    /** Guarda el token (vacio = el guardado) y lo envia al servidor en segundo plano */
    public void GestionarTokenAppFCM(final boolean EliminaToken, final String AppID, String token) {
        SharedPreferences shared = Entorno.Contexto.getSharedPreferences("FCMPrefs", Context.MODE_PRIVATE);
        if (token == null || token.isEmpty()) {
            token = shared.getString("TokenFCM_" + AppID, "");
        } else {
            shared.edit().putString("TokenFCM_" + AppID, token).commit();
        }
        final String Token = token;
        new Thread(new Runnable() {
            public void run() {
                try {
                    ControlServicios.Servicios Servicio = Entorno.ServicioConexion != null ? Entorno.ServicioConexion : Entorno.ControlServicio.GetServicioConexionDefault();
                    ServiceDeviceApp Servicio_App = new ServiceDeviceApp(Entorno, Servicio, null);
                    if (Servicio_App.GetURLConexionServicio() > 0) {
                        LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                        Datos.put("Usuario", Entorno.UserHeader);
                        Datos.put("AppID", AppID);
                        Datos.put("Token", Token);
                        Datos.put("EliminaToken", EliminaToken);
                        String XMLsend = Servicio_App.GetRequestXml("GuardarTokenFCMUsuarioDevice", Datos);
                        Servicio_App.execute("GuardarTokenFCMUsuarioDevice", XMLsend).get();
                    }
                } catch (Exception ex) {
                    Log.d("GestionarTokenAppFCM", String.valueOf(ex.getMessage()));
                }
            }
        }).start();
    }

    public static Bundle GetBundleDefault(RemoteMessage remoteMessage) {
        RemoteMessage.Notification Notificacion = remoteMessage.getNotification();
        return MontarBundle(remoteMessage, Notificacion.getTitle(), Notificacion.getBody());
    }

    public static Bundle GetBundleDefaultDesdeData(RemoteMessage remoteMessage) {
        return MontarBundle(remoteMessage, remoteMessage.getData().get("titulo"), remoteMessage.getData().get("body"));
    }

    private static Bundle MontarBundle(RemoteMessage remoteMessage, String titulo, String body) {
        Bundle Param = new Bundle();
        for (Map.Entry<String, String> Dato : remoteMessage.getData().entrySet()) {
            Param.putString(Dato.getKey(), Dato.getValue());
        }
        long Enviado = remoteMessage.getSentTime() > 0 ? remoteMessage.getSentTime() : System.currentTimeMillis();
        Param.putString("titulo", titulo);
        Param.putString("body", body);
        Param.putString("fecha", DateFormat.format("dd/MM/yyyy HH:mm", Enviado).toString());
        Param.putString("notificacion", "1");
        return Param;
    }

    /** Publica la notificacion en el canal de la app; al pulsarla abre la actividad con el bundle */
    public static void MontarNotification(Context contexto, String appName, String titulo, String body, Bundle param, int icon, Class<?> actividad) {
        NotificationManager Manager = (NotificationManager) contexto.getSystemService(Context.NOTIFICATION_SERVICE);
        String Canal = contexto.getPackageName() + ".push";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Manager.createNotificationChannel(new NotificationChannel(Canal, appName, NotificationManager.IMPORTANCE_HIGH));
        }
        int ID = ++UltimoID;
        Intent intent = new Intent(contexto, actividad);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtras(param);
        PendingIntent Pendiente = PendingIntent.getActivity(contexto, ID, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder Builder = new NotificationCompat.Builder(contexto, Canal)
                .setSmallIcon(icon)
                .setContentTitle(titulo)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(Pendiente);
        Manager.notify(ID, Builder.build());
    }
}
