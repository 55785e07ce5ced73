// Sustituto reducido de la libreria del fabricante: login por PIN (compartido con PagePinBase) y reconexion sin pagina.
package com.othello.gui;

import android.view.View;

import com.othello.clasescontrol.ItemSimple;
import com.othello.clasescontrol.OthelloPinBaseInterface.OnOthelloPinBaseInterfaceListener;
import com.othello.clasesothello.AsyncTaskCompleteListener;
import com.othello.clasesothello.ClasesGenerales.CCnfUsuario;
import com.othello.clasesothello.ClasesGenerales.CPreloginAndroid;
import com.othello.clasesothello.ClasesGenerales.CResultadoOthello;
import com.othello.clasesothello.ClasesGenerales.CResultadoOthelloLogin;
import com.othello.clasesothello.ClasesGenerales.CUserHeader;
import com.othello.clasesothello.ClasesGenerales.CnfDeptoHotel;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;
import com.othello.clasesothello.ServiceDeviceApp;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ControlConexionesServicios {

    /** Login por PIN: PreLogin, LoginAppPCI o LoginApp + DevolverDatosUsuario, y usuario conectado. Lanza el error del servidor. */
    static CResultadoOthelloLogin LoginPin(EntornoApp Entorno, String Pin, OnOthelloPinBaseInterfaceListener Listener) throws Exception {
        CPreloginAndroid Prelogin = Listener.onPreLoginApp(Pin, "");
        if (Prelogin == null)
            throw new Exception("Sin respuesta del servidor");
        if (Prelogin.Resultado <= 0)
            throw new Exception(Prelogin.Error);
        CResultadoOthelloLogin Resultado;
        if (Prelogin.LoginPCI) {
            Resultado = Listener.onOthelloLoginPCIApp(Pin, Prelogin.Usuario, Prelogin.Departamento, Prelogin.Clave, 0);
        } else {
            CResultadoOthello Login = Listener.onOthelloLoginApp(Prelogin.ID_Usuario, Prelogin.Clave);
            if (Login == null || Login.UserHeader == null)
                throw new Exception(Login == null ? "Sin respuesta del servidor" : Login.Error);
            CCnfUsuario Usuario = Listener.onDevolverDatosUsuario(Login.UserHeader, Prelogin.ID_Usuario);
            if (Usuario == null)
                throw new Exception("Usuario no encontrado");
            Resultado = new CResultadoOthelloLogin();
            Resultado.Resultado = Login.Resultado;
            Resultado.Error = Login.Error;
            Resultado.UserHeader = Login.UserHeader;
        }
        if (Resultado == null || Resultado.Resultado <= 0 || Resultado.UserHeader == null)
            throw new Exception(Resultado == null ? "Sin respuesta del servidor" : Resultado.Error);
        Resultado.Pin = Pin;
        Entorno.SetUsuarioConectado(Resultado);
        return Resultado;
    }

    /** Departamentos del usuario conectado; lanza error si el servidor no los da. */
    static List<CnfDeptoHotel> Departamentos(EntornoApp Entorno, OnOthelloPinBaseInterfaceListener Listener) throws Exception {
        List<CnfDeptoHotel> Deptos = Listener.onGetDepartamentoUsuario(Entorno.UserHeader);
        if (Deptos == null)
            throw new Exception("No se han obtenido los departamentos");
        return Deptos;
    }

    /** Relogin con el PIN dado: sigue en el departamento actual. Un error se muestra en Vista y devuelve null. */
    public static CResultadoOthelloLogin DoLoginFromPagePIN(EntornoApp Entorno, ControlServicios.Servicios Servicio, String Pin,
                                                            View Vista, OnOthelloPinBaseInterfaceListener Listener) {
        Integer ID_Depto = Entorno.UserHeader != null ? Entorno.UserHeader.ID_Depto : null;
        try {
            Entorno.ServicioConexion = Servicio;
            CResultadoOthelloLogin Resultado = LoginPin(Entorno, Pin, Listener);
            Resultado.UserHeader.ID_Depto = ID_Depto;
            return Resultado;
        } catch (Exception ex) {
            Entorno.showSnackBarEstatico(Vista, ex.getMessage());
            return null;
        }
    }

    /** Reconecta con Servicio y Pin y elige el departamento de la posicion dada. Sin Listener usa ServiceDeviceApp directamente. */
    public static CResultadoOthelloLogin ConectaConServicioConcreto(EntornoApp Entorno, ControlServicios.Servicios Servicio, String Pin, View Vista,
                                                                    OnOthelloPinBaseInterfaceListener Listener, AsyncTaskCompleteListener<Object> Callback,
                                                                    int PosicionDepto) throws Exception {
        OnOthelloPinBaseInterfaceListener Pasos = Listener != null ? Listener : new PasosServicio(Entorno, Servicio, Callback);
        try {
            Entorno.ServicioConexion = Servicio;
            CResultadoOthelloLogin Resultado = LoginPin(Entorno, Pin, Pasos);
            CnfDeptoHotel Depto = Departamentos(Entorno, Pasos).get(PosicionDepto);
            Pasos.OnClickDepto(new ItemSimple(Depto.ID_Depto, Depto.Nombre), PosicionDepto);
            return Resultado;
        } catch (Exception ex) {
            Entorno.showSnackBarEstatico(Vista, ex.getMessage());
            throw ex;
        }
    }

    /** Pasos del login hechos con ServiceDeviceApp (una tarea por peticion). */
    private static class PasosServicio implements OnOthelloPinBaseInterfaceListener {
        private final EntornoApp Entorno;
        private final ControlServicios.Servicios Servicio;
        private final AsyncTaskCompleteListener<Object> Callback;

        PasosServicio(EntornoApp Entorno, ControlServicios.Servicios Servicio, AsyncTaskCompleteListener<Object> Callback) {
            this.Entorno = Entorno;
            this.Servicio = Servicio;
            this.Callback = Callback;
        }

        private ServiceDeviceApp Servicio() {
            return new ServiceDeviceApp(Entorno, Servicio, Callback);
        }

        @Override
        public CPreloginAndroid onPreLoginApp(String Pin, String Usuario) throws Exception {
            return Servicio().PreLogin(Pin, Usuario);
        }

        @Override
        public CResultadoOthelloLogin onOthelloLoginPCIApp(String Pin, String Usuario, String Departamento, String Clave, long PosicionDepto) {
            return Servicio().LoginAppPCI(Pin, Usuario, Departamento, Clave, PosicionDepto);
        }

        @Override
        public CResultadoOthello onOthelloLoginApp(Integer ID_Usuario, String Clave) {
            return Servicio().LoginApp(ID_Usuario, Clave);
        }

        @Override
        public CCnfUsuario onDevolverDatosUsuario(CUserHeader UserHeader, int ID_Usuario) {
            return Servicio().DevolverDatosUsuario(UserHeader, ID_Usuario);
        }

        @Override
        @SuppressWarnings("unchecked")
        public List<CnfDeptoHotel> onGetDepartamentoUsuario(CUserHeader UserHeader) {
            try {
                ServiceDeviceApp Peticion = Servicio();
                LinkedHashMap<String, Object> Datos = new LinkedHashMap<>();
                Datos.put("Usuario", UserHeader);
                String XMLsend = Peticion.GetRequestXml("GetDepartamentosFrontUsuarioDevice", Datos);
                String Result = (String) Peticion.execute("GetDepartamentosFrontUsuarioDevice", XMLsend).get();
                return (List<CnfDeptoHotel>) Peticion.GetResponseHttp("GetDepartamentosFrontUsuarioDevice", new ArrayList<CnfDeptoHotel>(), CnfDeptoHotel.class, Result);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public void OnClickDepto(ItemSimple Item, int position) {
            Entorno.UserHeader.ID_Depto = Item.ID;
        }
    }
}
