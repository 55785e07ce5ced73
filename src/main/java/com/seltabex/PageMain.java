/*
 * Runs the PIN login screen and hands the user on to PageVisor once a department is picked. The
 * static Entorno and PageBase are built together on the first MontarPagina and reused by later
 * instances, and onDestroy drops Entorno only when this is the sole open activity. PagePinBase
 * drives the page and calls back into this class for pre-login, login, user data and the
 * department list, each forwarded to Entorno.ServicioTablet(). Choosing a department loads ten
 * startup values on a thread pool, saves the PIN, department position and demo mode for a later
 * autostart, then shows PageVisor.
 */
package com.seltabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.othello.clasescontrol.ItemSimple;
import com.othello.clasescontrol.OthelloDialogInterface;
import com.othello.clasescontrol.OthelloPinBaseInterface;
import com.othello.clasesothello.ClasesGenerales;
import com.othello.clasesothello.EntornoApp;
import com.othello.gui.OthelloDialog;
import com.othello.gui.PagePinBase;
import com.seltabex.clasescontrol.EntornoTablet;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class PageMain extends AppCompatActivity implements OthelloDialogInterface.OnOthelloDialogButtonClickListener, OthelloPinBaseInterface.OnOthelloPinBaseInterfaceListener {
    /**
     * Shared by every instance; null until the first MontarPagina builds it, and reset to null in
     * onDestroy when no other activity remains open, so the next launch builds it again.
     */
    public static EntornoTablet Entorno = null;
    /**
     * Created alongside Entorno and not rebuilt while Entorno exists; the menu, restart and click
     * handlers use it without a null check, so they depend on MontarPagina having run.
     */
    public static PagePinBase PageBase;
    /**
     * A new pool is created on each department click and shut down within that same call.
     */
    ExecutorService executorService;
    /**
     * Kept as a field so onDestroy unregisters the same instance that MontarPagina registered.
     */
    VisorBroadcastReceiver visorBoradcast = new VisorBroadcastReceiver();

    public PageMain() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagepin);
        MontarPagina();
    }
    @Override
    public void onStart() {
        super.onStart();
        //Permitir mostrar vista sobre otras apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // From API 23 drawing over other apps needs a runtime grant; while it is missing,
            // every onStart opens the system overlay settings for this package, with request code
            // 1.
            if (!Settings.canDrawOverlays(this)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1);
            }
        }
    }
    @Override
    public void onRestart() {
        super.onRestart();

        // PageBase handles the restart first, then the environment's configurations are cleared,
        // unless Entorno has already been dropped.
        PageBase.onRestart();
        if (Entorno!=null)
            Entorno.ClearConfiguraciones();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered, which is the demo-mode case, so the exception is caught and ignored.
        try {
            unregisterReceiver(visorBoradcast); // Registrado en MontarPagina solo sin modo demo
        } catch (IllegalArgumentException e) {
        }
        // The shared environment is released only when EsUnicaActivityAbierta reports this as the
        // last open activity; otherwise other screens keep using it.
        if (Entorno!=null)
            if (EntornoTablet.EsUnicaActivityAbierta(this))
                Entorno=null;
    }

    private void MontarPagina() {
        Context Contexto=getApplicationContext();

        // The activity passed on is the one Entorno last recorded as current, or this one on a
        // fresh start; the third argument tells AccesoDesdeNotificacion whether the environment
        // already existed.
        Activity LastActivity=null;
        if ((Entorno!=null) && (Entorno.CurrentActivity!=null))
            LastActivity=Entorno.CurrentActivity;
        else
            LastActivity=this;

        EntornoApp.AccesoDesdeNotificacion(this,LastActivity,Entorno!=null);

        // First launch only: later instances reuse the static PageBase, so settings such as
        // VerBotonClearConfigs have to be made here, before PageBase.MontarPagina.
        if (Entorno==null) {
            Entorno = new EntornoTablet(Contexto,this,getPackageName());
            PageBase= new PagePinBase(Entorno,Contexto,this,this);
            PageBase.VerBotonClearConfigs=false;
            PageBase.MontarPagina();
        }
        
        //Registrar broadcast para lanzamiento aplicación
        if (Entorno.getLastModoDemo() == 0) {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
            intentFilter.addAction(Intent.ACTION_REBOOT);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction("START_APP_VISOR");
            intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_FIRST_LAUNCH);

            registerReceiver(visorBoradcast, intentFilter);

            Intent intent = new Intent();
            intent.setAction("START_APP_VISOR");
            sendBroadcast(intent);
        }

        try {
            // An intent with the string extra autostart equal to "1" logs in at once with the PIN,
            // department position and demo mode saved by the last OnClickDepto; a non-string extra
            // makes getString return null, and the resulting exception is caught, skipping the
            // login.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.containsKey("autostart")) {
                    if (extras.getString("autostart").equals("1")) {
                        PageBase.ForzarClickLoginApp(Entorno.getLastPinVisor(), Entorno.getLastPositionDeptoVisor(), Entorno.getLastModoDemo());
                    }
                }
            }
        } catch (Exception e) {
            Log.d("TEST", e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built by PageBase; the second argument is 1 here and in the home handler.
        return PageBase.SetOptionsMenu(menu, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // The configuration item opens PageConfig only if the environment exists.
        if (id == PageBase.IdConfiguracion) {
            if (Entorno!=null)
                Entorno.Show(this,PageConfig.class,null);
            return true;
        }

        if (id == android.R.id.home) {
            // Home goes back to the initial PIN page: configurations are cleared, the first page
            // is rebuilt and menu_2 is set up again.
            Entorno.ClearConfiguraciones();
            PageBase.MontarPaginaInicial();

            PageBase.SetOptionsMenu(PageBase.menu_2, 1);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public  ClasesGenerales.CPreloginAndroid onPreLoginApp(String Pin,String Usuario) throws Exception {
        // Each login callback from PagePinBase is forwarded to the tablet service held by Entorno;
        // results and exceptions pass straight back to the caller.
        return Entorno.ServicioTablet().PreLogin(Pin,Usuario);
    }

    @Override
    public  ClasesGenerales.CResultadoOthelloLogin onOthelloLoginPCIApp(String Pin,String Usuario,String Departamento,String Clave,long PosicionDepto) {
        return Entorno.ServicioTablet().LoginAppPCI(Pin,Usuario,Departamento,Clave,PosicionDepto);
    }

    @Override
    public ClasesGenerales.CResultadoOthello onOthelloLoginApp(Integer ID_Usuario,String Clave) {
        return Entorno.ServicioTablet().LoginApp(ID_Usuario,Clave);
    }

    @Override
    public ClasesGenerales.CCnfUsuario onDevolverDatosUsuario(ClasesGenerales.CUserHeader UserHeader,int ID_Usuario) {
        return Entorno.ServicioTablet().DevolverDatosUsuario(UserHeader,ID_Usuario);
    }

    @Override
    public List<ClasesGenerales.CnfDeptoHotel> onGetDepartamentoUsuario(ClasesGenerales.CUserHeader UserHeader) {
        // The list is cached in Entorno.DeptosUsuario because OnClickDepto picks the chosen
        // department from it by position.
        Entorno.DeptosUsuario=Entorno.ServicioTablet().GetDepartamentoUsuario(UserHeader);
        return Entorno.DeptosUsuario;
    }

    @Override
    public void onOthelloDialogButtonClick(OthelloDialog dlg, boolean BotonPrimero, int ID_Button,Object Extradata) {

    }


    @Override
    public void OnClickDepto(ItemSimple Item,int position) {
        try {
            // CerrandoPantalla blocks repeated clicks: it is set before loading starts and cleared
            // only if an exception escapes, so after a normal run it stays true while PageVisor
            // opens.
            if (PageBase.CerrandoPantalla)
                return;
            // Without network the click is ignored and the flag is left unchanged.
            if (!Entorno.isNetworkAvailable(""))
                return;
            PageBase.CerrandoPantalla = true;
            if (Item != null) {
                // The department comes from the cached list, not from Item; position 2, for
                // example, selects the third entry returned by onGetDepartamentoUsuario.
                ClasesGenerales.CnfDeptoHotel Depto = Entorno.DeptosUsuario.get(position);

                PageBase.VisibleBarraProgreso(true);
                Entorno.showSnackBarEstatico(PageBase.RecyclerDeptos,getString(R.string.CargandoDataApp));
                // Ten threads, one per loader submitted below, so all startup requests can run at
                // the same time.
                executorService = Executors.newFixedThreadPool(10);


                // Set before any loader is submitted, so it is already in place when they run.
                Entorno.SetDeptoActual(Depto);

                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetFechaHotelera.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetUrlWidgetTiempo.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetPreferenciaProteccionDatosApp.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetProtocolo.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetPreferenciaTextoCheckLGPD.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetPreferenciaTextoConsentimientoComercial.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetPreferenciaTimeOutCloseCuenta.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetPreferenciaIDCadenaHotelCL.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetPreferenciaAppClienteActiva.code));
                executorService.submit(new CargadorDatosIniciales(CargaDatosIniciales.GetActivadaWidgetTiempo.code));

                // shutdown stops new submissions; awaitTermination then waits at most two seconds
                // and its result is not checked, so the page carries on after that time either
                // way.
                executorService.shutdown();
                executorService.awaitTermination(2, TimeUnit.SECONDS);


                // These saved values are what the autostart path in MontarPagina reads back.
                Entorno.setLastPinVisor(Entorno.LastPinConected);
                Entorno.setLastPositionDeptoVisor(position);
                if (Entorno.ServicioConexion != null) {
                    Entorno.setLastModoDemo(Entorno.ServicioConexion.Modo_Demo);
                }

                // PageVisor is opened from the activity Entorno records as current.
                Entorno.Show(Entorno.CurrentActivity, PageVisor.class, null);
            }
        } catch (Exception E) {
            // Clearing the flag lets the user pick a department again after a failure.
            PageBase.CerrandoPantalla = false;
        }
    }


    /**
     * Codes 1 to 10 are the ids CargadorDatosIniciales matches on, so they must stay unique; the
     * submit order in OnClickDepto need not follow them because the loaders run concurrently.
     */
    public enum CargaDatosIniciales {
        GetFechaHotelera(1),
        GetUrlWidgetTiempo(2),
        GetPreferenciaProteccionDatosApp(3),
        GetProtocolo(4),
        GetPreferenciaTextoCheckLGPD(5),
        GetPreferenciaTextoConsentimientoComercial(6),
        GetPreferenciaIDCadenaHotelCL(7),
        GetPreferenciaTimeOutCloseCuenta(8),
        GetPreferenciaAppClienteActiva(9),
        GetActivadaWidgetTiempo(10);

        public int code;

        private CargaDatosIniciales(int s) {
            code = s;
        }
    }

    /**
     * One startup request per task: run picks the call for its id, does nothing for an unknown id,
     * and swallows any exception so one failing load leaves the others and the department click
     * unaffected.
     */
    class CargadorDatosIniciales implements Runnable {
        int Id;

        CargadorDatosIniciales(int Id) {
            this.Id = Id;
        }

        @Override
        public void run() {
            try {
                // The hotel date is fetched through Entorno itself; every other id goes through
                // Entorno.Controlvisortablet.
                if (Id == CargaDatosIniciales.GetFechaHotelera.code) {
                    Entorno.GetFechaHotelera();
                } else if (Id == CargaDatosIniciales.GetUrlWidgetTiempo.code) {
                    Entorno.Controlvisortablet.GetUrlWidgetTiempo();
                } else if (Id == CargaDatosIniciales.GetPreferenciaProteccionDatosApp.code) {
                    Entorno.Controlvisortablet.GetPreferenciaProteccionDatosApp();
                } else if (Id == CargaDatosIniciales.GetProtocolo.code) {
                    Entorno.Controlvisortablet.GetProtocolo();
                } else if (Id == CargaDatosIniciales.GetPreferenciaTextoCheckLGPD.code) {
                    Entorno.Controlvisortablet.GetPreferenciaTextoCheckLGPD();
                } else if (Id == CargaDatosIniciales.GetPreferenciaTextoConsentimientoComercial.code) {
                    Entorno.Controlvisortablet.GetPreferenciaTextoConsentimientoComercial();
                } else if (Id == CargaDatosIniciales.GetPreferenciaTimeOutCloseCuenta.code) {
                    Entorno.Controlvisortablet.GetPreferenciaTimeOutCloseCuenta();
                } else if (Id == CargaDatosIniciales.GetPreferenciaIDCadenaHotelCL.code) {
                    Entorno.Controlvisortablet.GetPreferenciaIDCadenaHotelCL();
                } else if (Id == CargaDatosIniciales.GetPreferenciaAppClienteActiva.code) {
                    Entorno.Controlvisortablet.GetPreferenciaAppClienteActiva();
                } else if (Id == CargaDatosIniciales.GetActivadaWidgetTiempo.code) {
                    Entorno.Controlvisortablet.GetActivadaWidgetTiempo();
                }
            } catch (Exception e) {

            }
        }
    }
}
