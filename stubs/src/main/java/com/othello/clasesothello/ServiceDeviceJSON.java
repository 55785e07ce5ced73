// Sustituto reducido de la libreria del fabricante: servicio JSON (Gson) de la app cliente (POST <url>/<operacion>).
package com.othello.clasesothello;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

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
            String texto = ServiceDeviceApp.EnviarPost(params[0] + "/" + params[1], params[2], "application/json");
            if (Depurar)
                Log.d("ServiceDeviceJSON", params[1] + " " + params[2] + " -> " + texto);
            return texto;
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
