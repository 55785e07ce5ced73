/*
 * Data for one row of HabitacionAppClienteAdapter, which displays only imagen, Titulo and
 * Descripcion.
 */
package com.seltabex.clasescontrol;

import android.graphics.Bitmap;

public class ItemHabitacionAppCliente
{
    public int ID_Hotel;
    public int ID;
    public int Resource;
    public int ResourceIcon;
    public String Titulo;
    public String Descripcion;
    public Bitmap imagen;
}
