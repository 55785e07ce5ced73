/*
 * Runs as a started service that every 30 seconds checks whether the app is running and, if not
 * and demo mode is off, starts PageMain. onStartCommand starts a single Timer whose first run is
 * immediate, and onDestroy cancels it. Each tick reads the saved demo flag from the CommonPrefs
 * shared preferences. It then tests the running processes and tasks through ActivityManager and
 * launches the activity with an autostart extra.
 */
package com.seltabex;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class VisorServiceTest extends Service {

    public int counter = 0;
    /**
     * Single shared Timer; null means no schedule is active, which startTimer relies on so a
     * second schedule is never stacked on the first.
     */
    private Timer timer;

    public VisorServiceTest()
    {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused with an exception, so the service can only be used by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.d("OTHELLO_VISOR", "OTHELLO_VISOR - VisorServiceTest onCreate() method.");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d("OTHELLO_VISOR", "OTHELLO_VISOR - VisorServiceTest onStartCommand() method.");

        // Repeated start commands are harmless, because startTimer ignores them while a timer
        // exists.
        startTimer();

        return super.onStartCommand(intent, flags, startId);

    }


    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Cancelling here stops the periodic task from launching the activity after the service is
        // gone.
        stoptimertask();
    }


    /**
     * Iniciamos el timer
     */
    public void startTimer() {

        try
        {
            //set a new Timer
            if(timer == null)
            {
                timer = new Timer();

                //schedule the timer, to wake up every 30 seconds
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the Timer's background thread, first with delay 0 right after
                        // scheduling and then every 30000 ms.
                        IniciamosAppOthelloVisor(getApplicationContext());
                    }
                }, 0, TimeUnit.SECONDS.toMillis(30));

            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    /**
     * Paramos el timer
     */
    public void stoptimertask()
    {

        //stop the timer, if it's not already null
        if (timer != null)
        {
            timer.cancel();
            // Clearing the reference lets a later startTimer create a fresh Timer, since a
            // cancelled Timer cannot be scheduled again.
            timer = null;
        }

    }

    private void IniciamosAppOthelloVisor(Context context)
    {
        // Example: a stored "1" gives 1 and blocks the relaunch; missing, empty or non-numeric
        // values give 0 and allow it.
        int ModoDemo = getLastModoDemo(context);
        String Mensaje;

        /* Si la app esta cerrada y no estamos en modo demo, la abrimos */
        if(IsAppRunning(context) != true && ModoDemo != 1) {
            try {

                Intent intent = new Intent(context, PageMain.class);
                // Needed because the activity is started from a service context, which has no task
                // of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("autostart", "1");
                context.startActivity(intent);

            } catch (Exception ex) {
                Log.d("OTHELLO_VISOR",ex.getMessage());
            }

            Mensaje = "Abrimos la app ";
        }
        else
        {
            Mensaje = "ya esta abierta la app ";
        }

        Log.d("OTHELLO_VISOR","OTHELLO_VISOR - IniciamosAppOthelloVisor - VISORSERVICE - " + Mensaje);

    }

    /**
     * Comprobamos si la app se esta ejecutando o no.
     */
    private boolean IsAppRunning(final Context context) {
        // The app counts as running only if a process named com.seltabex exists and a task's
        // top activity class name contains "com.seltabex".
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, so a null list is treated as not running.
        if (procInfos != null)
        {
            for (final ActivityManager.RunningAppProcessInfo processInfo : procInfos)
            {
                if (processInfo.processName.equals("com.seltabex"))
                {

                    // getRunningTasks is asked for at most 100 tasks, and tasks without a top
                    // activity are skipped.
                    for (ActivityManager.RunningTaskInfo taskInfo : activityManager.getRunningTasks(100)) {
                        if(taskInfo.topActivity != null && taskInfo.topActivity.getClassName().contains("com.seltabex")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }


    /**
     * Devolvemos el ultimo modo demo guardado.
     */
    public int getLastModoDemo(Context context)
    {
        Log.d("OTHELLO_VISOR", "ENRTOOOO EN LA APP");

        int Activada = 0;

        try
        {
            SharedPreferences settings = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String strId = settings.getString("LastModoDemo","");
            // The flag is stored as text. An empty value yields 0, and a non-numeric one makes
            // Integer.valueOf throw, which the empty catch also turns into 0.
            Activada = strId == null || strId.isEmpty() ? 0 : Integer.valueOf(strId);
        }
        catch (Exception ex)
        {
        }

        return Activada;
    }

}
