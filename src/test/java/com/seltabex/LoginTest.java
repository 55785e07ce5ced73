/*
 * Covers entry through PageMain: pin login and what it saves, the home action, a wrong pin,
 * autostart from saved values, the receiver and keep-alive service, and the configuration page
 * with its menu option 1. Tests read results from PageMain.Entorno, the environment the pages
 * fill, and from the CommonPrefs preferences, which autostart reads.
 */
package com.seltabex;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.othello.clasesothello.ControlServicios;
import com.seltabex.clasescontrol.EntornoTablet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;

public class LoginTest extends PruebaBase
{
    /**
     * Only action and category are set; no component.
     */
    private static final Intent LANZADOR = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    private static String mensajeDialogo()
    {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert dialog has been shown yet.
        return d == null ? null : shadowOf(d).getMessage().toString();
    }

    @Test
    public void pinCorrectoAbreElVisorYGuardaPinYPosicion() throws Exception
    {
        entrarAlVisor();
        RecyclerView deptos = pageMain.findViewById(R.id.RecyclerDeptos);
        // Checks the second department row, the saved pin and position, and department id 1 in the
        // user header.
        assertEquals("Conserjería", ((TextView) deptos.getChildAt(1)).getText().toString());
        assertEquals("1234", PageMain.Entorno.getLastPinVisor());
        assertEquals(0, PageMain.Entorno.getLastPositionDeptoVisor());
        assertEquals(Integer.valueOf(1), PageMain.Entorno.UserHeader.ID_Depto);
    }

    @Test
    public void homeBorraLasPreferenciasYVuelveAlPin() throws Exception
    {
        entrarAlVisor();
        // Changed on the server after login, so the cached value is still 30 until home clears the
        // preferences and the reload returns 99.
        servidor.Datos.getAsJsonArray("departamentos").get(0).getAsJsonObject().getAsJsonObject("preferencias")
                .addProperty("PreferenciaTimeOutCloseCuentaAppVisor", 99);
        assertEquals(30, PageMain.Entorno.Controlvisortablet.GetPreferenciaTimeOutCloseCuenta());
        shadowOf(pageMain).clickMenuItem(android.R.id.home);
        assertEquals(99, PageMain.Entorno.Controlvisortablet.GetPreferenciaTimeOutCloseCuenta());
        EditText pin = pageMain.findViewById(R.id.EdPin);
        assertTrue(pin.isShown());
        assertEquals("", pin.getText().toString());
        assertFalse(pageMain.findViewById(R.id.RecyclerDeptos).isShown());
    }

    @Test
    public void pinIncorrectoMuestraElErrorYSeQueda() throws Exception
    {
        configurarConexion();
        escribirPin("0000");
        esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
        assertEquals(servidor.Datos.getAsJsonObject("mensajes").get("PinIncorrecto").getAsString(), mensajeDialogo());
        assertTrue(pageMain.findViewById(R.id.EdPin).isShown());
        // A wrong pin starts no activity; the pin field stays on screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void autostartEntraConElPinYLaPosicionGuardados() throws Exception
    {
        configurarConexion();
        // Autostart uses these stored values instead of typed input: pin 5678 and department
        // position 1.
        app.getSharedPreferences("CommonPrefs", MODE_PRIVATE).edit().putString("LastPinVisor", "5678").putString("LastPositionDepto", "1").commit();
        abrirPageMain(new Intent(app, PageMain.class).putExtra("autostart", "1"));
        // Peeks, so abrirSiguiente can still take the same started activity.
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        abrirSiguiente(PageVisor.class);
        assertEquals("5678", PageMain.Entorno.LastPinConected);
        assertEquals(Integer.valueOf(1), PageMain.Entorno.UserHeader.ID_Depto);
    }

    @Test
    public void elReceptorArrancaElServicioYEsteRelanzaPageMain() throws Exception
    {
        abrirPageMain(LANZADOR);
        // Runs pending main-thread work so the service start that follows from opening PageMain is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent servicio = shadowOf(app).getNextStartedService();
        assertEquals(VisorServiceTest.class.getName(), servicio.getComponent().getClassName());
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        // The process entry makes the app appear running, and a task with PageMain on top makes it
        // appear in front.
        am.setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 0, null)));
        ActivityManager.RunningTaskInfo tarea = new ActivityManager.RunningTaskInfo();
        tarea.topActivity = pageMain.getComponentName();
        am.setTasks(Collections.singletonList(tarea));
        // The service is built directly from the recorded intent so the test holds its instance
        // and can drive its timer.
        VisorServiceTest s = Robolectric.buildService(VisorServiceTest.class, servicio).create().startCommand(0, 1).get();
        try
        {
            // Con la app en primer plano el temporizador no la relanza
            esperar(() -> ShadowLog.getLogsForTag("OTHELLO_VISOR").stream().anyMatch(l -> l.msg.contains("ya esta abierta")), 5000);
            assertNull(shadowOf(app).peekNextStartedActivity());
            // Emptying the task list and restarting the timer makes the next tick find the app not
            // in front.
            am.setTasks(new ArrayList<>());
            s.stoptimertask();
            s.startTimer();
            esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
            Intent relanzada = shadowOf(app).getNextStartedActivity();
            assertEquals(PageMain.class.getName(), relanzada.getComponent().getClassName());
            // The relaunch carries autostart=1, the extra the autostart test starts from.
            assertEquals("1", relanzada.getStringExtra("autostart"));

            assertTrue(shadowOf(app).hasReceiverForIntent(new Intent("START_APP_VISOR")));
            destruirActividades();
            // The START_APP_VISOR receiver exists only while the activities are alive; destroying
            // them removes it.
            assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("START_APP_VISOR")));
        }
        finally
        {
            // Stops the timer even when an assertion fails, so it does not keep running after the
            // test.
            s.stoptimertask();
        }
    }

    @Test
    public void laConfiguracionGuardaLaConexionPorDefecto() throws Exception
    {
        shadowOf(abrirPageMain(LANZADOR)).clickMenuItem(PageMain.PageBase.IdConfiguracion);
        PageConfig config = abrirSiguiente(PageConfig.class);
        // The duration field is hidden on this page, so it is left unset.
        assertFalse(config.findViewById(R.id.EdDuracionConfig).isShown());
        ((EditText) config.findViewById(R.id.EdDireccionConfig)).setText("127.0.0.1");
        ((EditText) config.findViewById(R.id.EdPuertoConfig)).setText(String.valueOf(servidor.getPuerto()));
        ((EditText) config.findViewById(R.id.EdPuertoClienteConfig)).setText("9100");
        ((CheckBox) config.findViewById(R.id.CkSwitchWifiConfig)).setChecked(true);
        config.findViewById(R.id.BtGuardarConfig).performClick();
        assertTrue(config.isFinishing());
        ControlServicios.Servicios s = PageMain.Entorno.ControlServicio.GetServicioConexionDefault();
        assertEquals("127.0.0.1", s.Direccion);
        assertEquals(servidor.getPuerto(), s.Puerto);
        assertEquals(9100, s.PuertoCliente);
        // A checked wifi box is stored as 1.
        assertEquals(1, s.SwitchWifiState);
    }

    @Test
    public void opcion1GuardaLaVersion1YRepiteLaActualizacion() throws Exception
    {
        abrirPageMain(LANZADOR);
        EntornoTablet e = PageMain.Entorno;
        PageConfig config = Robolectric.buildActivity(PageConfig.class).setup().get();
        // Option 1 removes versions stored under other names, so otra reads the -1 default, and
        // resets the app's own version to the installed versionCode instead of the 7 stored here.
        e.SaveVersionApp(e.NameApp, 7);
        e.SaveVersionApp("otra", 3);
        shadowOf(config).clickMenuItem(1);
        assertEquals(-1, e.GetVersionApp("otra", -1));
        assertEquals(app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode(), e.GetVersionApp(e.NameApp, -1));
    }
}
