/*
 * Fetches hotel client-app data from the server and returns it as typed lists: rooms, images, main
 * images and room services. Each public method follows the same path. It takes the server address
 * from the shared EntornoTablet and turns the parameter object into JSON with GetRequestJSON. It
 * then runs this instance on THREAD_POOL_EXECUTOR with the address, an operation name and the
 * JSON, and waits for the response text through get(). Finally GetResponseHttp parses that text
 * into a list using a Gson TypeToken. On failure, each method logs and returns null instead of
 * throwing.
 */
package com.seltabex;

import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.othello.clasesothello.AsyncTaskCompleteListener;
import com.othello.clasesothello.ServiceDeviceJSON;
import com.seltabex.clasescontrol.ClasesGenerales;
import com.seltabex.clasescontrol.EntornoTablet;

import java.util.ArrayList;
import java.util.List;

public class ServiceDeviceAppCliente extends ServiceDeviceJSON
{
    /**
     * Environment passed to the constructor; kept so every request can ask it for the current
     * server address.
     */
    private EntornoTablet Entorno;

    public ServiceDeviceAppCliente(EntornoTablet contxt, AsyncTaskCompleteListener<Object> callback)
    {
        super(contxt, callback,false);

        Entorno = contxt;
    }


    public List<com.othello.clasesothello.ClasesGenerales.HabitacionCL> GetHabitacionesHotelCL(com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param)
    {
        try
        {
            String data = "";
            // The address is read on every call, not cached, so a change in the environment
            // applies to the next request.
            String strURL=Entorno.GetURLConexion();

            String info = GetRequestJSON(param);

            // The second argument names the server operation; get() makes this call wait until the
            // background work yields the response, which is then cast to String.
            data =(String) this.executeOnExecutor(
                    this.THREAD_POOL_EXECUTOR,
                    strURL,
                    "GetHabitacionesHotelCLAppCliente",
                    info).get();

            // GetResponseHttp gets an empty typed list plus the TypeToken type so Gson builds
            // HabitacionCL elements rather than generic maps; the raw ArrayList cast is unchecked.
            return (ArrayList) GetResponseHttp(new ArrayList<com.othello.clasesothello.ClasesGenerales.HabitacionCL>(),data, new TypeToken<ArrayList<com.othello.clasesothello.ClasesGenerales.HabitacionCL>>() {}.getType());
        }
        catch (Exception ex)
        {
            // Failures in serialising, the request or parsing all end here, and the caller then
            // sees null rather than an empty list, so callers must check for null.
            Log.d("GetHabitacionesHotelCL", ex.getMessage());
        }

        return null;
    }

    public List<com.othello.clasesothello.ClasesGenerales.ImagenesCL> GetImagenesCL(com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param)
    {
        try
        {
            String data = "";
            String strURL=Entorno.GetURLConexion();

            String info = GetRequestJSON(param);

            data =(String) this.executeOnExecutor(
                    this.THREAD_POOL_EXECUTOR,
                    strURL,
                    "GetImagenesCLAppCliente",
                    info).get();

            return (ArrayList) GetResponseHttp(new ArrayList<com.othello.clasesothello.ClasesGenerales.ImagenesCL>(),data, new TypeToken<ArrayList<com.othello.clasesothello.ClasesGenerales.ImagenesCL>>() {}.getType());
        }
        catch (Exception ex)
        {
            Log.d("GetImagenesCL", ex.getMessage());
        }

        return null;
    }

    public List<com.othello.clasesothello.ClasesGenerales.ImagenesCL> GetImagenesCLPrincipal(com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param)
    {
        try
        {
            String data = "";
            String strURL=Entorno.GetURLConexion();

            String info = GetRequestJSON(param);

            // Only the operation name differs from GetImagenesCL; the response is parsed into the
            // same ImagenesCL element type.
            data =(String) this.executeOnExecutor(
                    this.THREAD_POOL_EXECUTOR,
                    strURL,
                    "GetImagenesPrincipalVisorApp",
                    info).get();

            return (ArrayList) GetResponseHttp(new ArrayList<com.othello.clasesothello.ClasesGenerales.ImagenesCL>(),data, new TypeToken<ArrayList<com.othello.clasesothello.ClasesGenerales.ImagenesCL>>() {}.getType());
        }
        catch (Exception ex)
        {
            // Logs under the GetImagenesCL tag, so entries from both image methods look alike in
            // the log.
            Log.d("GetImagenesCL", ex.getMessage());
        }

        return null;
    }

    public List<com.othello.clasesothello.ClasesGenerales.ServicioCL> GetServiciosHabHotel(com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param)
    {
        try
        {
            String data = "";
            String strURL=Entorno.GetURLConexion();

            String info = GetRequestJSON(param);

            data =(String) this.executeOnExecutor(
                    this.THREAD_POOL_EXECUTOR,
                    strURL,
                    "GetServiciosCLAppCliente",
                    info).get();

            // Same flow as the calls above, with elements parsed as ServicioCL; null again signals
            // any failure.
            return (ArrayList) GetResponseHttp(new ArrayList<com.othello.clasesothello.ClasesGenerales.ServicioCL>(),data, new TypeToken<ArrayList<com.othello.clasesothello.ClasesGenerales.ServicioCL>>() {}.getType());
        }
        catch (Exception ex)
        {
            Log.d("GetServiciosHabHotel", ex.getMessage());
        }

        return null;
    }

}
