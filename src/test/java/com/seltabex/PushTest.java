/*
 * Exercises the Firebase messaging service under Robolectric, with the hotel server that
 * PruebaBase starts for each test. The first test feeds three messages straight to
 * onMessageReceived. It checks that each posted notification opens PageMain, and that opening
 * PageMain with one of those intents shows a dialog with that message's details. The second test
 * checks that a new FCM token reaches the server once a default connection exists and PageMain has
 * been opened.
 */
package com.seltabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.FCMMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

public class PushTest extends PruebaBase {

    /**
     * Builds the bundle RemoteMessage reads for a notification payload: "gcm.n.e" set to "1"
     * together with the title and body keys, and "google.sent_time" holding the send time in
     * milliseconds.
     */
    private static RemoteMessage notificacion(String titulo, String body, long enviado) {
        Bundle b = new Bundle();
        b.putString("gcm.n.e", "1");
        b.putString("gcm.n.title", titulo);
        b.putString("gcm.n.body", body);
        b.putLong("google.sent_time", enviado);
        return new RemoteMessage(b);
    }

    private static String texto(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    @Test
    public void mensajesPublicanNotificacionQueAbrePageMainConSuDetalle() {
        FCMMessagingService servicio = Robolectric.buildService(FCMMessagingService.class).create().get();
        long enviado = 1797500000000L;
        // A data-only message carrying "titulo" and "body"; the expected set at the assertion
        // below still contains "Cena|A las 21h", so these data keys also yield a notification.
        servicio.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("titulo", "Cena").addData("body", "A las 21h").build());
        servicio.onMessageReceived(notificacion("Spa", "Abierto hasta las 22h", enviado));
        // A notification with an empty body; "Vacio" is absent from the expected set, so this
        // message must post nothing.
        servicio.onMessageReceived(notificacion("Vacio", "", enviado));

        // Keys are "title|text", so two notifications with the same title and text would collapse
        // into one entry.
        Map<String, Intent> publicadas = new HashMap<>();
        for (Notification n : shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            Intent intent = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(PageMain.class.getName(), intent.getComponent().getClassName());
            publicadas.put(n.extras.getString(Notification.EXTRA_TITLE) + "|" + n.extras.getString(Notification.EXTRA_TEXT), intent);
        }
        // The TreeSet sorts the keys, so the order in which notifications were posted does not
        // affect the check.
        assertEquals("[Cena|A las 21h, Spa|Abierto hasta las 22h]", new java.util.TreeSet<>(publicadas.keySet()).toString());

        abrirPageMain(publicadas.get("Spa|Abierto hasta las 22h"));
        Dialog detalle = ShadowDialog.getLatestDialog();
        // The expected date is formatted at run time from enviado with the same pattern, so the
        // assertion follows the local time zone instead of a fixed text.
        assertEquals("Spa|Abierto hasta las 22h|" + DateFormat.format("dd/MM/yyyy HH:mm", enviado), texto(detalle, R.id.Ed_titulo)
                + "|" + texto(detalle, R.id.Ed_Mensaje) + "|" + texto(detalle, R.id.Ed_fecha));
    }

    @Test
    public void nuevoTokenLlegaAlServidor() throws Exception {
        configurarConexion();
        abrirPageMain(new Intent(Intent.ACTION_MAIN));
        Robolectric.buildService(FCMMessagingService.class).create().get().onNewToken("token-tableta-1");
        // The token is sent off the test thread, so esperar keeps draining the main looper for up
        // to 10 s until the server reports it for AplicationID.
        esperar(() -> "token-tableta-1".equals(servidor.TokenFCM(EntornoTablet.AplicationID)), 10000);
    }
}
