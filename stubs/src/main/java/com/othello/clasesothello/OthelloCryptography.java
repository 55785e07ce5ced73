// Sustituto reducido de la libreria del fabricante: codificacion Base64 de los datos del visor.
package com.othello.clasesothello;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class OthelloCryptography
{
    public static String CodificarBase64(byte[] datos)
    {
        return Base64.encodeToString(datos, Base64.NO_WRAP);
    }

    public static String DecodificarBase64(String texto)
    {
        return new String(Base64.decode(texto, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
