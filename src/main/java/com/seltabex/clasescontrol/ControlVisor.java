/*
 * Caches viewer settings and client-app data fetched from the server so each value is normally
 * requested once. Each setting getter checks whether its field still holds its empty marker: "" or
 * null for text, -1 for numbers, null for objects. If so, it asks Entorno.ServicioTablet() with
 * the environment's UserHeader and stores the answer. Room, image and service lookups go through
 * Entorno.ServicioTabletAppCliente(). Per-room services and images are stored on the cached room
 * objects themselves. A null or empty answer is never kept as final, so the next call asks the
 * server again.
 */
package com.seltabex.clasescontrol;

import java.util.List;

public class ControlVisor
{
    private String UrlWidgetTiempo="";
    private String ProteccionDatos="";
    private String TextoCheckLGPD="";
    private String TextoConsentimientoComercial="";

    /**
     * -1 means not loaded yet; if the server itself returns -1, the value is fetched again on
     * every call.
     */
    int ProtocoloVersion = -1;
    int TimeOutCloseCuenta = -1;
    ClasesGenerales.IDCadenaHotelCL DatosCadenaHotelCL = null;
    int AppClienteActiva = -1;
    int ActivaUrlWidgetTiempo = -1;
    /**
     * Room list shared by every room lookup below; each room's services and images are cached on
     * these objects.
     */
    List<com.othello.clasesothello.ClasesGenerales.HabitacionCL> Habitaciones = null;
    List<com.othello.clasesothello.ClasesGenerales.ImagenesCL> ImagenesPrincipal = null;

    EntornoTablet Entorno;



    public ControlVisor(EntornoTablet contxt)
    {
        Entorno = contxt;
    }

    /**
     * Resets the text settings, the timeout, the chain and hotel ids and the two activation flags.
     * ProtocoloVersion, Habitaciones and ImagenesPrincipal keep their cached values.
     */
    public void ClearConfiguraciones()
    {
        UrlWidgetTiempo="";
        ProteccionDatos="";
        TextoCheckLGPD="";
        TextoConsentimientoComercial="";

        TimeOutCloseCuenta = -1;
        DatosCadenaHotelCL = null;
        AppClienteActiva = -1;
        ActivaUrlWidgetTiempo = -1;
    }


    public String GetUrlWidgetTiempo()
    {
        if(UrlWidgetTiempo == null || UrlWidgetTiempo.isEmpty())
        {
            UrlWidgetTiempo = Entorno.ServicioTablet().GetUrlWidgetTiempo(Entorno.UserHeader);

            // Applied only when the text contains no "https" at all. replace then changes every
            // "http" in it, so a value starting "http:" becomes "https:", and any other "http"
            // inside is changed too.
            if(UrlWidgetTiempo != null && !UrlWidgetTiempo.isEmpty())
                UrlWidgetTiempo = UrlWidgetTiempo.contains("https")? UrlWidgetTiempo : UrlWidgetTiempo.replace("http", "https");
        }

        return UrlWidgetTiempo;
    }

    public int GetActivadaWidgetTiempo()
    {
        if(ActivaUrlWidgetTiempo == -1)
        {
            ActivaUrlWidgetTiempo = Entorno.ServicioTablet().GetActivadaWidgetTiempo(Entorno.UserHeader);
        }

        return ActivaUrlWidgetTiempo;
    }

    public String GetPreferenciaProteccionDatosApp()
    {
        if(ProteccionDatos == null || ProteccionDatos.isEmpty())
            ProteccionDatos = Entorno.ServicioTablet().GetPreferenciaProteccionDatosApp(Entorno.UserHeader);

        return ProteccionDatos;
    }

    /**
     * Devuelve que protocolo tenemos que utilizar
     */
    public int GetProtocolo()
    {
        if(ProtocoloVersion == -1)
            ProtocoloVersion= Entorno.ServicioTablet().GetVersionProtocolo(Entorno.UserHeader);

        return ProtocoloVersion;
    }

    /**
     * Devolvemos el texto para mostrar los checks de LGPD
     */
    public String GetPreferenciaTextoCheckLGPD()
    {
        if(TextoCheckLGPD == null || TextoCheckLGPD.isEmpty())
            TextoCheckLGPD = Entorno.ServicioTablet().GetPreferenciaTextoCheckLGPDApp(Entorno.UserHeader);

        return TextoCheckLGPD;
    }

    /**
     * Devolvemos el texto para mostrar los consentimientos comerciales
     */
    public String GetPreferenciaTextoConsentimientoComercial()
    {
        if(TextoConsentimientoComercial == null || TextoConsentimientoComercial.isEmpty())
            TextoConsentimientoComercial = Entorno.ServicioTablet().GetPreferenciaTextoConsentimientoComercial(Entorno.UserHeader);

        return TextoConsentimientoComercial;
    }


    /**
     * Indica si la app cliente esta activa o no
     */
    public int GetPreferenciaAppClienteActiva()
    {
        if(AppClienteActiva == -1)
            AppClienteActiva = Entorno.ServicioTablet().GetPreferenciaAppClienteActiva(Entorno.UserHeader);

        return AppClienteActiva;
    }

    /**
     * Indica el tiempo del timeout para cerrar la cuenta
     */
    public int GetPreferenciaTimeOutCloseCuenta()
    {
        if(TimeOutCloseCuenta == -1)
            TimeOutCloseCuenta = Entorno.ServicioTablet().GetPreferenciaTimeOutCloseCuenta(Entorno.UserHeader);

        return TimeOutCloseCuenta;
    }


    public ClasesGenerales.IDCadenaHotelCL GetPreferenciaIDCadenaHotelCL()
    {
        if(DatosCadenaHotelCL == null)
            DatosCadenaHotelCL = Entorno.ServicioTablet().GetPreferenciaIDCadenaHotelCL(Entorno.UserHeader);

        return DatosCadenaHotelCL;
    }


    /**
     * Devolvemos la informacion de las habitaciones del hotel
     */
    public List<com.othello.clasesothello.ClasesGenerales.HabitacionCL> GetHabitacionesHotelCL(int id_cadena, int id_hotel, int id_idioma)
    {
        /*Solo buscamos si no existen o si llega una lista vacia */
        if(Habitaciones == null || (Habitaciones != null && Habitaciones.size() == 0))
        {
            // The cache is not keyed: once a non-empty list is stored, later calls get it back
            // whatever chain, hotel or language ids they pass.
            com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param = new com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente();
            param.id_cadena = id_cadena;
            param.id_hotel = id_hotel;
            param.id_idioma = id_idioma;

            // A null from the service is stored as is and triggers a new request on the next call.
            this.Habitaciones = Entorno.ServicioTabletAppCliente().GetHabitacionesHotelCL(param);
        }

        return this.Habitaciones;
    }

    /**
     * Devolvemos los servicios de las habitaciones
     */
    public List<com.othello.clasesothello.ClasesGenerales.ServicioCL> GetServiciosHabHotel(int id_cadena, int id_hotel, int id_idioma, int id_rsv_ref)
    {
         // The room id comes first in this call; the call may also trigger the room list fetch.
         com.othello.clasesothello.ClasesGenerales.HabitacionCL Hab = this.GetHabitacionHotel(id_rsv_ref, id_cadena, id_hotel, id_idioma);

        /*Solo buscamos si no existen o si llega una lista vacia */
        if(Hab == null || Hab.servicios == null || Hab.servicios.size() == 0)
        {
            com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param = new com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente();
            param.id_cadena = id_cadena;
            param.id_hotel = id_hotel;
            param.id_idioma = id_idioma;
            // The room is addressed by clase_ref "R" together with its id in id_rsv_ref.
            param.clase_ref = ClasesGenerales.ClaseRefAppCliente.Habitacion.clase;
            param.id_rsv_ref = id_rsv_ref;

            List<com.othello.clasesothello.ClasesGenerales.ServicioCL> Servicios = Entorno.ServicioTabletAppCliente().GetServiciosHabHotel(param);

            // Services are written back only onto a room found in the cache and only when
            // non-empty, so later calls return them without a request.
            if(Hab != null && Servicios != null && Servicios.size() > 0)
                Hab.servicios = Servicios;


            // Returned even when no cached room matched, so a caller may get services for a room
            // not in the list, or null after a failed request.
            return Servicios;
        }

        return Hab.servicios;
    }

    /**
     * Devolvemos las imagenes de la habitacion
     */
    public List<com.othello.clasesothello.ClasesGenerales.ImagenesCL> GetImagenesHabHotel(int id_cadena, int id_hotel, int id_idioma, int id_rsv_ref)
    {
        com.othello.clasesothello.ClasesGenerales.HabitacionCL Hab = this.GetHabitacionHotel(id_rsv_ref, id_cadena, id_hotel, id_idioma);
        /*Solo buscamos si no existen o si llega una lista vacia */
        if(Hab == null || Hab.imagenes == null || Hab.imagenes.size() == 0)
        {
            // Unlike the service request, neither id_hotel nor id_idioma is sent; they are used
            // only for the room lookup above.
            com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param = new com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente();
            param.id_cadena = id_cadena;
            param.clase_ref = ClasesGenerales.ClaseRefAppCliente.Habitacion.clase;
            param.id_rsv_ref = id_rsv_ref;
            param.ordenaimgstipo = true;
            // Asks for cover and regular images (codes 2 and 1) and leaves out icons (code 0),
            // with ordenaimgstipo set.
            param.tipoimagen = new int []{ClasesGenerales.TipoImagenCLAppCliente.Portada.code,ClasesGenerales.TipoImagenCLAppCliente.Imagen.code};

            List<com.othello.clasesothello.ClasesGenerales.ImagenesCL> Imagenes = Entorno.ServicioTabletAppCliente().GetImagenesCL(param);

            if(Hab != null && Imagenes != null && Imagenes.size() > 0)
                Hab.imagenes = Imagenes;

            return Imagenes;
        }

        return Hab.imagenes;
    }

    /**
     * Devolvemos las imagenes principales
     */
    public List<com.othello.clasesothello.ClasesGenerales.ImagenesCL> GetImagenesCLPrincipal(int id_cadena, List<Integer> IDsRef)
    {
        /*Solo buscamos si no existen o si llega una lista vacia */
        if(ImagenesPrincipal == null || (ImagenesPrincipal != null && ImagenesPrincipal.size() == 0))
        {
            com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente param = new com.seltabex.clasescontrol.ClasesGenerales.ParamOperacionDataAppCliente();
            param.id_cadena = id_cadena;
            param.clase_ref = ClasesGenerales.ClaseRefAppCliente.Habitacion.clase;
            // IDsRef must be non-null and free of null elements. Otherwise size() or the unboxing
            // in the copy loop throws NullPointerException, which this method does not catch.
            int numIds = IDsRef.size();
            int []ids = new int[numIds];
            for(int i = 0; i < numIds; i++)
                ids[i] = IDsRef.get(i);

            param.idsref = ids;
            param.ordenaimgstipo = true;
            param.tipoimagen = new int []{ClasesGenerales.TipoImagenCLAppCliente.Portada.code,ClasesGenerales.TipoImagenCLAppCliente.Imagen.code};

            // Like the room list, this cache ignores the ids on later calls once it holds a
            // non-empty list.
            this.ImagenesPrincipal = Entorno.ServicioTabletAppCliente().GetImagenesCLPrincipal(param);
        }

        return this.ImagenesPrincipal;
    }

    /**
     * Devuelve la informacion de la habitacion
     */
    public com.othello.clasesothello.ClasesGenerales.HabitacionCL GetHabitacionHotel(int id_habitacion, int id_cadena, int id_hotel, int id_idioma)
    {
        // May fetch the room list on first use. The linear search returns the first room whose
        // iD_Habitacion equals the id, or null.
        List<com.othello.clasesothello.ClasesGenerales.HabitacionCL> Habs = GetHabitacionesHotelCL(id_cadena, id_hotel, id_idioma);

        if(Habs != null && Habs.size() > 0)
        {
            for (com.othello.clasesothello.ClasesGenerales.HabitacionCL Hab : Habs)
            {
                if(Hab.iD_Habitacion == id_habitacion)
                    return  Hab;
            }
        }

        return null;
    }


    /**
     * Devuelve la habitacion cuyo codigo de tipo de habitacion del PMS coincide
     */
    public com.othello.clasesothello.ClasesGenerales.HabitacionCL GetHabitacionesHotelCLSegunCodTipHabPms(int id_cadena, int id_hotel, int id_idioma, String CodHab)
    {
        List<com.othello.clasesothello.ClasesGenerales.HabitacionCL> Habs = this.GetHabitacionesHotelCL(id_cadena, id_hotel, id_idioma);

        if(Habs != null && Habs.size() > 0)
        {
            for (com.othello.clasesothello.ClasesGenerales.HabitacionCL Hab : Habs)
            {
                if (Hab.codTipHabitPms != null && !Hab.codTipHabitPms.isEmpty())
                {
                    // codTipHabitPms holds several codes separated by semicolons. Example:
                    // "DBL;TWN" splits into "DBL" and "TWN", so a CodHab of "TWN" matches that
                    // room; the comparison is exact and case-sensitive.
                    String [] Codigos = Hab.codTipHabitPms.split(";");

                    if (Codigos != null && Codigos.length > 0)
                    {
                        for (String CodigoHab : Codigos)
                        {
                            // String.valueOf turns a null CodHab into the text "null", so null
                            // only matches a stored code spelled that way.
                            if (CodigoHab.equals(String.valueOf(CodHab)))
                                return Hab;
                        }
                    }
                }
            }
        }

        // Null when no room list is available or no code matches.
        return null;
    }
}
