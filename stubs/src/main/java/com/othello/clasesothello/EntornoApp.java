// Sustituto reducido de la libreria del fabricante: entorno comun (base de datos, navegacion, red, usuario).
package com.othello.clasesothello;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.othello.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntornoApp
{
    public Context Contexto;
    public Activity CurrentActivity;
    public ClasesGenerales.CUserHeader UserHeader;
    public ControlServicios.Servicios ServicioConexion;
    public ControlServicios ControlServicio;
    public AsyncTaskCompleteListener<Object> ActualCallBack;
    public String LastPinConected;
    public boolean ExistiaBD;
    public String NameApp;

    private String NombreBD;
    private static SQLiteOpenHelper AyudanteBD;
    private static final Set<Activity> ActivitiesAbiertas = Collections.synchronizedSet(new HashSet<Activity>());
    private static Application AppRegistrada;

    public EntornoApp(Context contexto, AppCompatActivity ActualActivity, String pathBD, String nombreBD, String linkfirebase)
    {
        Contexto = contexto;
        CurrentActivity = ActualActivity;
        NombreBD = nombreBD;
        NameApp = contexto.getPackageName();
        Inicializar();
    }

    public void Inicializar()
    {
        ExistiaBD = Contexto.getDatabasePath(NombreBD).exists();
        ControlServicio = new ControlServicios(this);

        // Una sola conexion a la base de datos y un solo registro de actividades por proceso
        Application app = (Application) Contexto.getApplicationContext();
        if (AppRegistrada != app || !NombreBD.equals(AyudanteBD.getDatabaseName()))
        {
            if (AyudanteBD != null)
                AyudanteBD.close();
            AyudanteBD = new SQLiteOpenHelper(app, NombreBD, null, 1)
            {
                @Override
                public void onCreate(SQLiteDatabase bd) { ControlCambioVersion.CrearTablas(bd); }

                @Override
                public void onUpgrade(SQLiteDatabase bd, int anterior, int nueva) { ControlCambioVersion.CrearTablas(bd); }
            };
        }
        if (AppRegistrada != app)
        {
            AppRegistrada = app;
            ActivitiesAbiertas.clear();
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
            {
                public void onActivityCreated(Activity a, Bundle b) { ActivitiesAbiertas.add(a); }
                public void onActivityDestroyed(Activity a) { ActivitiesAbiertas.remove(a); }
                public void onActivityStarted(Activity a) { }
                public void onActivityResumed(Activity a) { }
                public void onActivityPaused(Activity a) { }
                public void onActivityStopped(Activity a) { }
                public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            });
        }
    }

    public SQLiteDatabase GetBD()
    {
        return AyudanteBD.getWritableDatabase();
    }

    public int GetVersionApp(String app, int defecto)
    {
        try (Cursor c = GetBD().rawQuery("SELECT Version FROM VersionesApp WHERE App = ?", new String[]{app}))
        {
            if (c.moveToFirst())
                return c.getInt(0);
        }
        SaveVersionApp(app, defecto);
        return defecto;
    }

    public void SaveVersionApp(String app, int version)
    {
        ContentValues valores = new ContentValues();
        valores.put("App", app);
        valores.put("Version", version);
        GetBD().insertWithOnConflict("VersionesApp", null, valores, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void Show(Activity origen, Class<?> destino, HashMap<String, String> extras)
    {
        Intent intent = new Intent(origen, destino);
        if (extras != null)
            for (Map.Entry<String, String> extra : extras.entrySet())
                intent.putExtra(extra.getKey(), extra.getValue());
        origen.startActivity(intent);
    }

    public void showSnackBarEstatico(final View v, final String texto)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run() { Snackbar.make(v, texto, Snackbar.LENGTH_LONG).show(); }
        });
    }

    public boolean isNetworkAvailable(String host)
    {
        ConnectivityManager cm = (ConnectivityManager) Contexto.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo red = cm.getActiveNetworkInfo();
        if (red == null || !red.isConnected())
            return false;
        try
        {
            if (host != null && !host.isEmpty())
                InetAddress.getByName(host);
            return true;
        }
        catch (Exception ex)
        {
            return false;
        }
    }

    /* Primera IPv4 de la maquina que no sea de loopback */
    public String getIpDispositivo()
    {
        try
        {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress dir : Collections.list(ni.getInetAddresses()))
                    if (dir instanceof Inet4Address && !dir.isLoopbackAddress())
                        return dir.getHostAddress();
        }
        catch (Exception ex)
        {
        }
        return "127.0.0.1";
    }

    public void SetUsuarioConectado(ClasesGenerales.CResultadoOthelloLogin r)
    {
        UserHeader = r.UserHeader;
        LastPinConected = r.Pin;
    }

    /* Si la actividad llega desde una notificacion, muestra su detalle sobre la ultima pagina abierta */
    public static void AccesoDesdeNotificacion(Activity actual, Activity ultima, boolean existiaEntorno)
    {
        Intent intent = actual.getIntent();
        if (intent == null || !"1".equals(intent.getStringExtra("notificacion")))
            return;

        final Dialog dialogo = new Dialog(ultima);
        dialogo.setContentView(R.layout.dialogdetallenotificacion);
        ((TextView) dialogo.findViewById(R.id.Ed_titulo)).setText(intent.getStringExtra("titulo"));
        ((TextView) dialogo.findViewById(R.id.Ed_Mensaje)).setText(intent.getStringExtra("body"));
        ((TextView) dialogo.findViewById(R.id.Ed_fecha)).setText(intent.getStringExtra("fecha"));
        dialogo.findViewById(R.id.Bt_DialogAceptar).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { dialogo.dismiss(); }
        });
        dialogo.show();

        // Con un entorno previo la pagina que ya estaba abierta queda al frente
        if (existiaEntorno && actual != ultima)
            actual.finish();
    }

    public static boolean EsUnicaActivityAbierta(Activity a)
    {
        synchronized (ActivitiesAbiertas)
        {
            return ActivitiesAbiertas.isEmpty() || (ActivitiesAbiertas.size() == 1 && ActivitiesAbiertas.contains(a));
        }
    }
}
