/*
 * Holds the tablet app's shared environment on top of EntornoApp. The constructor passes a fixed
 * database folder and file name to the base class, then creates the visor and version-change
 * controllers once. SetDeptoActual keeps the chosen department and copies its ID into UserHeader,
 * which GetFechaHotelera then sends with its request. ServicioTablet caches one connection but
 * builds a new ServiceDevice on each call. Small settings (last PIN, department position, demo
 * mode, carousel refresh seconds) are saved as strings in the "CommonPrefs" shared preferences and
 * parsed back with fallbacks.
 */
package com.seltabex.clasescontrol;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;

import com.othello.clasesothello.ClasesGenerales.CnfDeptoHotel;
import com.othello.clasesothello.EntornoApp;
import com.othello.imagenes.FileCache;
import com.seltabex.ServiceDevice;
import com.seltabex.ServiceDeviceAppCliente;

import java.util.Date;
import java.util.List;

public class EntornoTablet extends EntornoApp {

    public static String AplicationID = "com.seltabex";
    /**
     * The database location and file name are only handed to the base constructor, which receives
     * them before any controller exists.
     */
    private static String PATHBASEDATOS = "/data/data/com.seltabex/";
    private static String NOMBREBD = "othellovisortablet.sqlite";

    public ControlVisor Controlvisortablet = null;
    private ControlCambioVersionTablet ControlCambioVersiontableta;
    public boolean ModoDesarrollo = true;
    private CnfDeptoHotel DeptoActual=null;
    public List<CnfDeptoHotel> DeptosUsuario=null;
    public FileCache controlImagenes;
    public Date FechaHotelera;

    public EntornoTablet(Context contexto, AppCompatActivity ActualActivity, String linkfirebase)
    {
        super(contexto, ActualActivity, PATHBASEDATOS, NOMBREBD, linkfirebase);
        // Runs after the base constructor, so ControlVisor and ControlCambioVersionTablet receive
        // an environment that is already set up.
        this.InicializarControles();
    }

    @Override
    public void Inicializar() {
        super.Inicializar();
    }

    private void InicializarControles() {
        // The null checks mean a second call keeps the existing controllers instead of replacing
        // them.
        if(Controlvisortablet==null) Controlvisortablet = new ControlVisor(this);
        if(ControlCambioVersiontableta==null) ControlCambioVersiontableta = new ControlCambioVersionTablet(this);
    }

    public void ReniciarCambioVersion(){
        // If the controller was never created, this call does nothing.
        if(ControlCambioVersiontableta!=null) ControlCambioVersiontableta.ReiniciarCambioVersion();
    }

    public void GetFechaHotelera(){
        // The result is stored in FechaHotelera rather than returned. The request carries
        // UserHeader, so it includes the ID_Depto set by SetDeptoActual.
        this.FechaHotelera = ServicioTablet().GetFechaHotelera(this.UserHeader);
    }

    public CnfDeptoHotel GetDeptoActual() { return DeptoActual;}

    /**
     * Keeps UserHeader.ID_Depto in step with DeptoActual. Passing null also clears the header's
     * department, so the header never keeps the previous one.
     */
    public void SetDeptoActual(CnfDeptoHotel DeptoActual) {
        this.DeptoActual = DeptoActual;
        if(DeptoActual!=null){
            UserHeader.ID_Depto = DeptoActual.ID_Depto;
        }else{
            UserHeader.ID_Depto = null;
        }
    }

    public ServiceDevice ServicioTablet() {
        // The connection is fetched from ControlServicio only the first time and cached in
        // ServicioConexion. Each call still returns a new ServiceDevice that wraps that connection
        // and the current callback.
        if(ServicioConexion==null) ServicioConexion = ControlServicio.GetServicioConexionDefault();
        return new ServiceDevice(this, ServicioConexion,this.ActualCallBack);
    }

    public ServiceDeviceAppCliente ServicioTabletAppCliente() {
        return new ServiceDeviceAppCliente(this,this.ActualCallBack);
    }

    public void ClearConfiguraciones(){
        // Requests a garbage collection first, then delegates to the visor controller that the
        // constructor created.
        System.gc();
        Controlvisortablet.ClearConfiguraciones();
    }

    public String getLastPinVisor(){
        SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
        // Returns an empty string when no PIN has been saved.
        return shared.getString("LastPinVisor", "");
    }

    public void setLastPinVisor(String PinVisor){
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("LastPinVisor", PinVisor);
            // commit writes synchronously. Any exception is caught and ignored, so a failed save
            // leaves the old value in place without notice.
            editor.commit();
        }catch (Exception ex){
        }
    }

    public int getLastPositionDeptoVisor(){
        // The value is stored as a string: "3" gives 3. A missing key, an empty string or text
        // that is not a number (the NumberFormatException is caught) all give 0.
        int PositionDepto = 0;
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String aux = shared.getString("LastPositionDepto", "");
            if(aux!=null && !aux.isEmpty()) {
                PositionDepto = Integer.valueOf(aux);
            }
        }catch (Exception ex){
        }
        return PositionDepto;
    }

    public void setLastPositionDeptoVisor(int PositionDepto){
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("LastPositionDepto", String.valueOf(PositionDepto));
            editor.commit();
        }catch (Exception ex){
        }
    }

    public int getLastModoDemo(){
        // Parsed the same way as the department position, with 0 as the fallback when the key is
        // missing, empty or not numeric.
        int LastModoDemo = 0;
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String aux = shared.getString("LastModoDemo", "");
            if(aux!=null && !aux.isEmpty()) {
                LastModoDemo = Integer.valueOf(aux);
            }
        }catch (Exception ex){
        }
        return LastModoDemo;
    }

    public void setLastModoDemo(int LastModoDemo){
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("LastModoDemo", String.valueOf(LastModoDemo));
            editor.commit();
        }catch (Exception ex){
        }
    }

    public int getRefreshImageCarruselView(){
        // Returns -1, not 0, when the key is missing, empty or not a number. For example, a stored
        // "15" gives 15.
        int Seconds = -1;
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String aux = shared.getString("RefreshImageCarruselView", "");
            if(aux!=null && !aux.isEmpty()){
                Seconds = Integer.valueOf(aux);
            }
        }catch (Exception ex){
        }
        return Seconds;
    }

    public void setRefreshImageCarruselView(int Seconds){
        try {
            SharedPreferences shared = Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putString("RefreshImageCarruselView", String.valueOf(Seconds));
            editor.commit();
        }catch (Exception ex){
        }
    }


    public String GetURLConexion() {
        // ModoDesarrollo starts as true, so the URL comes from the "URLConexionAppCliente"
        // preference, with a local default if it is unset. Only when ModoDesarrollo is false is
        // the fixed production address used.
        String URLConexion = ModoDesarrollo ? Contexto.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("URLConexionAppCliente", "http://192.168.1.109:54970/api/AppClienteData") : "https://pay.example/api/ConfigData";
        return URLConexion;
    }

}
