// Sustituto reducido de la libreria del fabricante: servicio JSON (Gson) de la app cliente (POST <url>/<operacion>).
package com.othello.clasesothello;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ServiceDeviceJSON extends AsyncTask<String, Void, Object>
{
    public EntornoApp Entorno;
    protected AsyncTaskCompleteListener<Object> CallBack;
    /* Con true se registran en el log la peticion y la respuesta */
    public boolean Depurar;

    public ServiceDeviceJSON(EntornoApp contxt, AsyncTaskCompleteListener<Object> callback, boolean depurar)
    {
        Entorno = contxt;
        CallBack = callback;
        Depurar = depurar;
    }

    public String GetRequestJSON(Object datos)
    {
        return new Gson().toJson(datos);
    }

    /* params: url, operacion, json; devuelve el texto de la respuesta o null si falla */
    @Override
    protected Object doInBackground(String... params)
    {
        try
        {
            HttpURLConnection con = (HttpURLConnection) new URL(params[0] + "/" + params[1]).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setConnectTimeout(10000);
            con.setReadTimeout(30000);
            con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream os = con.getOutputStream())
            {
                os.write(params[2].getBytes(StandardCharsets.UTF_8));
            }
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            ByteArrayOutputStream texto = new ByteArrayOutputStream();
            try (InputStream is = con.getInputStream())
            {
                byte[] buffer = new byte[8192];
                for (int n; (n = is.read(buffer)) > 0; )
                    texto.write(buffer, 0, n);
            }
            if (Depurar)
                Log.d("ServiceDeviceJSON", params[1] + " " + params[2] + " -> " + texto);
            return texto.toString("UTF-8");
        }
        catch (Exception ex)
        {
            Log.d("ServiceDeviceJSON", params[1] + ": " + ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Object resultado)
    {
        if (CallBack != null)
            CallBack.onTaskComplete(resultado);
    }

    /* null si no hubo respuesta; destino si la respuesta es el JSON null */
    public Object GetResponseHttp(Object destino, String data, Type tipo)
    {
        if (data == null)
            return null;
        Object resultado = new Gson().fromJson(data, tipo);
        return resultado == null ? destino : resultado;
    }
}
