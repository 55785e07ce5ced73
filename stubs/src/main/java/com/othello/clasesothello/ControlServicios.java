// Sustituto reducido de la libreria del fabricante: conexiones con el servidor del hotel guardadas en SQLite.
package com.othello.clasesothello;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ControlServicios
{
    public static class Servicios
    {
        public int ID;
        public String Nombre;
        public String Direccion;
        public int Puerto;
        public int PuertoCliente;
        public int Duracion;
        public int RefrescarAemet;
        public int TiempoRefreshImagesCarrusel;
        public int DuracionImgPostAccion;
        public int SwitchWifiState;
        public int Modo_Demo;
    }

    EntornoApp Entorno;

    public ControlServicios(EntornoApp contxt)
    {
        Entorno = contxt;
    }

    public Servicios GetServicioConexionDefault()
    {
        List<Servicios> lista = Leer("PorDefecto = 1");
        return lista.isEmpty() ? null : lista.get(0);
    }

    /* Inserta (ID 0) o actualiza la conexion y la deja como la conexion por defecto */
    public void GuardarServicio(Servicios s)
    {
        SQLiteDatabase bd = Entorno.GetBD();
        ContentValues v = new ContentValues();
        v.put("Nombre", s.Nombre);
        v.put("Direccion", s.Direccion);
        v.put("Puerto", s.Puerto);
        v.put("PuertoCliente", s.PuertoCliente);
        v.put("Duracion", s.Duracion);
        v.put("RefrescarAemet", s.RefrescarAemet);
        v.put("TiempoRefreshImagesCarrusel", s.TiempoRefreshImagesCarrusel);
        v.put("DuracionImgPostAccion", s.DuracionImgPostAccion);
        v.put("SwitchWifiState", s.SwitchWifiState);
        v.put("Modo_Demo", s.Modo_Demo);
        v.put("PorDefecto", 1);

        ContentValues sinDefecto = new ContentValues();
        sinDefecto.put("PorDefecto", 0);
        bd.update("Servicios", sinDefecto, null, null);

        if (s.ID == 0)
            s.ID = (int) bd.insert("Servicios", null, v);
        else
            bd.update("Servicios", v, "ID = ?", new String[]{String.valueOf(s.ID)});
        Entorno.ServicioConexion = s;
    }

    private List<Servicios> Leer(String filtro)
    {
        List<Servicios> lista = new ArrayList<>();
        try (Cursor c = Entorno.GetBD().query("Servicios", null, filtro, null, null, null, "ID"))
        {
            while (c.moveToNext())
            {
                Servicios s = new Servicios();
                s.ID = c.getInt(c.getColumnIndexOrThrow("ID"));
                s.Nombre = c.getString(c.getColumnIndexOrThrow("Nombre"));
                s.Direccion = c.getString(c.getColumnIndexOrThrow("Direccion"));
                s.Puerto = c.getInt(c.getColumnIndexOrThrow("Puerto"));
                s.PuertoCliente = c.getInt(c.getColumnIndexOrThrow("PuertoCliente"));
                s.Duracion = c.getInt(c.getColumnIndexOrThrow("Duracion"));
                s.RefrescarAemet = c.getInt(c.getColumnIndexOrThrow("RefrescarAemet"));
                s.TiempoRefreshImagesCarrusel = c.getInt(c.getColumnIndexOrThrow("TiempoRefreshImagesCarrusel"));
                s.DuracionImgPostAccion = c.getInt(c.getColumnIndexOrThrow("DuracionImgPostAccion"));
                s.SwitchWifiState = c.getInt(c.getColumnIndexOrThrow("SwitchWifiState"));
                s.Modo_Demo = c.getInt(c.getColumnIndexOrThrow("Modo_Demo"));
                lista.add(s);
            }
        }
        return lista;
    }
}
