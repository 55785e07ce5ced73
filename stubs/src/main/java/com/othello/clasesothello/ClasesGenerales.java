/*
 * Plain data holders with public fields and no logic, plus three enums whose constants each carry
 * an int code.
 */
package com.othello.clasesothello;

import java.util.Date;
import java.util.List;

/**
 * Sustituto reducido de la libreria del fabricante: tipos de datos que la app lee del servidor del hotel.
 */
public class ClasesGenerales
{
    public enum SiNo
    {
        No(0),
        Si(1);

        public int code;

        SiNo(int value) { code = value; }
    }

    /** Tipos de mensaje que llegan por el socket del visor; ninguno es 0 */
    public enum MostrarEnVisor
    {
        Facturas(1),
        FirmaParte(2),
        FirmaPasoHab(3),
        HabitacionAppCliente(4),
        OthelloPin(5),
        OthelloErrorXml(6);

        public int code;

        MostrarEnVisor(int value) { code = value; }
    }

    public enum FormatoCuenta
    {
        Detallada(0),
        Resumida(1),
        Compacta(2),
        PorCargo(3),
        Agrupada(4),
        PorNumHab(5),
        PorTipoHab(6);

        public int opc;

        FormatoCuenta(int value) { opc = value; }
    }

    public static class CUserHeader
    {
        public int ID_Usuario;
        public Integer ID_Depto;
        public String Clave;
    }

    public static class CnfDeptoHotel
    {
        public int ID_Depto;
        public String Nombre;
    }

    public static class CPreloginAndroid
    {
        public int Resultado;
        public String Error;
        public boolean LoginPCI;
        public int ID_Usuario;
        public String Usuario;
        public String Departamento;
        public String Clave;
    }

    public static class CResultadoOthello
    {
        public int Resultado;
        public String Error;
        public CUserHeader UserHeader;
    }

    public static class CResultadoOthelloLogin extends CResultadoOthello
    {
        public String Pin;
    }

    public static class CCnfUsuario
    {
        public int ID_Usuario;
        public String Nombre;
        public String Pin;
    }

    /** Importe tal como lo envia el servidor */
    public static class CDecimal
    {
        public double _Valor;
    }

    public static class CuentaResumenTablet
    {
        public String SerieNumFactura;
        public String Fecha;
        public String NomFiscal;
        public String NIF;
        public String DirFiscal;
        public String LocFiscal;
        public String CPFiscal;
        public String Pais;
        public int NumHabit;
        public String NumPax;
        public String FInicio;
        public String FFinal;
        public String Concepto;
        public int Formato;
        public CDecimal Saldo;
        public CDecimal Pendiente;
        public List<Apunte> Apuntes;
        public List<FctTotDtoComi> Comis_Dto;
        public List<FctTasa> Tasas;
        public List<Cobro> Cobros;
    }

    public static class Apunte
    {
        public int NumHabit;
        public Date Fecha;
        public String Descripcion;
        public CDecimal Cantidad;
        public CDecimal PR_Bruto;
        public CDecimal PR_Neto;
        public CDecimal TotalNeto;
    }

    public static class FctTotDtoComi
    {
        public int ID_Tipo_Dto_Comis;
        public CDecimal Porc_Dto_Comis;
        public CDecimal BaseNeto;
        public CDecimal ImporteNeto;
    }

    public static class FctTasa
    {
        public CDecimal Porc_Tasa;
        public CDecimal Base_Tasa;
        public CDecimal Imp_Tasa;
    }

    public static class Cobro
    {
        public Date Fecha;
        public String Descripcion;
        public CDecimal Importe;
    }

    public static class HabitacionCL
    {
        public int iD_Cadena;
        public int iD_Hotel;
        public int iD_Habitacion;
        public int iD_Idioma;
        public String nombre_ISO;
        public String descripcion_ISO;
        public String descripcion_Corta_ISO;
        public String detalle_ISO;
        public String codTipHabitPms;
        public List<ServicioCL> servicios;
        public List<ImagenesCL> imagenes;
    }

    public static class ImagenesCL
    {
        public int iD_Cadena;
        public int iD_Rsv_Ref;
        public int tipo;
        public String grafico;
    }

    public static class ServicioCL
    {
        public int iD_Servicio;
        public int tipo;
        public String nombre_ISO;
    }

    public static class WeekWeather
    {
        public String dia;
        public String provincia;
        public int estadoCielo;
        public String cieloDescrip;
        public String probPrecipitacion;
        public String tempMaxima;
        public String tempMinima;
        public String humedad;
        public String temperaturaActual;
    }
}
