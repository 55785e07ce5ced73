/*
 * Extends the base version control so that, on construction and on reset, the installed app's
 * version code is read from the package manager and recorded through the environment. An existing
 * database is treated as coming from version 1, and a fresh one as already at the current version.
 */
package com.seltabex.clasescontrol;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.othello.clasesothello.ControlCambioVersion;

public class ControlCambioVersionTablet extends ControlCambioVersion
{
    EntornoTablet Entorno;

    public ControlCambioVersionTablet(EntornoTablet contxt)
    {
        super(contxt);

        Entorno = contxt;

        // Runs only after Entorno is assigned, since the override reads it.
        UpdateVersionBD();
    }


    @Override
    public boolean UpdateVersionBD()
    {
        super.UpdateVersionBD();

        /* Obtenemos la version actual de la app */
        long versionCode = 0;
        try
        {
            PackageInfo pInfo = Entorno.Contexto.getPackageManager().getPackageInfo(Entorno.Contexto.getPackageName(), 0);

            // getLongVersionCode exists from API 28 on; older devices use the int field. If the
            // package lookup fails, the code stays 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                versionCode = pInfo.getLongVersionCode();
            else
                versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        /* Si ya existia la BD partimos de la version 1 */
        int OldVersionCode = Entorno.ExistiaBD ? 1 : (int)versionCode;

        Entorno.GetVersionApp(Entorno.NameApp, OldVersionCode);

        /* Guardo la nueva version */
        Entorno.SaveVersionApp(Entorno.NameApp, (int)versionCode);

        return true;
    }


    @Override
    public void ReiniciarCambioVersion()
    {
        super.ReiniciarCambioVersion();

        // The stored version is set back to 1 before UpdateVersionBD records the current one
        // again.
        Entorno.SaveVersionApp(Entorno.NameApp, 1);

        //Forzamos UpdateVersionBD
        UpdateVersionBD();
    }
}
