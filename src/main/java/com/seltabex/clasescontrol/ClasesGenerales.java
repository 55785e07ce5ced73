/*
 * Holds shared constants and plain data holders for the viewer and its client-app features. The
 * enums pair each constant with a numeric or letter code, read through public fields.
 * TipoServiciosAppCliente also maps a raw service type number to an icon resource. DataVisor
 * carries one viewer record, and ParamOperacionDataAppCliente is the request object that
 * ServiceDeviceAppCliente serialises. IDCadenaHotelCL pairs a chain id with a hotel id.
 */
package com.seltabex.clasescontrol;

import com.seltabex.R;

public class ClasesGenerales
{

    /**
     * Ok is the only positive code; every error is a negative number from -1 to -5, so a sign test
     * separates success from failure.
     */
    public enum ErrorVisoresPuesto
    {
        ErrorSinConexion(-5),
        ErrorTramaNoReconocida(-4),
        ErrorPinVisor(-3),
        ErrorGeneral(-2),
        ErrorLogin(-1),
        Ok(1);

        public int code;

        ErrorVisoresPuesto(int value)
        {
            code = value;
        }
    }

    /**
     * Codes are not ordered by declaration: Ok is 0, QuestionVisualizar is 1, and all others are
     * negative, with -99 and -98 set apart from the small codes.
     */
    public enum VisualizaResponse
    {
        OthelloPinOK(-99),
        ErrorXml(-98),
        Error(-1),
        Ok(0),
        QuestionVisualizar(1),
        Close(-2),
        DoNothing(-4),
        CanceledSignatureUsuario(-5);

        public int code;

        VisualizaResponse(int value)
        {
            code = value;
        }
    }

    /**
     * Flat record for one viewer entry; dates, amount and TIMEOUT are kept as text, while Tipo,
     * ForzarVisualizacion, ID and LastIDSended are ints.
     */
    public static class DataVisor
    {
        public int Tipo;
        public String Titulo;
        public String Descripcion;
        public String Hab;
        public String Llegada;
        public String Salida;
        public String Regimen;
        public String Importe;
        public int ForzarVisualizacion;
        public String TIMEOUT;
        public String Localizador;
        public String EMail;
        public String InfoAdicional;

        public String Nacionalidad;
        public String TipoDocu;
        public String NumDocu;
        public String FechaCadu;
        public String FechaExpe;
        public String Telefono;

        public String CheckedUSOComercial;

        public int ID;
        public int LastIDSended;

        public String CodTipHabPms;
        public String FechaNaci;
        public String Sexo;

    }

    /* Informacion de la app cliente */
    public enum ClaseRefAppCliente
    {
        /**
         * Habitacion, Peticion, Promocion and Areas all carry "R", so the letter alone cannot tell
         * them apart, and a lookup by letter would match more than one constant.
         */
        Cadena("C"),
        Hotel("H"),
        Puntos("P"),
        Habitacion("R"),
        OtrasAreas("O"),
        Peticion("R"),
        Promocion("R"),
        Areas("R");

        public String clase;

        ClaseRefAppCliente(String clase_value)
        {
            clase = clase_value;
        }

    }

    /**
     * tipo runs from 1 to 28 in declaration order, matching the case labels in
     * GetResourceSegunTipo.
     */
    public enum TipoServiciosAppCliente
    {
        Mascota(1),
        Parking(2),
        Piscina(3),
        ParkingGratis(4),
        PiscinaGratis(5),
        Terraza(6),
        Wifi(7),
        CajaFuerte(8),
        CampoGolf(9),
        Gimnasio(10),
        Recepcion24Horas(11),
        Restaurante(12),
        SalonesConvenciones(13),
        ServicioHabi(14),
        Jardin(15),
        SecadorPelo(16),
        AireAcondicionado(17),
        BikeFriendly(18),
        CanalesSatelite(19),
        Banera(20),
        Bidet(21),
        Ducha(22),
        Escritorio(23),
        EspejoMaquillaje(24),
        TV(25),
        ServicioDespertador(26),
        SueloMoqueta(27),
        VisitasJardin(28);

        public int tipo;

        TipoServiciosAppCliente(int tipo_value)
        {
            tipo = tipo_value;
        }


        /**
         * Takes the raw number rather than the enum. Example: Terraza.tipo is 6, giving
         * R.mipmap.terraza. 4 shares the parking icon with 2, and 5 shares the pool icon with 3.
         * 29 has a case but no enum constant, and 0, negatives or anything above 29 fall to the
         * camera icon.
         */
        public static int GetResourceSegunTipo(int tipo)
        {
            switch (tipo)
            {
                case 1:
                    return R.mipmap.mascotas;
                case 2:
                case 4:
                    return R.mipmap.parking;
                case 3:
                case 5:
                    return R.mipmap.piscina;
                case 6:
                    return R.mipmap.terraza;
                case 7:
                    return R.mipmap.wifi;
                case 8:
                    return R.mipmap.cajafuerte;
                case 9:
                    return R.mipmap.campodegolf;
                case 10:
                    return R.mipmap.gimnasio;
                case 11:
                    return R.mipmap.recepcion24;
                case 12:
                    return R.mipmap.restaurante;
                case 13:
                    return R.mipmap.salones;
                case 14:
                    return R.mipmap.serviciohab;
                case 15:
                    return R.mipmap.jardin;
                case 16:
                    return R.mipmap.secador;
                case 17:
                    return R.mipmap.aireacon;
                case 18:
                    return R.mipmap.bikefriendly;
                case 19:
                    return R.mipmap.canalesatelite;
                case 20:
                    return R.mipmap.banera;
                case 21:
                    return R.mipmap.bidet;
                case 22:
                    return R.mipmap.ducha;
                case 23:
                    return R.mipmap.escritorio;
                case 24:
                    return R.mipmap.espejodemaquillaje;
                case 25:
                    return R.mipmap.tv;
                case 26:
                    return R.mipmap.serviciodespertador;
                case 27:
                    return R.mipmap.suelomoqueta;
                case 28:
                    return R.mipmap.vistasaljardin;
                case 29:
                    return R.mipmap.minibar;

                default:
                    return  R.mipmap.ic_camera_alt_white_36dp;
            }

        }
    }

    /**
     * Icono 0, Imagen 1, Portada 2; these codes are what ControlVisor puts into
     * ParamOperacionDataAppCliente.tipoimagen.
     */
    public enum TipoImagenCLAppCliente
    {
        Icono(0),
        Imagen(1),
        Portada(2);

        public int code;

        TipoImagenCLAppCliente(int value)
        {
            code = value;
        }
    }

    /**
     * Fields left unset keep Java defaults (0, null, false), and each caller in ControlVisor fills
     * only the subset its request uses.
     */
    public static class ParamOperacionDataAppCliente
    {
        public int id_cadena;
        public int id_hotel;
        public int id_habitacion;
        public String clase_ref;
        public int id_rsv_ref;
        public int id_idioma;
        public boolean ordenaimgstipo;
        /**
         * The three arrays hold raw codes; ControlVisor fills idsref with reference ids and
         * tipoimagen with TipoImagenCLAppCliente codes.
         */
        public int[] ids;
        public int[] idsref;
        public int[] tipoimagen;

        public ParamOperacionDataAppCliente()
        {
        }
    }

    public static class IDCadenaHotelCL
    {
        public int ID_Cadena;
        public int ID_Hotel;
    }
}
