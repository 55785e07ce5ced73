/*
 * Issues the tablet's device web service calls on top of ServiceDeviceApp, one request per method.
 * Each method checks GetURLConexionServicio, puts the user header and any extra parameters into an
 * insertion-ordered map, turns it into request XML under an operation name, runs the request and
 * blocks on get() for the raw string, then converts that string with GetResponseHttp, passing an
 * instance of the expected result type. When the connection check is not positive, the Integer
 * methods return 0 and the others null; any exception yields null.
 */
package com.seltabex;

import android.util.Log;

import com.othello.clasesothello.AsyncTaskCompleteListener;
import com.othello.clasesothello.ClasesGenerales;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.ServiceDeviceApp;
import com.seltabex.clasescontrol.EntornoTablet;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

public class ServiceDevice extends ServiceDeviceApp {
    //CONSTRUCTOR
    public ServiceDevice(EntornoTablet Entorno,ControlServicios.Servicios Tipo,AsyncTaskCompleteListener<Object> Callback) {
        super(Entorno,Tipo,Callback);
    }


    /**
     * Returns the hotel date for the user, or null when there is no connection or the call fails.
     */
    public Date GetFechaHotelera(ClasesGenerales.CUserHeader UserHeader) {
        Date Respuesta=null;
        String XMLsend;
        try {
            int ResultConex=GetURLConexionServicio();
            // This Date is only handed to GetResponseHttp as the expected type and is never
            // returned itself, so no connection still gives null.
            Respuesta=new Date();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetFechaHoteleraUsuarioDevice", Datos);
                // get() makes the call synchronous: the calling thread waits here for the response
                // string.
                String Result=(String)execute("GetFechaHoteleraUsuarioDevice",XMLsend).get();

                return (Date)GetResponseHttp("GetFechaHoteleraUsuarioDevice",Respuesta,Result);
            }
        }
        catch (Exception ex) {
            Log.d("GetFechaHotelera", ex.getMessage());
        }
        return null;
    }


    /**
     * Package-private lookup of one department; ID_Depto goes into the map as a boxed Integer,
     * unlike ID_Cuenta in GetFactura, and failures return null without any log entry.
     */
    ClasesGenerales.CnfDeptoHotel BuscarDepartamentoUsuarioDevice(ClasesGenerales.CUserHeader UserHeader,int ID_Depto) {
        ClasesGenerales.CnfDeptoHotel Respuesta=null;
        try {
            int ResultConex=GetURLConexionServicio();
            Respuesta=new ClasesGenerales.CnfDeptoHotel();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);
                Datos.put("ID_Depto", ID_Depto);

                String XMLsend = GetRequestXml("GetDepartamentoUsuarioDevice", Datos);
                String Result=(String)execute("GetDepartamentoUsuarioDevice",XMLsend).get();

                return (ClasesGenerales.CnfDeptoHotel)GetResponseHttp("GetDepartamentoUsuarioDevice",Respuesta,Result);
            }
        }
        catch (Exception ex) {
        }
        return null;
    }


    /**
     * Returns the user's department list, or null when there is no connection, the response string
     * is null or the call fails.
     */
    public List<ClasesGenerales.CnfDeptoHotel> GetDepartamentoUsuario(ClasesGenerales.CUserHeader UserHeader) {
        String XMLsend;
        List<ClasesGenerales.CnfDeptoHotel> Respuesta=null;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {


                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetDepartamentosFrontUsuarioDevice", Datos);
                String Result=(String)execute("GetDepartamentosFrontUsuarioDevice",XMLsend).get();
                // For a list result GetResponseHttp gets an empty ArrayList plus the element class
                // CnfDeptoHotel instead of a single template object.
                if (Result!=null)
                    Respuesta=(List<ClasesGenerales.CnfDeptoHotel>)GetResponseHttp("GetDepartamentosFrontUsuarioDevice",new ArrayList<ClasesGenerales.CnfDeptoHotel>(),ClasesGenerales.CnfDeptoHotel.class,Result);
            }

            return Respuesta;
        }
        catch (Exception ex) {
            Log.d("GetDepartamentoUsuario", ex.getMessage());
        }
        return null;
    }

    /**
     * Sends the visor IP along with the user header; returns 0 when there is no connection and
     * null on failure, so 0 and null mean different outcomes.
     */
    public Integer EstadoPinVisorPuesto(ClasesGenerales.CUserHeader UserHeader,String IP_Visor) {
        Integer Respuesta=0;
        try {
            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {

                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);
                Datos.put("IPVisor", IP_Visor);

                String XMLsend = GetRequestXml("EstadoPinVisorPuestoUsuarioDevice", Datos);
                // This call runs through THREAD_POOL_EXECUTOR rather than execute, as do the three
                // Integer preference calls further down.
                String Result=(String)executeOnExecutor(THREAD_POOL_EXECUTOR,"EstadoPinVisorPuestoUsuarioDevice",XMLsend).get();

                // Respuesta, still 0 here, serves as the Integer template for the conversion.
                return (Integer)GetResponseHttp("EstadoPinVisorPuestoUsuarioDevice",Respuesta,Result);
            }
            return 0;
        }
        catch (Exception ex) {
            Log.d("PinVisorPuesto", ex.getMessage());
        }
        return null;
    }


    /**
     * Fetches the account summary for ID_Cuenta; null when there is no connection or the call
     * fails.
     */
    public ClasesGenerales.CuentaResumenTablet GetFactura(ClasesGenerales.CUserHeader UserHeader, int ID_Cuenta) {
        ClasesGenerales.CuentaResumenTablet Respuesta=null;
        try {
            int ResultConex=GetURLConexionServicio();
            Respuesta=new ClasesGenerales.CuentaResumenTablet();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);
                // The account id is sent as its decimal string, so 42 becomes "42".
                Datos.put("ID_Cuenta", String.valueOf(ID_Cuenta));

                String XMLsend = GetRequestXml("GetFacturaUsuarioDevice", Datos);
                String Result=(String)execute("GetFacturaUsuarioDevice",XMLsend).get();

                return (ClasesGenerales.CuentaResumenTablet)GetResponseHttp("GetFacturaUsuarioDevice",new ClasesGenerales.CuentaResumenTablet(),Result);
            }
        }
        catch (Exception ex) {
            Log.d("GetFactura", ex.getMessage());

        }
        return null;
    }

    /**
     * Returns the converted string from GetUrlWidgetTiempoUsuarioDevice; an empty string is the
     * template, and no connection returns Respuesta, which is null.
     */
    public String GetUrlWidgetTiempo(ClasesGenerales.CUserHeader UserHeader) {
        String Respuesta=null;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {

                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetUrlWidgetTiempoUsuarioDevice", Datos);
                String Result=(String)execute("GetUrlWidgetTiempoUsuarioDevice",XMLsend).get();

                return (String)GetResponseHttp("GetUrlWidgetTiempoUsuarioDevice","",Result);
            }

            return Respuesta;
        }
        catch (Exception ex) {
            Log.d("GetUrlWidgetTiempo", ex.getMessage());
        }
        return null;
    }

    /**
     * Same shape as GetUrlWidgetTiempo for the GetPreferenciaProteccionDatosAppUsuarioDevice
     * operation: string template "", null on no connection or failure.
     */
    public String GetPreferenciaProteccionDatosApp(ClasesGenerales.CUserHeader UserHeader) {
        String Respuesta=null;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {

                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetPreferenciaProteccionDatosAppUsuarioDevice", Datos);
                String Result=(String)execute("GetPreferenciaProteccionDatosAppUsuarioDevice",XMLsend).get();

                return (String)GetResponseHttp("GetPreferenciaProteccionDatosAppUsuarioDevice","",Result);
            }

            return Respuesta;
        }
        catch (Exception ex) {
            Log.d("GetProteccionDatosApp", ex.getMessage());
        }
        return null;
    }

    /**
     * Same string pattern for GetPreferenciaTextoCheckLGPDAppUsuarioDevice; its failures are
     * logged under the GetProteccionDatosApp tag, the same as the method above.
     */
    public String GetPreferenciaTextoCheckLGPDApp(ClasesGenerales.CUserHeader UserHeader) {
        String Respuesta=null;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {

                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetPreferenciaTextoCheckLGPDAppUsuarioDevice", Datos);
                String Result=(String)execute("GetPreferenciaTextoCheckLGPDAppUsuarioDevice",XMLsend).get();

                return (String)GetResponseHttp("GetPreferenciaTextoCheckLGPDAppUsuarioDevice","",Result);
            }

            return Respuesta;
        }
        catch (Exception ex) {
            Log.d("GetProteccionDatosApp", ex.getMessage());
        }
        return null;
    }


    /**
     * Same string pattern for GetPreferenciaTextoConsentimientoComercialUsuarioDevice, logged
     * under GetTextoComercial on failure.
     */
    public String GetPreferenciaTextoConsentimientoComercial(ClasesGenerales.CUserHeader UserHeader) {
        String Respuesta=null;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetPreferenciaTextoConsentimientoComercialUsuarioDevice", Datos);
                String Result=(String)execute("GetPreferenciaTextoConsentimientoComercialUsuarioDevice",XMLsend).get();

                return (String)GetResponseHttp("GetPreferenciaTextoConsentimientoComercialUsuarioDevice","",Result);
            }

            return Respuesta;
        }
        catch (Exception ex) {
            Log.d("GetTextoComercial", ex.getMessage());
        }
        return null;
    }




    /**
     * Integer preference with the same 0 versus null split as EstadoPinVisorPuesto: 0 without
     * connection, null on failure.
     */
    public Integer GetPreferenciaTimeOutCloseCuenta(ClasesGenerales.CUserHeader UserHeader) {
        Integer Respuesta=0;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetPreferenciaTimeOutCloseCuentaAppVisorUsuarioDevice", Datos);
                String Result=(String)executeOnExecutor(THREAD_POOL_EXECUTOR,"GetPreferenciaTimeOutCloseCuentaAppVisorUsuarioDevice",XMLsend).get();

                return (Integer)GetResponseHttp("GetPreferenciaTimeOutCloseCuentaAppVisorUsuarioDevice",Respuesta,Result);
            }
            return 0;
        }
        catch (Exception ex) {
            Log.d("TimeOutCloseCuenta", ex.getMessage());

        }
        return null;
    }


    /**
     * Converts into the seltabex ClasesGenerales.IDCadenaHotelCL, not the othello ClasesGenerales
     * used by every other method here, hence the fully qualified names; no connection returns
     * null.
     */
    public com.seltabex.clasescontrol.ClasesGenerales.IDCadenaHotelCL GetPreferenciaIDCadenaHotelCL(ClasesGenerales.CUserHeader UserHeader) {
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetPreferenciaIDCadenaHotelCLAppVisorUsuarioDevice", Datos);
                String Result=(String)execute("GetPreferenciaIDCadenaHotelCLAppVisorUsuarioDevice",XMLsend).get();

                return (com.seltabex.clasescontrol.ClasesGenerales.IDCadenaHotelCL)GetResponseHttp("GetPreferenciaIDCadenaHotelCLAppVisorUsuarioDevice",new com.seltabex.clasescontrol.ClasesGenerales.IDCadenaHotelCL(),Result);
            }

            return null;
        }
        catch (Exception ex) {
            Log.d("IDCadenaHotelCL", ex.getMessage());
        }
        return null;
    }


    /**
     * Integer preference read with a 0 template; returns 0 without connection and null when the
     * call fails.
     */
    public Integer GetPreferenciaAppClienteActiva(ClasesGenerales.CUserHeader UserHeader) {
        Integer Respuesta=0;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetPreferenciaAppClienteActivaUsuarioDevice", Datos);
                String Result=(String)executeOnExecutor(THREAD_POOL_EXECUTOR,"GetPreferenciaAppClienteActivaUsuarioDevice",XMLsend).get();

                return (Integer)GetResponseHttp("GetPreferenciaAppClienteActivaUsuarioDevice",Respuesta,Result);
            }
            return 0;
        }
        catch (Exception ex) {
            Log.d("AppClienteActiva", ex.getMessage());
        }
        return null;
    }

    /**
     * Same Integer pattern for GetActivadaWidgetTiempoUsuarioDevice, also run through
     * THREAD_POOL_EXECUTOR.
     */
    public Integer GetActivadaWidgetTiempo(ClasesGenerales.CUserHeader UserHeader) {
        Integer Respuesta=0;
        String XMLsend;
        try {

            int ResultConex=GetURLConexionServicio();
            if  (ResultConex>0) {
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);

                XMLsend = GetRequestXml("GetActivadaWidgetTiempoUsuarioDevice", Datos);
                String Result=(String)executeOnExecutor(THREAD_POOL_EXECUTOR,"GetActivadaWidgetTiempoUsuarioDevice",XMLsend).get();

                return (Integer)GetResponseHttp("GetActivadaWidgetTiempoUsuarioDevice",Respuesta,Result);
            }
            return 0;
        }
        catch (Exception ex) {
            Log.d("ActivadaWidgetTiempo", ex.getMessage());

        }
        return null;
    }
}
