/*
 * Runs the app under Robolectric in an endless loop of 50 ms steps. After each step it brings a
 * hand-kept page stack and a service map up to date with what the app asked to start or finish.
 * Abiertas is the only record of which page is on top: abrir pushes onto it, and the finishing
 * scan pops it and resumes the page below. The top entry drives both the printout and the task
 * list given to the ActivityManager. The scripted input is three flags, each set once, so each
 * automatic step fires at most one time.
 */
package com.seltabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Start runner (not a test): starts the app as the launcher does and plays the host: builds the activities the app
 * starts, destroys those it finishes, prints the page on top whenever its texts change. Types -Darranque.servidor=host:port
 * on the configuration page at first start (with -Darranque.puertovisor, the visor's socket port) and -Darranque.pin, then
 * taps the first department.
 * With a server it also sets the room pages' setting URLConexionAppCliente to it, as a device's setup would. Runs the
 * services the app starts (one instance per class) and tells the ActivityManager which page is on top. Runs until stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
    /**
     * Controllers of the live pages, oldest first. The last one is the page on top; each earlier
     * one was paused and stopped when a page was pushed over it.
     */
    private final List<ActivityController<? extends Activity>> Abiertas = new ArrayList<>();
    /**
     * Created services keyed by class name, so a second start of the same class goes to the
     * instance built first.
     */
    private final Map<String, ServiceController<? extends Service>> Servicios = new HashMap<>();
    /**
     * Shared start id across all service classes. It is pre-incremented, so the first startCommand
     * gets 1, the next 2, and so on.
     */
    private int inicios;

    /**
     * Marked as a test only so the Robolectric runner builds the Android environment; the loop has
     * no break, so the method ends only by throwing.
     */
    @Test
    public void arrancar() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String servidor = System.getProperty("arranque.servidor", ""), pin = System.getProperty("arranque.pin", "");
        // Makes Settings.canDrawOverlays report true before any page exists.
        ShadowSettings.setCanDrawOverlays(true);
        if (!servidor.isEmpty())
            app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit()
                    .putString("URLConexionAppCliente", "http://" + servidor + "/api/AppClienteData").commit();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Leaves exactly one running process in the ActivityManager's list: this app, under its
        // own package name and pid.
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null)));
        // Null at first, so on the first pass the top page always differs from it and is printed
        // and reported.
        Activity superior = null;
        abrir(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, PageMain.class.getName()));
        // A flag starts true, meaning already done, when its property is empty. Without a server
        // the configuration page is never filled, and without a pin neither the pin nor the
        // department tap happens.
        boolean configurado = servidor.isEmpty(), pinEscrito = pin.isEmpty(), pulsado = pin.isEmpty();
        // Last dialog seen, so each new dialog is printed at most once.
        Dialog dialogo = null;
        // Top-page text as printed last; a change reprints it even while the same page stays on
        // top.
        String mostrado = "";
        while (true) {
            // A real sleep plus the same span of looper time: background threads get wall-clock
            // time, and posted or delayed main-thread work advances 50 ms per pass.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Only one started activity is taken per pass; further ones stay queued in the shadow
            // for later passes.
            Intent siguiente = shadowOf(app).getNextStartedActivity();
            if (siguiente != null) abrir(siguiente);
            // Walks from the top down, so removing index i does not shift entries not yet checked.
            for (int i = Abiertas.size() - 1; i >= 0; i--)
                if (Abiertas.get(i).get().isFinishing()) {
                    System.out.println("<< cierra " + Abiertas.get(i).get().getClass().getSimpleName());
                    Abiertas.remove(i).pause().stop().destroy();
                    // Resumes the page below only when the removed page was the top (i now equals
                    // the new size) and a page remains. For example, in [A,B], B finishing at i=1
                    // leaves size 1, so A is restarted and resumed.
                    if (i == Abiertas.size() && i > 0) Abiertas.get(i - 1).restart().resume();
                }
            // dialogo is assigned inside the condition, so a new dialog is recorded even when
            // hidden but printed only while showing.
            if (ShadowDialog.getLatestDialog() != dialogo && (dialogo = ShadowDialog.getLatestDialog()).isShowing())
                System.out.println("   dialogo: " + textos(dialogo.getWindow().getDecorView(), new StringBuilder()));
            Activity arriba = Abiertas.isEmpty() ? null : Abiertas.get(Abiertas.size() - 1).get();
            String texto = arriba == null ? "" : ">> " + arriba.getClass().getSimpleName() + ": " + textos(arriba.getWindow().getDecorView(), new StringBuilder());
            // Printed on a change of page or of text, never for an empty stack.
            if ((arriba != superior || !texto.equals(mostrado)) && arriba != null) System.out.println(texto);
            mostrado = texto;
            // On a change of top page the task list is replaced: one task with the new top as
            // topActivity, or an empty list when no page is left.
            if (arriba != superior) {
                List<ActivityManager.RunningTaskInfo> tareas = new ArrayList<>();
                if ((superior = arriba) != null) {
                    tareas.add(new ActivityManager.RunningTaskInfo());
                    tareas.get(0).topActivity = arriba.getComponentName();
                }
                shadowOf(am).setTasks(tareas);
            }
            // As with activities, one started service is handled per pass.
            Intent servicio = shadowOf(app).getNextStartedService();
            if (servicio != null) iniciarServicio(servicio);
            // A stored default connection while PageMain is on top means configuration is done,
            // whether from an earlier run or from the saved page.
            boolean conexion = arriba instanceof PageMain && PageMain.Entorno.ControlServicio.GetServicioConexionDefault() != null;
            if (arriba instanceof PageMain && !configurado && !conexion) {
                // The activity start this causes is opened at the head of the next pass, before
                // this check runs again.
                shadowOf(arriba).clickMenuItem(PageMain.PageBase.IdConfiguracion);
            } else if (arriba instanceof PageConfig && !configurado) {
                ((EditText) arriba.findViewById(R.id.EdDireccionConfig)).setText(servidor.split(":")[0]);
                ((EditText) arriba.findViewById(R.id.EdPuertoConfig)).setText(servidor.split(":")[1]);
                ((EditText) arriba.findViewById(R.id.EdPuertoClienteConfig)).setText(System.getProperty("arranque.puertovisor", ""));
                arriba.findViewById(R.id.BtGuardarConfig).performClick();
                // Set as soon as save is clicked, whatever the save did, so the page is never
                // filled twice.
                configurado = true;
            } else if (conexion && !pinEscrito) {
                ((EditText) arriba.findViewById(R.id.EdPin)).setText(pin);
                arriba.findViewById(R.id.BtLoginPin).performClick();
                pinEscrito = true;
            } else if (arriba instanceof PageMain && !pulsado && ((RecyclerView) arriba.findViewById(R.id.RecyclerDeptos)).getChildCount() > 0) {
                View fila = ((RecyclerView) arriba.findViewById(R.id.RecyclerDeptos)).getChildAt(0);
                System.out.println("   departamentos: " + textos(arriba.findViewById(R.id.RecyclerDeptos), new StringBuilder()));
                fila.performClick();
                pulsado = true;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void abrir(Intent intent) throws Exception {
        // Intents with no explicit component, or aimed at another package, are only printed and
        // never enter the stack.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            System.out.println(">> fuera de la app: " + intent);
            return;
        }
        // Pauses and stops the current top before building the new page, as a real launch orders
        // it.
        if (!Abiertas.isEmpty()) Abiertas.get(Abiertas.size() - 1).pause().stop();
        // Passing the intent makes it the page's getIntent; setup takes the page through create,
        // start and resume to visible.
        ActivityController<? extends Activity> c = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        Abiertas.add(c);
    }

    /** One instance per service class: a repeated start calls onStartCommand again on that same instance. */
    @SuppressWarnings("unchecked")
    private void iniciarServicio(Intent intent) throws Exception {
        // Requires an explicit component, as the service intents read here carry one.
        String clase = intent.getComponent().getClassName();
        if (!Servicios.containsKey(clase)) {
            System.out.println(">> servicio " + clase);
            Servicios.put(clase, Robolectric.buildService((Class<? extends Service>) Class.forName(clase), intent).create());
        }
        // withIntent swaps the intent on the reused instance, so onStartCommand sees the latest
        // start.
        Servicios.get(clase).withIntent(intent).startCommand(0, ++inicios);
    }

    private static StringBuilder textos(View v, StringBuilder sb) {
        // Hidden views end the walk for their whole subtree.
        if (!v.isShown()) return sb;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(" | ").append(((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
        return sb;
    }
}
