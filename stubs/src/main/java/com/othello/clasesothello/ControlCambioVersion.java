// Sustituto reducido de la libreria del fabricante: esquema de la base de datos y versiones de la app.
package com.othello.clasesothello;

import android.database.sqlite.SQLiteDatabase;

public class ControlCambioVersion
{
    protected EntornoApp EntornoBase;

    public ControlCambioVersion(EntornoApp contxt)
    {
        EntornoBase = contxt;
    }

    /* Crea las tablas de la libreria que aun no existan */
    static void CrearTablas(SQLiteDatabase bd)
    {
        bd.execSQL("CREATE TABLE IF NOT EXISTS Servicios (ID INTEGER PRIMARY KEY AUTOINCREMENT, Nombre TEXT, Direccion TEXT, Puerto INTEGER, "
                + "PuertoCliente INTEGER, Duracion INTEGER, RefrescarAemet INTEGER, TiempoRefreshImagesCarrusel INTEGER, "
                + "DuracionImgPostAccion INTEGER, SwitchWifiState INTEGER, Modo_Demo INTEGER, PorDefecto INTEGER)");
        bd.execSQL("CREATE TABLE IF NOT EXISTS VersionesApp (App TEXT PRIMARY KEY, Version INTEGER)");
    }

    public boolean UpdateVersionBD()
    {
        CrearTablas(EntornoBase.GetBD());
        return true;
    }

    /* Olvida las versiones guardadas para que se vuelvan a registrar */
    public void ReiniciarCambioVersion()
    {
        EntornoBase.GetBD().delete("VersionesApp", null, null);
    }
}
