package com.seltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import servidorhotel.ServidorHotel;

/** Arranca el servidor del hotel sustituto (datos de stubs/servidor) en puertos libres para cada prueba. */
@RunWith(RobolectricTestRunner.class)
public abstract class PruebaBase
{
    protected ServidorHotel servidor;
    protected Application app;

    @Before
    public void iniciarServidor() throws Exception
    {
        PageMain.Entorno = null;
        PageMain.PageBase = null;
        app = RuntimeEnvironment.getApplication();
        servidor = new ServidorHotel(new File("stubs/servidor/datos.json"), 0, 0);
        servidor.iniciar();
    }

    @After
    public void pararServidor()
    {
        servidor.parar();
    }

    /** Guarda como conexion por defecto el servidor de la prueba y apunta la app cliente a el */
    protected ControlServicios.Servicios configurarConexion() throws Exception
    {
        EntornoApp entorno = PageMain.Entorno != null ? PageMain.Entorno : new EntornoApp(app, null, "", "othellovisortablet.sqlite", "");
        ControlServicios.Servicios s = new ControlServicios.Servicios();
        s.Nombre = "Hotel Mirador";
        s.Direccion = "127.0.0.1";
        s.Puerto = servidor.getPuerto();
        try (ServerSocket libre = new ServerSocket(0))
        {
            s.PuertoCliente = libre.getLocalPort();
        }
        entorno.ControlServicio.GuardarServicio(s);
        app.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit()
                .putString("URLConexionAppCliente", "http://127.0.0.1:" + servidor.getPuerto() + "/api/AppClienteData").commit();
        return s;
    }

    /** Crea la siguiente actividad que la app ha pedido abrir */
    protected <T extends Activity> T abrirSiguiente(Class<T> clase)
    {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no se abrio ninguna actividad", intent);
        assertEquals(clase.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clase, intent).setup().get();
    }

    /** Procesa la cola principal hasta que se cumpla la condicion */
    protected void esperar(BooleanSupplier condicion, long ms) throws InterruptedException
    {
        long fin = System.currentTimeMillis() + ms;
        while (true)
        {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean())
                return;
            assertTrue("tiempo agotado", System.currentTimeMillis() < fin);
            Thread.sleep(20);
        }
    }

    protected PageMain pageMain;

    /** Abre PageMain con el intent dado (permiso de superposicion concedido) */
    protected PageMain abrirPageMain(Intent intent)
    {
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
        return pageMain = Robolectric.buildActivity(PageMain.class, intent).setup().get();
    }

    /** Abre PageMain como el lanzador, escribe el PIN y pulsa el boton de login */
    protected PageMain escribirPin(String pin)
    {
        abrirPageMain(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((android.widget.EditText) pageMain.findViewById(R.id.EdPin)).setText(pin);
        pageMain.findViewById(R.id.BtLoginPin).performClick();
        return pageMain;
    }

    /** Conexion (si no hay), PIN del primer usuario de los datos, primer departamento: devuelve el PageVisor que abre la app */
    protected PageVisor entrarAlVisor() throws Exception
    {
        if (new EntornoApp(app, null, "", "othellovisortablet.sqlite", "").ControlServicio.GetServicioConexionDefault() == null)
            configurarConexion();
        androidx.recyclerview.widget.RecyclerView deptos = escribirPin(servidor.Datos.getAsJsonArray("usuarios").get(0)
                .getAsJsonObject().get("Pin").getAsString()).findViewById(R.id.RecyclerDeptos);
        esperar(() -> deptos.getChildCount() > 0, 10000);
        deptos.getChildAt(0).performClick();
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
        return abrirSiguiente(PageVisor.class);
    }

    private final java.util.List<Activity> creadas = new java.util.ArrayList<>();

    /** Anota las actividades de la prueba: al final se destruyen (sus temporizadores publicarian en las pruebas siguientes) */
    @Before
    public void anotarActividades()
    {
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            public void onActivityCreated(Activity a, android.os.Bundle b) { creadas.add(a); }
            public void onActivityDestroyed(Activity a) { creadas.remove(a); }
            public void onActivityStarted(Activity a) { }
            public void onActivityResumed(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, android.os.Bundle b) { }
        });
    }

    @After
    public void destruirActividades()
    {
        for (Activity a : new java.util.ArrayList<>(creadas))
            ((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().callActivityOnDestroy(a);
    }
}
