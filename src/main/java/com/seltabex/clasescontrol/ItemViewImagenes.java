package com.seltabex.clasescontrol;

import android.graphics.Bitmap;

/**
 * One page for ViewImagenesAdapter, which displays only imagen and Titulo.
 */
public class ItemViewImagenes
{
    public String Grafico;
    public String Titulo;
    public String UrlImagen;
    public Bitmap imagen;
    public boolean EsLocal;
}
