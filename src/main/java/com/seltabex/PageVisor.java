/*
 * Runs a full-screen kiosk page that cycles cached images and videos, shows a seven-day weather
 * panel, and listens on a TCP port for XML requests that open an invoice, a signature page or a
 * room page. onCreate reads intervals from the shared EntornoTablet and builds the page. onResume
 * starts up to four java.util.Timer jobs and the listening thread; onDestroy, or a confirmed PIN
 * dialog, tears them down. Each request is read, parsed into a DataVisor, dispatched by its Tipo
 * and answered on the same socket by a SocketServerReplyThread run inline. Signature requests hold
 * the listening thread while it polls static PageFirmaBase fields until the signature page reports
 * a result.
 */
package com.seltabex;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.othello.clasescontrol.FileCacheUpdateFiles;
import com.othello.clasescontrol.GestionWeather;
import com.othello.clasescontrol.OthelloDialogPinInterface;
import com.othello.clasesothello.ClasesGenerales;
import com.othello.clasesothello.ClasesGenerales.CResultadoOthelloLogin;
import com.othello.clasesothello.ClasesGenerales.HabitacionCL;
import com.othello.clasesothello.ClasesGenerales.WeekWeather;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.OthelloCryptography;
import com.othello.clasesothello.ServiceDeviceApp;
import com.othello.gui.ControlConexionesServicios;
import com.othello.gui.OthelloDialogPin;
import com.othello.gui.PageFirmaBase;
import com.othello.imagenes.FileCache;
import com.seltabex.clasescontrol.ClasesGenerales.DataVisor;
import com.seltabex.clasescontrol.ClasesGenerales.ErrorVisoresPuesto;
import com.seltabex.clasescontrol.ClasesGenerales.IDCadenaHotelCL;
import com.seltabex.clasescontrol.ClasesGenerales.VisualizaResponse;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.FCMNotificaciones;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The PIN dialog listener decides whether the back key may close this page, and
 * FileCacheUpdateFiles lets the image cache ask this page for the remote and local carousel
 * versions and store a new one.
 */
public class PageVisor extends AppCompatActivity implements
        OthelloDialogPinInterface.OnOthelloDialogPinButtonClickListener,
        FileCacheUpdateFiles {

    /**
     * Shared environment taken from PageMain in onCreate and used by every method here. Its
     * CurrentActivity field is reassigned by other pages, and this class reads it to tell which
     * page is in front before handling a socket request.
     */
    EntornoTablet Entorno = null;
    /**
     * The carousel image view. It also anchors every snackbar, shows socket and thread status on
     * long press, and counts taps that restart the listening thread.
     */
    ImageView visor = null;

    ImageView btnCerrarTiempo = null;
    ImageView btnOpcionTiempoExterno = null;

    ImageView BtnHabitaciones = null;
    ImageView BtnHabitacionesExterno = null;
    ImageView Img_PostAccion = null;

    /**
     * Each timer stays null until its start method schedules it. The start methods only create a
     * timer when the field is null, so repeated onResume calls don't add duplicate jobs.
     * PararTimer cancels each timer and sets it back to null so the next resume can schedule it
     * again.
     */
    Timer autoUpdate;
    Timer autoRefrescarAemet;
    Timer autoRefreshImgCarrusel;
    Timer timerVisorRunningOK;
    /**
     * Intervals set once in onCreate from the connection settings, with defaults when the setting
     * is zero: image period in seconds, weather refresh in minutes and image-list refresh in
     * minutes.
     */
    int segundosimagenes;
    int minsinfometeo;
    int minsRefreshImgCarrusel;
    /**
     * Seconds the post-action overlay stays up after a signature. -1 means the overlay is never
     * shown, and later checks test for a value greater than zero.
     */
    int duracionImgPostAccion;
    /**
     * Video view beside the image view. The carousel tick skips advancing while it is playing, so
     * a video is not cut short.
     */
    VideoView Reproductor;

    LinearLayout layoutItemsTiempoHoy = null;
    LinearLayout layoutItemsTiempoRestoSemana = null;

    /**
     * The six forecast rows use the same child IDs. Each row's views must be looked up inside its
     * own layout, as GetComponentesPagina does, because an activity-wide lookup would return the
     * first row's views every time.
     */
    LinearLayout layoutItemInfoTiempoSegundoDia = null;
    LinearLayout layoutItemInfoTiempoTercerDia = null;
    LinearLayout layoutItemInfoTiempoCuartoDia = null;
    LinearLayout layoutItemInfoTiempoQuintoDia = null;
    LinearLayout layoutItemInfoTiempoSextoDia = null;
    LinearLayout layoutItemInfoTiempoSeptimoDia = null;

    RelativeLayout fondotiempo = null;
    RelativeLayout fondo_postaccion = null;
    TextView Ed_LastUpdate= null;

    TextView ed_ItemInfoTiempoHoy_Localidad = null;
    TextView ed_ItemInfoTiempoHoy_Estado = null;
    ImageView ic_ItemTiempoHoy_IconoTiempo = null;
    TextView ed_ItemInfoTiempoHoy_Temperatura = null;
    TextView ed_ItemInfoTiempoHoy_ValorTemperatura_Secundaria = null;
    TextView ed_ItemInfoTiempo_Hoy_Maxima = null;
    TextView ed_ItemInfoTiempo_Hoy_Minima = null;

    /**
     * Views for forecast slot 1, filled by montardiaweather case 1. Slots 2 to 6 below follow the
     * same pattern with the next suffix.
     */
    TextView ed_ItemInfoTiempo_Mini_Dia2 = null;
    ImageView ic_ItemTiempo_Mini_IconoTiempo2 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Maxima2 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Minima2 = null;
    TextView ed_ItemInfoTiempo_Mini_Estado2 = null;
    TextView ed_ItemInfoTiempo_Mini_Humedad2 = null;

    TextView ed_ItemInfoTiempo_Mini_Dia3 = null;
    ImageView ic_ItemTiempo_Mini_IconoTiempo3 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Maxima3 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Minima3 = null;
    TextView ed_ItemInfoTiempo_Mini_Estado3 = null;
    TextView ed_ItemInfoTiempo_Mini_Humedad3 = null;

    TextView ed_ItemInfoTiempo_Mini_Dia4 = null;
    ImageView ic_ItemTiempo_Mini_IconoTiempo4 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Maxima4 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Minima4 = null;
    TextView ed_ItemInfoTiempo_Mini_Estado4 = null;
    TextView ed_ItemInfoTiempo_Mini_Humedad4 = null;

    TextView ed_ItemInfoTiempo_Mini_Dia5 = null;
    ImageView ic_ItemTiempo_Mini_IconoTiempo5 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Maxima5 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Minima5 = null;
    TextView ed_ItemInfoTiempo_Mini_Estado5 = null;
    TextView ed_ItemInfoTiempo_Mini_Humedad5 = null;

    TextView ed_ItemInfoTiempo_Mini_Dia6 = null;
    ImageView ic_ItemTiempo_Mini_IconoTiempo6 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Maxima6 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Minima6 = null;
    TextView ed_ItemInfoTiempo_Mini_Estado6 = null;
    TextView ed_ItemInfoTiempo_Mini_Humedad6 = null;

    TextView ed_ItemInfoTiempo_Mini_Dia7 = null;
    ImageView ic_ItemTiempo_Mini_IconoTiempo7 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Maxima7 = null;
    TextView ed_ItemInfoTiempo_Mini_Temp_Minima7 = null;
    TextView ed_ItemInfoTiempo_Mini_Estado7 = null;
    TextView ed_ItemInfoTiempo_Mini_Humedad7 = null;

    /**
     * Listening socket, created lazily by SocketServerThread on the connection's client port and
     * closed by GestiornarCerrarServerSocket. Both the UI thread and the listening thread read and
     * write this field.
     */
    private ServerSocket serverSocket;
    Thread ThreadGlobalServerSocket; // Thread Principal Global que controla las solicitudes de otros hilos
    /**
     * Loop flag for the listening thread. It is set true each time the thread starts and set false
     * just before the socket is closed, so the loop exits after accept() fails.
     */
    boolean ContinuarSocketServerThread = true;

    /**
     * True while the carousel is stopped and the weather panel fills the screen. It starts true,
     * and MontarPaginaVisor clears it when the visor view exists. The timer tick, SetBotonesPagina
     * and the two weather buttons all read it.
     */
    boolean PararCarrusel = true;
    /**
     * True only when a weather URL is configured and the weather widget is switched on. It is
     * passed to the FileCache constructor and decides whether the forecast slots are blanked at
     * startup.
     */
    boolean UrlValida = false;
    /**
     * Taps on the visor since the last carousel advance. Each tick resets it to 0, so restarting
     * the listening thread needs four taps within one image period. With the 5 second default,
     * that means four taps before the next image appears.
     */
    int vecesReiniciarHilo = 0;
    /**
     * Accumulates error text from the listening thread, XML parsing and replies. It is cleared at
     * the start of each request, so it only holds problems from the latest request plus any later
     * accept failures. Tapping Ed_LastUpdate shows it.
     */
    String LastError = "";

    /**
     * Thread that sleeps for duracionImgPostAccion and then hides the post-action overlay.
     * Interrupting it ends the sleep early, and the overlay is hidden at once.
     */
    Thread ThreadVisualizarImgPostAccion = null;

    /**
     * Fetches the weather text from the widget URL and turns it into a list of WeekWeather days.
     * The fetch is called on the weather timer's thread.
     */
    GestionWeather gestion = new GestionWeather();

    /**
     * Makes the first tick of the wifi watchdog only clear this flag, so the PIN check first runs
     * one period (30 seconds) after the timer starts.
     */
    boolean FirstTimeSwithWifi = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagevisor);

        // PageMain.Entorno must already be set up before this page starts, because it is
        // dereferenced straight away. Pointing CurrentActivity here lets later code use this page
        // as the context for launching other pages.
        Entorno = PageMain.Entorno;
        Entorno.CurrentActivity = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // PREVENIR QUE SE APAGUE LA PANTALLA

        // A zero setting means not configured. For example, Duracion 0 gives a 5 second image
        // period, while Duracion 8 gives 8 seconds.
        if (Entorno.ServicioConexion.Duracion == 0) {
            segundosimagenes = 5;
        } else {
            segundosimagenes = Entorno.ServicioConexion.Duracion;
        }

        // Weather refresh period in minutes; an unset value of 0 falls back to 30 minutes.
        if (Entorno.ServicioConexion.RefrescarAemet == 0) {
            minsinfometeo = 30;
        } else {
            minsinfometeo = Entorno.ServicioConexion.RefrescarAemet;
        }

        // How often, in minutes, the carousel list is checked against the server version; an unset
        // value of 0 falls back to 15 minutes.
        if (Entorno.ServicioConexion.TiempoRefreshImagesCarrusel == 0) {
            minsRefreshImgCarrusel = 15; // 15 minutos recogemos el listado de imagenes
        } else {
            minsRefreshImgCarrusel = Entorno.ServicioConexion.TiempoRefreshImagesCarrusel;
        }

        // Zero or negative both disable the overlay. Storing -1 keeps a single rule for later
        // checks, which only show the overlay when the value is greater than zero.
        if (Entorno.ServicioConexion.DuracionImgPostAccion <= 0) {
            duracionImgPostAccion = -1; // Sin imagen post accion
        } else {
            duracionImgPostAccion = Entorno.ServicioConexion.DuracionImgPostAccion;
        }

        System.gc();
        // Builds the views and the first carousel frame. The timers and the listening thread are
        // not started here but in onResume, which Android runs after onCreate.
        MontarPaginaVisor();
    }

    /**
     * Sets which weather and carousel controls are visible from PararCarrusel, the weather switch
     * and whether the image list is empty. It runs after every carousel advance and every button
     * toggle, so visibility follows an image list that empties or refills at runtime.
     */
    private void SetBotonesPagina() {
        if (!PararCarrusel) {
            boolean VisibleBotonTiempo = false;
            if (Entorno.Controlvisortablet.GetActivadaWidgetTiempo() == ClasesGenerales.SiNo.Si.code) {
                VisibleBotonTiempo = true;
            }

            btnCerrarTiempo.setVisibility(View.GONE);
            // The button that stops the carousel and shows the weather is offered only when the
            // weather widget is on and there are images to switch away from.
            if (VisibleBotonTiempo && !Entorno.controlImagenes.EsImagenVacia()) {
                btnOpcionTiempoExterno.setVisibility(View.VISIBLE);
            } else {
                btnOpcionTiempoExterno.setVisibility(View.GONE);
            }

            if (fondotiempo != null) {
                // With no images and the weather widget on, the weather panel fills the screen
                // even though the carousel is nominally running. For example, an empty list with
                // the widget on shows the panel and hides the external button; with images
                // present, both panels give way to the carousel.
                if (Entorno.controlImagenes.EsImagenVacia() && VisibleBotonTiempo) {
                    fondotiempo.setVisibility(View.VISIBLE); // si esta vacio la lista que se visualize la info de tiempo por pantalla completa
                } else {
                    fondotiempo.setVisibility(View.GONE);
                }
            }
            btnCerrarTiempo.setVisibility(View.GONE);
        } else {
            // Stopped carousel: the full weather panel and its close button are shown. The close
            // button is the only way back to the images from here.
            if (fondotiempo != null) {
                fondotiempo.setVisibility(View.VISIBLE);
            }
            btnCerrarTiempo.setVisibility(View.VISIBLE);
            btnOpcionTiempoExterno.setVisibility(View.GONE);
        }
    }


    /**
     * The back key does not leave the page. It opens the PIN dialog with this page as listener,
     * and onOthelloDialogPinButtonClick decides whether to finish.
     */
    @Override
    public void onBackPressed() {
        new OthelloDialogPin(this,
                Entorno,
                this,
                null,
                Entorno.LastPinConected,
                false,
                false,
                true).show();
    }
    /**
     * Teardown order: closing the server socket first unblocks accept() on the listening thread,
     * then the overlay thread is interrupted and the timers are cancelled.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        GestiornarCerrarServerSocket();
        GestionarCierreThreadImgPostAccion();
        PararTimer();
    }

    /**
     * Interrupting the sleeping thread makes it fall through to its UI post, so the overlay is
     * hidden immediately rather than left on screen.
     */
    private void GestionarCierreThreadImgPostAccion() {
        if (ThreadVisualizarImgPostAccion != null && ThreadVisualizarImgPostAccion.isAlive()) {
            ThreadVisualizarImgPostAccion.interrupt();
            ThreadVisualizarImgPostAccion = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Resume restarts whatever onDestroy or the PIN dialog stopped. The start methods check for
     * existing timers and a live thread, so calling them on every resume is harmless.
     * CurrentActivity is reset because pages opened on top of this one reassign it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Entorno.CurrentActivity = this;
        StartTimerImagenCarruselToShow();
        StarTimerAemet();
        StartTimerRefreshImagenesCarrusel();
        // The watchdog is only scheduled when wifi switching is enabled in the connection
        // settings.
        StartTimerVisorRunning(); // Controlar que el pin del visor es el que corresponde, sino forzamos el relogueo o reconexion automatica a wifi.

        // fondotiempo must have been found in the layout, because this call dereferences it
        // without a null check.
        setBackgroundIfLandscape(fondotiempo, R.drawable.fondotiempo, R.drawable.fondotiempo);

        // Starts the listening thread only when there is none or the previous one has died, for
        // example after the port could not be opened.
        InicializarSocketServer();
    }

    /**
     * Chooses one of two drawables by the orientation at call time. Rotation recreates the
     * activity by default, so the choice is made again on the next onResume.
     */
    private void setBackgroundIfLandscape(View view, int drawablePortrait, int drawableLandscape) {
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // El dispositivo está en modo Landscape
            view.setBackgroundResource(drawableLandscape);
        } else {
            // El dispositivo está en modo Portrait
            view.setBackgroundResource(drawablePortrait);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Clearing the flag before closing matters: accept() then throws, the inner catch handles it,
     * and the loop condition sees false and exits. The thread reference is nulled after the
     * interrupt, so the identity check in the loop also stops the old thread even if a new one is
     * created right after.
     */
    private void GestiornarCerrarServerSocket() {
        ContinuarSocketServerThread = false;
        // Detener el servidor y cerrar el SocketServer
        if (serverSocket != null && !serverSocket.isClosed()) {
            // Closing an open ServerSocket makes a blocked accept() on the listening thread throw
            // a SocketException.
            try {
                serverSocket.close();
                System.gc();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Interrupt does not unblock accept() itself; the socket close above does that. The
        // interrupt matters when the thread is sleeping in the signature polling loop, where
        // Thread.sleep throws InterruptedException.
        if (ThreadGlobalServerSocket != null && ThreadGlobalServerSocket.isAlive()) {
            try {
                ThreadGlobalServerSocket.interrupt();
                ThreadGlobalServerSocket = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Binds every view and wires the click handlers. It must run before SetBotonesPagina,
     * DisplayFile or montardiaweather, which all dereference these fields.
     */
    private void GetComponentesPagina() {
        visor = findViewById(R.id.Img_Visor);
        Reproductor = findViewById(R.id.VideoVisor);

        fondotiempo = findViewById(R.id.fondo_tiempo);
        fondo_postaccion = findViewById(R.id.fondo_postaccion);

        btnCerrarTiempo = findViewById(R.id.BtnOpcionTiempo);
        btnOpcionTiempoExterno = findViewById(R.id.BtnOpcionTiempoExterno);

        BtnHabitaciones = findViewById(R.id.BtnHabitaciones);
        BtnHabitacionesExterno = findViewById(R.id.BtnHabitacionesExterno);
        Img_PostAccion = findViewById(R.id.Img_PostAccion);

        Ed_LastUpdate = findViewById(R.id.Ed_LastUpdate);

        layoutItemsTiempoHoy = findViewById(R.id.LayoutItemTiempoHoy);
        layoutItemsTiempoRestoSemana = findViewById(R.id.LayoutItemTiempoResto);

        layoutItemInfoTiempoSegundoDia = findViewById(R.id.ItemInfoTiempoSegundoDia);
        layoutItemInfoTiempoTercerDia = findViewById(R.id.ItemInfoTiempoTercerDia);
        layoutItemInfoTiempoCuartoDia = findViewById(R.id.ItemInfoTiempoCuartoDia);
        layoutItemInfoTiempoQuintoDia = findViewById(R.id.ItemInfoTiempoQuintoDia);
        layoutItemInfoTiempoSextoDia = findViewById(R.id.ItemInfoTiempoSextoDia);
        layoutItemInfoTiempoSeptimoDia = findViewById(R.id.ItemInfoTiempoSeptimoDia);

        ed_ItemInfoTiempoHoy_Localidad = findViewById(R.id.Ed_ItemInfoTiempoHoy_Localidad);
        ed_ItemInfoTiempoHoy_Estado = findViewById(R.id.Ed_ItemInfoTiempoHoy_Estado);
        ic_ItemTiempoHoy_IconoTiempo = findViewById(R.id.Ic_ItemTiempoHoy_IconoTiempo);
        ed_ItemInfoTiempoHoy_Temperatura = findViewById(R.id.Ed_ItemInfoTiempoHoy_Temperatura);
        ed_ItemInfoTiempoHoy_ValorTemperatura_Secundaria = findViewById(R.id.Ed_ItemInfoTiempoHoy_ValorTemperatura_Secundaria);
        ed_ItemInfoTiempo_Hoy_Maxima = findViewById(R.id.Ed_ItemInfoTiempo_Hoy_Temp_Maxima);
        ed_ItemInfoTiempo_Hoy_Minima = findViewById(R.id.Ed_ItemInfoTiempo_Hoy_Temp_Minima);

        // The search starts inside the row layout because all six rows share these child IDs. If a
        // row layout is missing from pagevisor, these calls throw a NullPointerException.
        ed_ItemInfoTiempo_Mini_Dia2 = layoutItemInfoTiempoSegundoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Dia);
        ic_ItemTiempo_Mini_IconoTiempo2 = layoutItemInfoTiempoSegundoDia.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo);
        ed_ItemInfoTiempo_Mini_Temp_Maxima2 = layoutItemInfoTiempoSegundoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Maxima);
        ed_ItemInfoTiempo_Mini_Temp_Minima2 = layoutItemInfoTiempoSegundoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Minima);
        ed_ItemInfoTiempo_Mini_Estado2 = layoutItemInfoTiempoSegundoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado);
        ed_ItemInfoTiempo_Mini_Humedad2 = layoutItemInfoTiempoSegundoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Humedad);

        ed_ItemInfoTiempo_Mini_Dia3 = layoutItemInfoTiempoTercerDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Dia);
        ic_ItemTiempo_Mini_IconoTiempo3 = layoutItemInfoTiempoTercerDia.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo);
        ed_ItemInfoTiempo_Mini_Temp_Maxima3 = layoutItemInfoTiempoTercerDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Maxima);
        ed_ItemInfoTiempo_Mini_Temp_Minima3 = layoutItemInfoTiempoTercerDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Minima);
        ed_ItemInfoTiempo_Mini_Estado3 = layoutItemInfoTiempoTercerDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado);
        ed_ItemInfoTiempo_Mini_Humedad3 = layoutItemInfoTiempoTercerDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Humedad);

        ed_ItemInfoTiempo_Mini_Dia4 = layoutItemInfoTiempoCuartoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Dia);
        ic_ItemTiempo_Mini_IconoTiempo4 = layoutItemInfoTiempoCuartoDia.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo);
        ed_ItemInfoTiempo_Mini_Temp_Maxima4 = layoutItemInfoTiempoCuartoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Maxima);
        ed_ItemInfoTiempo_Mini_Temp_Minima4 = layoutItemInfoTiempoCuartoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Minima);
        ed_ItemInfoTiempo_Mini_Estado4 = layoutItemInfoTiempoCuartoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado);
        ed_ItemInfoTiempo_Mini_Humedad4 = layoutItemInfoTiempoCuartoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Humedad);

        ed_ItemInfoTiempo_Mini_Dia5 = layoutItemInfoTiempoQuintoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Dia);
        ic_ItemTiempo_Mini_IconoTiempo5 = layoutItemInfoTiempoQuintoDia.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo);
        ed_ItemInfoTiempo_Mini_Temp_Maxima5 = layoutItemInfoTiempoQuintoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Maxima);
        ed_ItemInfoTiempo_Mini_Temp_Minima5 = layoutItemInfoTiempoQuintoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Minima);
        ed_ItemInfoTiempo_Mini_Estado5 = layoutItemInfoTiempoQuintoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado);
        ed_ItemInfoTiempo_Mini_Humedad5 = layoutItemInfoTiempoQuintoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Humedad);

        ed_ItemInfoTiempo_Mini_Dia6 = layoutItemInfoTiempoSextoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Dia);
        ic_ItemTiempo_Mini_IconoTiempo6 = layoutItemInfoTiempoSextoDia.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo);
        ed_ItemInfoTiempo_Mini_Temp_Maxima6 = layoutItemInfoTiempoSextoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Maxima);
        ed_ItemInfoTiempo_Mini_Temp_Minima6 = layoutItemInfoTiempoSextoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Minima);
        ed_ItemInfoTiempo_Mini_Estado6 = layoutItemInfoTiempoSextoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado);
        ed_ItemInfoTiempo_Mini_Humedad6 = layoutItemInfoTiempoSextoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Humedad);

        ed_ItemInfoTiempo_Mini_Dia7 = layoutItemInfoTiempoSeptimoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Dia);
        ic_ItemTiempo_Mini_IconoTiempo7 = layoutItemInfoTiempoSeptimoDia.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo);
        ed_ItemInfoTiempo_Mini_Temp_Maxima7 = layoutItemInfoTiempoSeptimoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Maxima);
        ed_ItemInfoTiempo_Mini_Temp_Minima7 = layoutItemInfoTiempoSeptimoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Temp_Minima);
        ed_ItemInfoTiempo_Mini_Estado7 = layoutItemInfoTiempoSeptimoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado);
        ed_ItemInfoTiempo_Mini_Humedad7 = layoutItemInfoTiempoSeptimoDia.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Humedad);

        // Leaving the weather panel restarts the carousel from its first item via
        // InicializarCurrentIndex and shows that item at once instead of waiting for the next
        // tick.
        if (btnCerrarTiempo != null) {
            btnCerrarTiempo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {  // Mostrar el carrusel de Imagenes
                    if (visor != null) {
                        visor.setVisibility(View.VISIBLE);
                    }
                    Entorno.controlImagenes.InicializarCurrentIndex();
                    Entorno.controlImagenes.DisplayFile(visor, Reproductor);
                    PararCarrusel = false;
                    SetBotonesPagina();
                }
            });
        }

        // Hides the visor and sets PararCarrusel, so the timer ticks stop advancing images until
        // the close button is pressed.
        if (btnOpcionTiempoExterno != null) {
            btnOpcionTiempoExterno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {   // Pararador de Imagenes
                    if (visor != null) {
                        visor.setVisibility(View.GONE);
                    }

                    PararCarrusel = true;
                    SetBotonesPagina();
                }
            });
        }

        // Returning false leaves the long press unconsumed, so Android also delivers a click when
        // the finger lifts. A long press therefore counts as one tap toward the restart below.
        if (visor != null) {
            visor.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ShowEstadoHilos(view);
                    return false;
                }
            });

            // Only the fourth tap restarts the listening thread; a fifth or sixth tap does nothing
            // until a carousel tick resets the count. The restart closes the socket and then
            // starts a new thread, because InicializarSocketServer only starts one when the old
            // thread is null or dead.
            visor.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    vecesReiniciarHilo = vecesReiniciarHilo + 1;
                    if (vecesReiniciarHilo == 4) {
                        GestiornarCerrarServerSocket();
                        InicializarSocketServer();
                    }
                }
            });
        }

        // Tapping the last-update label opens a dialog with the accumulated LastError text.
        if (Ed_LastUpdate != null) {
            Ed_LastUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShowErroresActuales();
                }
            });
        }

        // The room buttons exist only when the client-app preference is on. Both handlers below
        // behave the same: they need a chain and hotel ID greater than zero, and they open
        // PageHabitaciones with language 1.
        if (Entorno.Controlvisortablet.GetPreferenciaAppClienteActiva() == ClasesGenerales.SiNo.Si.code) {
            BtnHabitaciones.setVisibility(View.VISIBLE);
            BtnHabitacionesExterno.setVisibility(View.VISIBLE);

            BtnHabitaciones.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                // The chain and hotel IDs are re-read on each click, so a preference changed while
                // this page is open takes effect without rebuilding the page.
                IDCadenaHotelCL IdCadenaHotel = Entorno.Controlvisortablet.GetPreferenciaIDCadenaHotelCL();
                        if (IdCadenaHotel != null && IdCadenaHotel.ID_Cadena > 0 && IdCadenaHotel.ID_Hotel > 0) {
                            HashMap<String, String> datosPasar = new HashMap<>();
                            datosPasar.put("id_cadena", String.valueOf(IdCadenaHotel.ID_Cadena));
                            datosPasar.put("id_hotel",  String.valueOf(IdCadenaHotel.ID_Hotel));
                            datosPasar.put("id_idioma",  String.valueOf(1));

                            Entorno.Show(Entorno.CurrentActivity, PageHabitaciones.class, datosPasar);
                        } else {
                            Entorno.showSnackBarEstatico(visor,
                                    "Se debe configurar los datos de la aplicacion de cliente");
                        }
                    }
                });

            BtnHabitacionesExterno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    IDCadenaHotelCL IdCadenaHotel = Entorno.Controlvisortablet.GetPreferenciaIDCadenaHotelCL();
                    if (IdCadenaHotel != null && IdCadenaHotel.ID_Cadena > 0 && IdCadenaHotel.ID_Hotel > 0) {
                        HashMap<String, String> datosPasar = new HashMap<>();
                        datosPasar.put("id_cadena", String.valueOf(IdCadenaHotel.ID_Cadena));
                        datosPasar.put("id_hotel",  String.valueOf(IdCadenaHotel.ID_Hotel));
                        datosPasar.put("id_idioma",  String.valueOf(1));

                        Entorno.Show(Entorno.CurrentActivity, PageHabitaciones.class, datosPasar);
                    } else {
                        Entorno.showSnackBarEstatico(visor,
                                "Se debe configurar los datos de la aplicacion de cliente");
                    }
                }
            });
        } else {
            // With the client app off, both buttons are hidden and keep no listeners.
            BtnHabitaciones.setVisibility(View.GONE);
            BtnHabitacionesExterno.setVisibility(View.GONE);
        }
    }

    /**
     * Reuses the notification-detail dialog layout to show LastError. If the dialog cannot be
     * built or shown, the exception is swallowed and nothing appears.
     */
    private void ShowErroresActuales() {

        try {
            final Dialog dialogdetalle = new Dialog(this);
            dialogdetalle.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogdetalle.setContentView(R.layout.dialogdetallenotificacion);

            Button BtnAceptar = dialogdetalle.findViewById(R.id.Bt_DialogAceptar);
            TextView Lb_Title = dialogdetalle.findViewById(R.id.Lb_DialogTitle);
            TextView Ed_titulo = dialogdetalle.findViewById(R.id.Ed_titulo);
            TextView Ed_Mensaje = dialogdetalle.findViewById(R.id.Ed_Mensaje);
            TextView Ed_fecha = dialogdetalle.findViewById(R.id.Ed_fecha);

            Lb_Title.setText("Error");
            Ed_titulo.setText("Errores Encontrados");
            Ed_Mensaje.setText(LastError);

            BtnAceptar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    dialogdetalle.dismiss();
                }
            });

            dialogdetalle.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Builds a status line for the listening thread and the server socket and shows it in a
     * snackbar with the active network's description.
     */
    private void ShowEstadoHilos(View view) {
        String EstadoThreadGlobalServerSocket = "Nulo";
        String EstadoServerSocket = "Nulo";


        // The checks run in order, so an interrupted thread reports "Interrumpido" even if it is
        // still alive. Only a thread that is neither interrupted, alive nor a daemon falls through
        // to its Thread.State name, such as TERMINATED.
        if (ThreadGlobalServerSocket != null) {
            if (ThreadGlobalServerSocket.isInterrupted()) {
                EstadoThreadGlobalServerSocket = "Interrumpido";
            } else if (ThreadGlobalServerSocket.isAlive()){
                EstadoThreadGlobalServerSocket = "Alive";
            }else if (ThreadGlobalServerSocket.isDaemon()){
                EstadoThreadGlobalServerSocket = "Daemon";
            } else {
                EstadoThreadGlobalServerSocket = ThreadGlobalServerSocket.getState().toString();
            }
        } else {
            EstadoThreadGlobalServerSocket = "Nulo";
        }

        if (serverSocket != null) {
            if (serverSocket.isClosed()) {
                EstadoServerSocket = "Cerrado";
            } else  {
                EstadoServerSocket = "Vivo";
            }
        } else {
            EstadoServerSocket = "Nulo";
        }

        // getActiveNetworkInfo can return null when no network is up; an empty string is shown in
        // that case.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        Entorno.showSnackBarEstatico(view, "RedInfo: " + (networkInfo != null ? networkInfo.toString() : "") + "ServerSocket: " + EstadoServerSocket + " - Thread : " + EstadoThreadGlobalServerSocket);
    }

    /**
     * Fills the forecast slots in list order: index 0 is today and indexes 1 to 6 are the mini
     * rows. Entries past the seventh reach the default case of montardiaweather and are ignored. A
     * null or empty list leaves the previous values in place and hides the external weather
     * button.
     */
    private void MontarWidgetTiempo(List<WeekWeather> BaseDatos) {
        if (BaseDatos != null && BaseDatos.size() > 0) {
            int NumItem = 0;
            for (WeekWeather item: BaseDatos) {
                montardiaweather(NumItem,item);
                NumItem = NumItem + 1;
            }
        } else {
            if(btnOpcionTiempoExterno != null){
                btnOpcionTiempoExterno.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns a yyyy-MM-dd string into a short weekday name followed by the two-digit day of the
     * month, in the device's default locale. It returns null for null or empty input, so the
     * placeholder rows built in MontarPaginaVisor get null text. Input that fails to parse is
     * returned unchanged.
     */
    public String toDayOfTheWeek(String idateStr) {
        DateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");

        if (idateStr == null){
            return null;
        }

        if (idateStr.length() == 0){
            return null;
        }

        try {
            // Parsear la fecha
            Date date = inputFormat.parse(idateStr);
            // Formatear la fecha deseada

            SimpleDateFormat sdf = new SimpleDateFormat("EE dd");

            // "EE" gives the abbreviated weekday and "dd" the zero-padded day, so the label
            // changes language with the device locale.
            return sdf.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return idateStr;
    }

    /**
     * Writes one WeekWeather into the slot given by NumeroItem. Slot 0 fills the large "today"
     * block, including a Fahrenheit reading; slots 1 to 6 fill the mini rows. estadoCielo is used
     * directly as a drawable resource ID.
     */
    private void montardiaweather(int NumeroItem, WeekWeather item) {

        switch (NumeroItem) {
            case 0:
                // hoy
                ed_ItemInfoTiempoHoy_Localidad.setText(item.provincia);
                ed_ItemInfoTiempoHoy_Estado.setText(item.cieloDescrip);
                ed_ItemInfoTiempoHoy_Temperatura.setText(item.temperaturaActual != null ? item.temperaturaActual : "-");
                ic_ItemTiempoHoy_IconoTiempo.setImageResource(item.estadoCielo);

                ed_ItemInfoTiempo_Hoy_Maxima.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Hoy_Minima.setText(item.tempMinima);

                // Defaults to "-" so the secondary reading still shows something when the current
                // temperature is missing or not an integer.
                String Temp = "-";
                try {
                    // Integer arithmetic rounds the conversion down. For 21 °C: 21 × 9 = 189, 189
                    // / 5 = 37, plus 32 gives 69. A value such as "21.5" makes parseInt throw, and
                    // "-" is kept.
                    if (item.temperaturaActual != null && !item.temperaturaActual.isEmpty()) {
                        // Grados Celsius a Fahrenheit
                        Temp = String.valueOf((Integer.parseInt(item.temperaturaActual) * 9 / 5) + 32);
                    }
                } catch (Exception e) {

                }
                ed_ItemInfoTiempoHoy_ValorTemperatura_Secundaria.setText(Temp);
                break;
            // Mini rows show the weekday label, icon, max and min, sky description and humidity
            // with a percent sign appended. Cases 2 to 6 repeat this for the following rows.
            case 1:
                ed_ItemInfoTiempo_Mini_Dia2.setText(toDayOfTheWeek(item.dia));
                ic_ItemTiempo_Mini_IconoTiempo2.setImageResource(item.estadoCielo);
                ed_ItemInfoTiempo_Mini_Temp_Maxima2.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Mini_Temp_Minima2.setText(item.tempMinima);
                ed_ItemInfoTiempo_Mini_Estado2.setText(item.cieloDescrip);
                ed_ItemInfoTiempo_Mini_Humedad2.setText(item.humedad + "%");
                break;
            case 2:
                ed_ItemInfoTiempo_Mini_Dia3.setText(toDayOfTheWeek(item.dia));
                ic_ItemTiempo_Mini_IconoTiempo3.setImageResource(item.estadoCielo);
                ed_ItemInfoTiempo_Mini_Temp_Maxima3.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Mini_Temp_Minima3.setText(item.tempMinima);
                ed_ItemInfoTiempo_Mini_Estado3.setText(item.cieloDescrip);
                ed_ItemInfoTiempo_Mini_Humedad3.setText(item.humedad + "%");
                break;
            case 3:
                ed_ItemInfoTiempo_Mini_Dia4.setText(toDayOfTheWeek(item.dia));
                ic_ItemTiempo_Mini_IconoTiempo4.setImageResource(item.estadoCielo);
                ed_ItemInfoTiempo_Mini_Temp_Maxima4.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Mini_Temp_Minima4.setText(item.tempMinima);
                ed_ItemInfoTiempo_Mini_Estado4.setText(item.cieloDescrip);
                ed_ItemInfoTiempo_Mini_Humedad4.setText(item.humedad + "%");
                break;
            case 4:
                ed_ItemInfoTiempo_Mini_Dia5.setText(toDayOfTheWeek(item.dia));
                ic_ItemTiempo_Mini_IconoTiempo5.setImageResource(item.estadoCielo);
                ed_ItemInfoTiempo_Mini_Temp_Maxima5.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Mini_Temp_Minima5.setText(item.tempMinima);
                ed_ItemInfoTiempo_Mini_Estado5.setText(item.cieloDescrip);
                ed_ItemInfoTiempo_Mini_Humedad5.setText(item.humedad + "%");
                break;
            case 5:
                ed_ItemInfoTiempo_Mini_Dia6.setText(toDayOfTheWeek(item.dia));
                ic_ItemTiempo_Mini_IconoTiempo6.setImageResource(item.estadoCielo);
                ed_ItemInfoTiempo_Mini_Temp_Maxima6.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Mini_Temp_Minima6.setText(item.tempMinima);
                ed_ItemInfoTiempo_Mini_Estado6.setText(item.cieloDescrip);
                ed_ItemInfoTiempo_Mini_Humedad6.setText(item.humedad + "%");
                break;
            case 6:
                ed_ItemInfoTiempo_Mini_Dia7.setText(toDayOfTheWeek(item.dia));
                ic_ItemTiempo_Mini_IconoTiempo7.setImageResource(item.estadoCielo);
                ed_ItemInfoTiempo_Mini_Temp_Maxima7.setText(item.tempMaxima);
                ed_ItemInfoTiempo_Mini_Temp_Minima7.setText(item.tempMinima);
                ed_ItemInfoTiempo_Mini_Estado7.setText(item.cieloDescrip);
                ed_ItemInfoTiempo_Mini_Humedad7.setText(item.humedad + "%");
                break;
            default:
                // bloque de código para manejar cualquier otro valor
                break;
        }
    }

    /**
     * Creates the push-notification helper for this environment and asks it to manage the FCM
     * token. This runs every time the page is built.
     */
    private void InicializaciarPushGCM(EntornoTablet pEntorno) {
        FCMNotificaciones pushGCM = new FCMNotificaciones(pEntorno);
        pushGCM.GestionarTokenFCM(true, "");
    }

    /**
     * The order matters: views are bound before anything draws. The FileCache is created once and
     * kept in Entorno, so a recreated page reuses the same cache. The first image is shown
     * immediately instead of waiting for the first timer tick.
     */
    private void MontarPaginaVisor() {
        InicializaciarPushGCM(Entorno);
        GetComponentesPagina();

        String Url =  Entorno.Controlvisortablet.GetUrlWidgetTiempo();
        // Both conditions are needed, so a stored URL with the widget switched off still counts as
        // invalid.
        UrlValida = (Url != null && !Url.isEmpty() && Entorno.Controlvisortablet.GetActivadaWidgetTiempo() == ClasesGenerales.SiNo.Si.code);

        if (visor != null) {
            // Created only when absent, so the UrlValida value passed in is the one from the first
            // page build.
            if (Entorno.controlImagenes == null) {
                Entorno.controlImagenes = new FileCache(this, UrlValida);
            }
            PararCarrusel = false;
            SetBotonesPagina();
            Entorno.controlImagenes.DisplayFile(visor,Reproductor);

            // Before the first fetch completes, all seven slots are blanked with one shared empty
            // item. Today's secondary temperature then shows "-", because the empty temperature
            // string skips the conversion.
            if (UrlValida == true) {
                WeekWeather item = new WeekWeather();
                item.dia = "";
                item.provincia = "";
                item.estadoCielo = 0;
                item.cieloDescrip = "";
                item.probPrecipitacion = "";
                item.tempMaxima = "";
                item.tempMinima = "";
                item.humedad = "";
                item.temperaturaActual = "";
                for (int i = 0; i < 7; i++) {
                    montardiaweather(i, item);
                }
            }
        }
    }

    /**
     * Advances the carousel every segundosimagenes seconds, starting at once. Timer.schedule uses
     * fixed delay, so a late tick pushes the later ones back. The work is posted to the UI thread
     * because DisplayFile and the visibility changes touch views.
     */
    private void StartTimerImagenCarruselToShow() {
        if (autoUpdate == null) {
            autoUpdate = new Timer();
            autoUpdate.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!PararCarrusel) {
                                if (visor == null) {
                                    visor = findViewById(R.id.Img_Visor);
                                }

                                // Skipping a tick while a video plays lets it finish. With a 5
                                // second period and a 12 second video, the ticks at 5 and 10
                                // seconds are skipped and the one at 15 seconds moves on.
                                if (Reproductor != null && Reproductor.isPlaying()) {
                                    return; // No cambiar la siguiente imagen hasta q no termine el el VideoPlayer en reproduccion
                                }

                                Entorno.controlImagenes.DisplayFile(visor, Reproductor);
                                // Each real advance clears the tap counter, which limits the
                                // four-tap restart to one image period.
                                vecesReiniciarHilo = 0;
                                SetBotonesPagina();
                            }
                        }
                    });
                }
            }, 0, TimeUnit.SECONDS.toMillis(segundosimagenes));
        }
    }

    /**
     * Returns the configured weather URL, or an empty string when the widget is switched off,
     * regardless of any stored URL.
     */
    private String GetWidgetTiempo() {
        String resultado = "";
        if (Entorno.Controlvisortablet.GetActivadaWidgetTiempo() == ClasesGenerales.SiNo.Si.code) {
            resultado = Entorno.Controlvisortablet.GetUrlWidgetTiempo();
        }

        return resultado;
    }

    /**
     * The weather timer is only created if the widget is on at resume time. Turning it on later
     * takes effect on a resume where this timer is still null, such as after the page is
     * recreated.
     */
    private void StarTimerAemet() {
        if (autoRefrescarAemet == null) {
            String datos = GetWidgetTiempo();
            if (datos.isEmpty()) {
                return;
            }

            autoRefrescarAemet = new Timer();
            autoRefrescarAemet.schedule(new TimerTask() {
                @Override
                public void run() {
                    String url = GetWidgetTiempo();
                    // The fetch and parse run on the timer's own thread, away from the UI. Only
                    // the view updates are posted to the UI thread.
                    String datosTiempo = gestion.GetWidgetTiempo(Entorno,url);
                    List<ClasesGenerales.WeekWeather> ListaData = gestion.GetDataWidgetTiempo(datosTiempo);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The label shows the time of the last refresh attempt in dd-MM-yyyy
                            // HH:mm format, and is updated even when the fetched list was empty.
                            MontarWidgetTiempo(ListaData);

                            Date c = Calendar.getInstance().getTime();
                            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                            String formattedDate = df.format(c);

                            Ed_LastUpdate.setText(formattedDate);
                        }
                    });
                }
            }, 0, TimeUnit.MINUTES.toMillis(minsinfometeo));
        }
    }

    /**
     * Every minsRefreshImgCarrusel minutes, starting at once, the cache is asked to update itself,
     * with this page passed as the FileCacheUpdateFiles callback. The call is posted to the UI
     * thread.
     */
    private void StartTimerRefreshImagenesCarrusel() {
        if (autoRefreshImgCarrusel == null) {
            autoRefreshImgCarrusel = new Timer();
            autoRefreshImgCarrusel.schedule(new TimerTask()  {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Refrescar periodicamente mirando a nivel local si la version de las fotos
                            // es la misma, sino es distinta actualizar listado
                            Entorno.controlImagenes.ActualizarFilesCache(Entorno, PageVisor.this, -1);
                        }
                    });
                }
            }, 0, TimeUnit.MINUTES.toMillis(minsRefreshImgCarrusel));
        }
    }

    /**
     * Supplies the cache with the carousel version reported by the tablet service for the current
     * user header.
     */
    @Override // FileCacheUpdateFiles
    public int getNewVersionFilesCache() {
        return Entorno.ServicioTablet().GetVersionImagesViewer(Entorno.UserHeader);
    }

    /**
     * Supplies the carousel version last stored in the environment, for the cache to compare with
     * getNewVersionFilesCache.
     */
    @Override // FileCacheUpdateFiles
    public int getLocalVersionFilesCache() {
        return Entorno.getRefreshImageCarruselView();
    }

    /**
     * Stores the version the cache has just applied, so the next refresh compares against it.
     */
    @Override // FileCacheUpdateFiles
    public void setRefrescarVersionFileCache(int newVersion) {
        Entorno.setRefreshImageCarruselView(newVersion);
    }

    /**
     * Watchdog that, every 30 seconds, asks the service about this visor's PIN for the device IP
     * and reacts to the error code returned. The first tick only clears FirstTimeSwithWifi, and
     * onResume sets the flag again, so the first check after each resume is delayed by one period.
     */
    private void StartTimerVisorRunning() {
        if (Entorno.ServicioConexion.SwitchWifiState == ClasesGenerales.SiNo.Si.code) {
            FirstTimeSwithWifi = true;
            if (timerVisorRunningOK == null) {
                timerVisorRunningOK = new Timer();
                timerVisorRunningOK.schedule(new TimerTask()  {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The network must be available before the service is asked;
                                // otherwise the tick does nothing.
                                if (!FirstTimeSwithWifi) {// Comprobar Si el pin actual es el mismo que previamente se habia verificado
                                    if (Entorno.isNetworkAvailable("")) {
                                        Integer EstadoPinVisor = Entorno.ServicioTablet().EstadoPinVisorPuesto(Entorno.UserHeader, Entorno.getIpDispositivo());
                                        // A login error makes the page log in again with the last
                                        // visor PIN. The result is stored as the connected user
                                        // only if one comes back, and any exception is swallowed
                                        // so the next tick can try again.
                                        if (EstadoPinVisor == ErrorVisoresPuesto.ErrorLogin.code) {
                                            // Volver a hacer login con el ultimo pin del visor
                                            try {
                                                // The login path only runs on API 19 or later; older
                                                // devices skip it.
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                                                CResultadoOthelloLogin datosResultado = null;

                                                datosResultado = ControlConexionesServicios.DoLoginFromPagePIN(
                                                        Entorno,
                                                        Entorno.ServicioConexion,
                                                        Entorno.getLastPinVisor(),
                                                        visor,
                                                        new PageMain());
                                                if (datosResultado != null) {
                                                    Entorno.SetUsuarioConectado(datosResultado);
                                                }
                                            }
                                            } catch (Exception ex) {

                                            }

                                        } else if (EstadoPinVisor == ErrorVisoresPuesto.ErrorPinVisor.code) {
                                            // Reconectariamos el wifi, esto deberia desencadenar automaticamente un refresh y forzary asi la reconexion
                                            try {
                                                // A PIN error switches wifi off and back on,
                                                // expecting the reconnection to refresh the session.
                                                // Failures are swallowed.
                                                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                                wifiManager.setWifiEnabled(false); // Desconectar WiFi
                                                wifiManager.setWifiEnabled(true); // Forzar reconexión
                                            } catch (Exception ex){

                                            }
                                        }
                                    }
                                } else {
                                    FirstTimeSwithWifi = false;
                                }
                            }
                        });
                    }
                }, 0, TimeUnit.SECONDS.toMillis(30));
            }
        }
    }

    /**
     * Cancels each timer and sets its field to null, so the start methods in onResume can schedule
     * fresh timers later.
     */
    private void PararTimer() {

        if (autoUpdate != null) {
            autoUpdate.cancel();
            autoUpdate = null;
        }

        if (autoRefrescarAemet != null) {
            autoRefrescarAemet.cancel();
            autoRefrescarAemet = null;
        }

        if (autoRefreshImgCarrusel != null) {
            autoRefreshImgCarrusel.cancel();
            autoRefreshImgCarrusel = null;
        }

        if (timerVisorRunningOK != null) {
            timerVisorRunningOK.cancel();
            timerVisorRunningOK = null;
        }
    }

    /**
     * Loads the post-action image from the Postaccion folder in the external cache directory.
     * BitmapFactory.decodeFile returns null when the file is missing or unreadable, which leaves
     * the image view empty.
     */
    public Bitmap getImagenPostAccion(Context context) {
        String imagePath = context.getExternalCacheDir() + "/Postaccion/accion.jpg";
        return BitmapFactory.decodeFile(imagePath);
    }

    /**
     * Shows the post-action overlay and starts a thread that hides it after duracionImgPostAccion
     * seconds. For example, with 8, the overlay disappears after 8 seconds unless an incoming
     * request interrupts the thread first, which hides it at once.
     */
    private void VisualizarImagenPostAccion() {
        try {
            fondo_postaccion.setVisibility(View.VISIBLE);
            Bitmap bmp = getImagenPostAccion(this);
            Img_PostAccion.setImageBitmap(bmp);

            // Any previous hide thread is interrupted first, which hides the overlay; it is then
            // shown again below when the new thread starts.
            if (ThreadVisualizarImgPostAccion != null && ThreadVisualizarImgPostAccion.isAlive()) {
                ThreadVisualizarImgPostAccion.interrupt();
                ThreadVisualizarImgPostAccion = null;
            }

            ThreadVisualizarImgPostAccion = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An interrupt ends the sleep early, and execution still reaches the hide
                        // step below, so interrupting this thread means hide now.
                        Thread.sleep(TimeUnit.SECONDS.toMillis(duracionImgPostAccion));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fondo_postaccion.setVisibility(View.GONE);
                        }
                    });
                }
            });

            ThreadVisualizarImgPostAccion.start();

        } catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Called as each request arrives, so a new request removes the previous signature's overlay.
     * When the overlay feature is off, no thread exists and nothing is done.
     */
    private void OcultarImagenPostAccion() {
        if  (duracionImgPostAccion > 0 ) {
            try {
                if (ThreadVisualizarImgPostAccion != null && ThreadVisualizarImgPostAccion.isAlive()) {
                    ThreadVisualizarImgPostAccion.interrupt();
                    ThreadVisualizarImgPostAccion = null;
                }
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * A new listening thread is created only when there is none or the previous one has finished.
     * The name makes it easy to find in thread dumps.
     */
    void InicializarSocketServer() {
        if (ThreadGlobalServerSocket == null || (ThreadGlobalServerSocket != null && !ThreadGlobalServerSocket.isAlive())) {
            ThreadGlobalServerSocket = new Thread(new SocketServerThread()); // Crear Thread Para el Socket
            ThreadGlobalServerSocket.setName("HILO_OTHELLO");
            ThreadGlobalServerSocket.start(); // Inicio Hilo principal encargado de controlar el servicio
        }
    }

    /**
     * Accepts one client at a time and handles each request completely, reply included, before the
     * next accept. A client waiting on a signature therefore holds up every other client until it
     * is done.
     */
    private class SocketServerThread  implements Runnable {

        int count = 0;
        @Override
        public void run() {
            try {
                // Setting the flag here lets a restarted thread run again after
                // GestiornarCerrarServerSocket cleared it.
                ContinuarSocketServerThread = true;
                // An existing open socket is reused, so a restart that did not close it keeps the
                // same port binding.
                if (serverSocket == null || (serverSocket != null && serverSocket.isClosed())) {
                   serverSocket = new ServerSocket(Entorno.ServicioConexion.PuertoCliente); // Crear un SocketServer
                }

                // The snackbar reports the bound port so the operator can see which port clients
                // must use.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Entorno.showSnackBarEstatico(visor, "Activado visor en " + serverSocket.getLocalPort());
                    }
                });

                // The identity check lets an old thread retire on its own once
                // ThreadGlobalServerSocket points to a newer thread or to null.
                while (ContinuarSocketServerThread && ThreadGlobalServerSocket == Thread.currentThread()) {

                    Socket hostThreadSocket = null;
                    try {

                        if (serverSocket == null || (serverSocket != null && serverSocket.isClosed())) {
                            serverSocket = new ServerSocket(Entorno.ServicioConexion.PuertoCliente); // Crear un SocketServer
                        }

                        // Blocks until a client connects. When the socket is closed from another
                        // thread, this throws and the inner catch handles it.
                        hostThreadSocket = serverSocket.accept();
                        hostThreadSocket.setKeepAlive(true);
                        count++;

                        // Reads up to 4096 characters at a time and stops when "</Mensaje>"
                        // appears or a read returns nothing. For example, a 6000-character message
                        // arriving in two pieces of 4096 and 1904 takes two reads, and the second
                        // contains the closing tag. If no data arrives for 4 seconds, the read
                        // throws SocketTimeoutException, which closes the client in the inner
                        // catch.
                        char[] data = new char[4096];
                        hostThreadSocket.setSoTimeout(4000); // Establece un tiempo de espera de 4 segundos
                        // Crear el StringBuilder fuera del bucle para acumular todos los datos
                        StringBuilder datosCompletos = new StringBuilder();
                        int readResult = 0;
                        do {
                            InputStream stream = hostThreadSocket.getInputStream();
                            InputStreamReader reader = new InputStreamReader(stream);
                            BufferedReader socketInputStream = new BufferedReader(reader);
                            readResult = socketInputStream.read(data, 0, 4096);

                            if (readResult > 0) {
                                // Almacenar los datos leídos en el StringBuilder
                                datosCompletos.append(data, 0, readResult);
                                hostThreadSocket.setSoTimeout(4000);
                            }
                        } while (readResult > 0 && datosCompletos.indexOf("</Mensaje>") == -1); // Acumular los datos al StringBuilder mientras se lean datos

                        // Error text is cleared per request, so the dialog shows the problems from
                        // the request being handled.
                        LastError = "";

                        // Captured before any page change, so the decisions below all use the page
                        // that was in front when the request arrived.
                        boolean MostrarndoFactura = Entorno.CurrentActivity instanceof PageFactura;
                        DataVisor dataVisor = GetValoresPeticion(datosCompletos.toString());
                        // Any post-action overlay from a previous signature is removed as soon as
                        // a new request is parsed.
                        OcultarImagenPostAccion();

                        // Invoice requests, and every request when the configured protocol is
                        // below 4, take the invoice path whatever their Tipo.
                        if (dataVisor.Tipo == ClasesGenerales.MostrarEnVisor.Facturas.code ||
                                Entorno.Controlvisortablet.GetProtocolo() < 4 ) {
                            // run() is called directly, so the reply is written and the socket
                            // closed on this thread before the UI work below is posted.
                            int ResulCliente = GetResponseFacturaToCliente(dataVisor, MostrarndoFactura);
                            new SocketServerReplyThread(hostThreadSocket, ResulCliente, "", false,"").run();

                            // Gives feedback for the reply code. A Close reply finishes the
                            // invoice page only when its NumFactura matches LASTIDSENDED from the
                            // request, so a close meant for another invoice leaves the current one
                            // open.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(ResulCliente == VisualizaResponse.Ok.code) {
                                        Entorno.showSnackBarEstatico(visor,"Cargando visualización de factura");
                                    } else if(ResulCliente == VisualizaResponse.Error.code) {
                                        Entorno.showSnackBarEstatico(visor,"No se pudo realizar la visualización de factura, intentelo mas tarde");
                                    } else if(MostrarndoFactura && ResulCliente == VisualizaResponse.Close.code) {

                                        PageFactura factura = (PageFactura)Entorno.CurrentActivity;
                                        if (factura != null && factura.NumFactura == dataVisor.LastIDSended) {
                                            Entorno.CurrentActivity.finish();
                                        }
                                    }
                                }
                            });

                            // On Ok, any invoice page already open is finished first, then
                            // PageFactura is opened with the request's ID as NumFactura.
                            if(ResulCliente == VisualizaResponse.Ok.code) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(MostrarndoFactura) {
                                            Entorno.CurrentActivity.finish();
                                        }

                                        HashMap<String, String> datosPasar = new HashMap<>();
                                        datosPasar.put("NumFactura", String.valueOf(dataVisor.ID));

                                        Entorno.Show(Entorno.CurrentActivity, PageFactura.class, datosPasar);
                                    }
                                });
                            }

                        }  else {

                            // Both signature types open the signature page and then wait here for
                            // it to finish before replying.
                            if (dataVisor.Tipo == ClasesGenerales.MostrarEnVisor.FirmaParte.code ||
                                    dataVisor.Tipo == ClasesGenerales.MostrarEnVisor.FirmaPasoHab.code) {

                                // The page is opened only for a positive ID. Title, description
                                // and additional info arrive Base64-encoded and are decoded; the
                                // other fields are passed as received, together with the privacy
                                // texts from preferences.
                                if (dataVisor.ID > 0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (MostrarndoFactura) {
                                                Entorno.CurrentActivity.finish();
                                            }

                                            HashMap<String, String> datosPasar = new HashMap<>();
                                            datosPasar.put("TIPO", String.valueOf(dataVisor.Tipo));
                                            datosPasar.put("ID", String.valueOf(dataVisor.ID));
                                            datosPasar.put("TITULO", OthelloCryptography.DecodificarBase64(dataVisor.Titulo));
                                            datosPasar.put("DESCRIPCION", OthelloCryptography.DecodificarBase64(dataVisor.Descripcion));
                                            datosPasar.put("INFOADICIONAL", OthelloCryptography.DecodificarBase64(dataVisor.InfoAdicional));
                                            datosPasar.put("PROTECDATOS", Entorno.Controlvisortablet.GetPreferenciaProteccionDatosApp());
                                            datosPasar.put("NOMHOTEL", Entorno.ServicioConexion.Nombre);
                                            datosPasar.put("CHKUSOCOMERCIAL", dataVisor.CheckedUSOComercial);
                                            datosPasar.put("TEXTOCHKPROTECDATOS", Entorno.Controlvisortablet.GetPreferenciaTextoCheckLGPD());
                                            datosPasar.put("TEXTOCONSENTIMIENTOCOMERCIAL", Entorno.Controlvisortablet.GetPreferenciaTextoConsentimientoComercial());
                                            datosPasar.put("BTOPCIONAUX", "N");
                                            datosPasar.put("VISIBLEBOTONCANCELAR", "S");
                                            datosPasar.put("NUMDOCU", dataVisor.NumDocu);
                                            datosPasar.put("TIPODOCU", dataVisor.TipoDocu);
                                            datosPasar.put("FECHAEXPE", dataVisor.FechaExpe);
                                            datosPasar.put("FECHACADU", dataVisor.FechaCadu);
                                            datosPasar.put("FECHANACI", dataVisor.FechaNaci);
                                            datosPasar.put("SEXO", dataVisor.Sexo);
                                            datosPasar.put("HAB", dataVisor.Hab);
                                            datosPasar.put("LLEGADA", dataVisor.Llegada);
                                            datosPasar.put("SALIDA", dataVisor.Salida);
                                            datosPasar.put("EMAIL", dataVisor.EMail);
                                            datosPasar.put("TELEFONO", dataVisor.Telefono);
                                            datosPasar.put("NACIONALIDAD", dataVisor.Nacionalidad);
                                            datosPasar.put("Localizador", dataVisor.Localizador);
                                            datosPasar.put("Regimen", dataVisor.Regimen);
                                            datosPasar.put("Importe", dataVisor.Importe);
                                            datosPasar.put("TIMEOUT", dataVisor.TIMEOUT);

                                            Entorno.Show(Entorno.CurrentActivity, PageFirmaBase.class, datosPasar);
                                        }
                                    });
                                }

                                // The handshake state is reset before waiting. The loop ends when
                                // PageFirmaBase moves EstadoFirma away from WaitingSignature;
                                // nothing in this class changes that value itself.
                                PageFirmaBase.EstadoFirma = PageFirmaBase.ResulUserSignature.WaitingSignature;
                                PageFirmaBase.ResulFirma = null;
                                boolean FinThreadFirma = dataVisor.ID <= 0; // Sin pagina de firma abierta no hay nada que esperar
                                // Polls every 2 seconds. It stops when the signature page changes
                                // the state, when the socket reports closed, disconnected or shut
                                // down, or when an exception occurs. A peer that has gone away is
                                // usually detected when the keep-alive write below throws.
                                while (PageFirmaBase.EstadoFirma == PageFirmaBase.ResulUserSignature.WaitingSignature && FinThreadFirma == false) {
                                    try {
                                        Thread.sleep(2000); // Eperamos 2 segundos antes de consultar de nuevo.

                                        if (hostThreadSocket.isClosed() ||
                                                hostThreadSocket.isConnected() == false ||
                                                hostThreadSocket.isInputShutdown() || hostThreadSocket.isOutputShutdown()) {
                                            FinThreadFirma = true;
                                        }


                                        // The space byte is only sent when the request carried a
                                        // TIMEOUT value; without one the socket sits silent while
                                        // the page is open.
                                        if (dataVisor.TIMEOUT != null && dataVisor.TIMEOUT.length() != 0) {
                                            byte[] mensaje = { (byte) 0x20 }; // 0x20 es el valor hexadecimal del espacio
                                            hostThreadSocket.getOutputStream().write(mensaje); // Enviar caracteres de mantenimiento, para mantener vivo
                                        }

                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        LastError = LastError + "\n While Esperando Firma - A " + e.getMessage();
                                        FinThreadFirma = true;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        LastError = LastError + "\n While Esperando Firma - B " + ex.getMessage();
                                        FinThreadFirma = true;
                                    }
                                }

                                // When the wait ended for any reason other than the page reporting
                                // a result, the signature page is closed from here.
                                if (FinThreadFirma) {
                                    PageFirmaBase.FuerzaCierre();
                                }

                                // Only FirmaCanceled changes the code. A wait ended by a dropped
                                // socket or a forced close still maps to Ok, and the reply then
                                // carries an empty signature.
                                int ResulCliente = GetResponseSignatureToCliente(PageFirmaBase.EstadoFirma);
                                String AuxFirma = "";
                                boolean UsoComercialChecked = false;
                                // The signature bytes are Base64-encoded for the XML reply. The
                                // commercial-use flag is only read when a signature exists;
                                // otherwise "N" is sent.
                                if (PageFirmaBase.ResulFirma != null && PageFirmaBase.ResulFirma.length > 0) {
                                    AuxFirma = OthelloCryptography.CodificarBase64(PageFirmaBase.ResulFirma);
                                    UsoComercialChecked = PageFirmaBase.UsoComercialChecked;
                                }
                                new SocketServerReplyThread(hostThreadSocket, ResulCliente, AuxFirma, UsoComercialChecked, "").run();

                                // The overlay appears only when it is enabled, the reply was Ok
                                // and signature bytes were actually captured.
                                if (duracionImgPostAccion > 0 && ResulCliente == VisualizaResponse.Ok.code &&
                                        PageFirmaBase.ResulFirma != null && PageFirmaBase.ResulFirma.length > 0) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            VisualizarImagenPostAccion();
                                            Entorno.showSnackBarEstatico(visor, "Ahora ponemos la imgane " + serverSocket.getLocalPort());
                                        }
                                    });
                                }

                            } else if (dataVisor.Tipo == ClasesGenerales.MostrarEnVisor.HabitacionAppCliente.code) {

                                // Room requests are answered Ok at once, before the page change
                                // runs, so the client does not wait for the UI.
                                int respuesta = VisualizaResponse.Ok.code;
                                new SocketServerReplyThread(hostThreadSocket, respuesta, "", false, "").run();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (MostrarndoFactura) {
                                            Entorno.CurrentActivity.finish();
                                        }

                                        IDCadenaHotelCL idCadenaHotelCL = Entorno.Controlvisortablet.GetPreferenciaIDCadenaHotelCL();
                                        if (idCadenaHotelCL != null && idCadenaHotelCL.ID_Cadena > 0 && idCadenaHotelCL.ID_Hotel > 0
                                        ) {

                                            HashMap<String, String> datosPasar = new HashMap<>();
                                            datosPasar.put("id_cadena", String.valueOf(idCadenaHotelCL.ID_Cadena));
                                            datosPasar.put("id_hotel", String.valueOf(idCadenaHotelCL.ID_Hotel));
                                            datosPasar.put("id_idioma", String.valueOf(1));

                                            // A room-type code that matches a room opens that
                                            // room's detail page; an unknown or missing code falls
                                            // back to the room list.
                                            if (dataVisor.CodTipHabPms != null && !dataVisor.CodTipHabPms.isEmpty()) {
                                                HabitacionCL HabSelect = Entorno.Controlvisortablet.GetHabitacionesHotelCLSegunCodTipHabPms(idCadenaHotelCL.ID_Cadena, idCadenaHotelCL.ID_Hotel, 1,dataVisor.CodTipHabPms);
                                                if (HabSelect != null) {
                                                    datosPasar.put("id_habitacion",String.valueOf(HabSelect.iD_Habitacion));
                                                    Entorno.Show(Entorno.CurrentActivity, PageFicha.class, datosPasar);

                                                } else {
                                                    Entorno.Show(Entorno.CurrentActivity, PageHabitaciones.class, datosPasar);
                                                }
                                            } else {
                                                Entorno.Show(Entorno.CurrentActivity, PageHabitaciones.class, datosPasar);
                                            }
                                        } else {
                                            Entorno.showSnackBarEstatico(visor,
                                                    "Se debe configurar los datos de la aplicacion de cliente");

                                        }
                                    }
                                });
                            } else if (dataVisor.Tipo == ClasesGenerales.MostrarEnVisor.OthelloPin.code) {
                                // The PIN reply code becomes "OTHELLO PIN OK" in the response.
                                // GetValoresPeticion also maps any parsed message with no usable
                                // Tipo here.
                                int respuesta = VisualizaResponse.OthelloPinOK.code;
                                new SocketServerReplyThread(hostThreadSocket, respuesta, "", false, dataVisor.Descripcion).run();

                            } else if (dataVisor.Tipo == ClasesGenerales.MostrarEnVisor.OthelloErrorXml.code) {

                                    // Shows "ERROR XML" on screen and sends the "ERROR XML DATA"
                                    // result, for text that could not be parsed as XML.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Entorno.showSnackBarEstatico(visor,
                                                    "ERROR XML");
                                        }
                                    });

                                    int respuesta = VisualizaResponse.ErrorXml.code;
                                    new SocketServerReplyThread(hostThreadSocket, respuesta, "", false, dataVisor.Descripcion).run();
                            }
                        }

                    } catch (Exception ex) {
                        // Per-request failures (accept errors, read timeouts, parse or reply
                        // errors) close only this client's socket; the loop then checks its
                        // condition and waits for the next client.
                        ex.printStackTrace();
                        LastError = LastError + "\n SocketServerThread - Catch Interno " + ex.getMessage();
                        try {
                            if (hostThreadSocket != null) hostThreadSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            } catch (IOException ex) {
                // Reached when the server socket cannot be created, for example when the port is
                // already in use. The thread then ends, and a later onResume or the four-tap
                // restart starts a new one.
                ex.printStackTrace();
                LastError = LastError + "\n SocketServerThread - IOException " + ex.getMessage();
            }
        }
    }

    /**
     * Parses the received text into a DOM document. It returns null on any parser error and
     * appends the message to LastError, and GetValoresPeticion turns a null result into an
     * XML-error request.
     */
    public Document getDomElement(String xml){
        Document doc = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Los datos llegan por red: no procesar DOCTYPE ni entidades externas
        try {
            // Parsers that do not support this feature throw here. The exception is ignored and
            // parsing goes on with the other settings.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception ignored) {
        }
        dbf.setExpandEntityReferences(false);
        try {

            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.e("Error: ", e.getMessage());
            LastError = LastError + "\n getDomElement - ParserConfigurationException " + e.getMessage();
            return null;
        } catch (SAXException e) {
            Log.e("Error: ", e.getMessage());
            LastError = LastError + "\n getDomElement - SAXException " + e.getMessage();
            return null;
        } catch (IOException e) {
            Log.e("Error: ", e.getMessage());
            LastError = LastError + "\n getDomElement - IOException " + e.getMessage();
            return null;
        }
        // return DOM
        return doc;
    }

    /**
     * Builds a DataVisor from the request text. Which tags are read depends on Tipo: invoice, PIN
     * and room requests only need IDs, plus a room-type code for rooms, while signature requests
     * carry the personal and booking fields. Any failure yields an OthelloErrorXml request holding
     * the raw text.
     */
    public DataVisor GetValoresPeticion(String TxData)  {
        // Surrounding noise is trimmed first, because the read loop can capture bytes before the
        // XML header or after the closing root tag.
        String AuxTxData = LimpiarDatosLeidosParaXml(TxData);
        DataVisor Result = new DataVisor();

        try {

            Document doc = getDomElement(AuxTxData);
            if (doc != null) {
                Element Mensaje = doc.getDocumentElement();

                Result.ID = GetValorPeticionInt(Mensaje, "ID");
                Result.Tipo = GetValorPeticionInt(Mensaje, "Tipo");
                Result.ForzarVisualizacion = GetValorPeticionInt(Mensaje, "FORZARVISUA");
                Result.LastIDSended = GetValorPeticionInt(Mensaje, "LASTIDSENDED");
                // Invoice, PIN and room requests skip the signature fields, which keep the
                // defaults set by DataVisor.
                if (Result.Tipo == ClasesGenerales.MostrarEnVisor.Facturas.code ||
                        Result.Tipo == ClasesGenerales.MostrarEnVisor.OthelloPin.code ||
                        Result.Tipo == ClasesGenerales.MostrarEnVisor.HabitacionAppCliente.code) {

                    if (Result.Tipo == ClasesGenerales.MostrarEnVisor.HabitacionAppCliente.code) {
                        Result.CodTipHabPms = GetValorPeticion(Mensaje, "CodTipHabPms");
                    }

                } else {

                    // Solo en los casos generales no de factura
                    Result.Titulo = GetValorPeticion(Mensaje, "TITULO");
                    Result.Descripcion = GetValorPeticion(Mensaje, "DESCRIPCION");
                    Result.InfoAdicional = GetValorPeticion(Mensaje, "INFOADICIONAL");

                    Result.NumDocu =  GetValorPeticion(Mensaje, "NumDocu");
                    Result.TipoDocu =  GetValorPeticion(Mensaje, "TipoDocu");
                    Result.FechaExpe =  GetValorPeticion(Mensaje, "FechaExpe");
                    Result.FechaCadu =  GetValorPeticion(Mensaje, "FechaCadu");
                    Result.FechaNaci =  GetValorPeticion(Mensaje, "FechaNaci");
                    Result.Sexo =  GetValorPeticion(Mensaje, "Sexo");
                    Result.Hab =  GetValorPeticion(Mensaje, "Hab");
                    Result.Llegada =  GetValorPeticion(Mensaje, "Llegada");
                    Result.Salida =  GetValorPeticion(Mensaje, "Salida");
                    Result.EMail =  GetValorPeticion(Mensaje, "EMail");
                    Result.Telefono =  GetValorPeticion(Mensaje, "Telefono");
                    Result.Nacionalidad =  GetValorPeticion(Mensaje, "Nacionalidad");

                    Result.Localizador =  GetValorPeticion(Mensaje, "LOCH");
                    Result.Regimen =  GetValorPeticion(Mensaje, "PACK");
                    Result.Importe =  GetValorPeticion(Mensaje, "IMPORTE");

                    Result.TIMEOUT =  GetValorPeticion(Mensaje, "TIMEOUT");
                }

                // The commercial-use checkbox value is read for every type. Only signature
                // requests use it, passing it to the signature page.
                Result.CheckedUSOComercial = GetValorPeticion(Mensaje, "CheckedLGPD");

                // Tipo is 0 when the tag is missing or not numeric. Such a message is treated as a
                // PIN request, carrying the trimmed text as title and the raw text as description.
                if (Result.Tipo == 0) {
                    Result.Tipo = ClasesGenerales.MostrarEnVisor.OthelloPin.code;
                    Result.Titulo = AuxTxData;
                    Result.Descripcion = TxData;
                }
            } else {
                // A parse failure becomes an XML-error request, so the listening loop still sends
                // a reply.
                Result.Tipo = ClasesGenerales.MostrarEnVisor.OthelloErrorXml.code;
                Result.Descripcion = TxData;
            }

        } catch (Exception ex)
        {
            Result.Tipo = ClasesGenerales.MostrarEnVisor.OthelloErrorXml.code;
            Result.Descripcion = TxData;
            LastError = LastError + "\n GetValoresPeticion" + ex.getMessage();
        }
        return Result;
    }

    /**
     * Trims the read text to the XML message: from the XML header, or from "<Mensaje>" when there
     * is no header, to the end of "</Mensaje>". For "ab<Mensaje>x</Mensaje>\n", the start is 2 and
     * the end tag sits at 12. Adding 10, the length of "</Mensaje>", gives 22, and the substring
     * is "<Mensaje>x</Mensaje>". Without both markers in order, the text is returned unchanged.
     */
    private String LimpiarDatosLeidosParaXml(String TxData) {
        if (TxData == null || TxData.isEmpty()) {
            return "";
        }
        int IniDatosValidos = TxData.indexOf("<?xml");
        if (IniDatosValidos < 0) { // Sin cabecera xml, buscar el inicio del mensaje
            IniDatosValidos = TxData.indexOf("<Mensaje>");
        }

        int FinDatosValidos = TxData.indexOf("</Mensaje>");
        if (FinDatosValidos > 0) {
            FinDatosValidos = FinDatosValidos + 10;
        }

        if (IniDatosValidos >= 0 && FinDatosValidos > 0 && IniDatosValidos < FinDatosValidos) {
            return TxData.substring(IniDatosValidos, FinDatosValidos);
        } else {
            return TxData;
        }
    }

    /**
     * Returns the integer in the first element with this tag name found anywhere under the root,
     * or 0 when the tag is missing, empty or not a plain integer. Surrounding spaces, for example,
     * make Integer.valueOf fail and give 0.
     */
    public int GetValorPeticionInt(Element Mensaje, String Id) {
        int numero = 0;
        NodeList nList = Mensaje.getElementsByTagName(Id);
        if (nList != null && nList.getLength() > 0) {
            Node Datos = nList.item(0);
            String ADato = ServiceDeviceApp.getElementValue(Datos);
            if (ADato != null && !ADato.isEmpty()) {
                try {
                    numero = Integer.valueOf(ADato);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return numero;
    }

    /**
     * Returns the text of the first element with this tag name anywhere under the root, or an
     * empty string when no such element exists.
     */
    public String GetValorPeticion(Element Mensaje, String Id) {
        NodeList nList = Mensaje.getElementsByTagName(Id);
        if (nList != null && nList.getLength() > 0) {
            Node Datos = nList.item(0);
            return ServiceDeviceApp.getElementValue(Datos);
        } else {
            return "";
        }
    }

    /**
     * Only Accept with borrarClave set closes the visor. It stops the timers, empties the image
     * memory cache and finishes the page; the server socket and overlay thread are then released
     * in onDestroy. Any other button just dismisses the dialog.
     */
    @Override // Implementamos el evento de la pulsacion del dialog
    public void onOthelloDialogPinButtonClick(Dialog dialog,
                                              View view,
                                              OthelloDialogPin.DialogBotonPresionado clickResult,
                                              Object basePage,
                                              String TxPresionado,
                                              boolean borrarClave,
                                              ControlServicios.Servicios servicioEjecutar) {
        if (clickResult == OthelloDialogPin.DialogBotonPresionado.BotonAceptar && borrarClave) {
            dialog.dismiss();
            PararTimer();
            if (Entorno.controlImagenes!= null) {
                Entorno.controlImagenes.memoryCache.clear();
                System.gc();
            }

            PageVisor.this.finish();
        } else {
            dialog.dismiss();
        }
    }

    /**
     * Maps an invoice request to a reply code. ID 0 gives Error. ID -2 gives Close if an invoice
     * page is open, otherwise DoNothing. When an invoice page is open and FORZARVISUA is not 1,
     * the reply is QuestionVisualizar. Otherwise it is Ok. For example, ID 57 with an invoice open
     * and FORZARVISUA 0 replies PENDING; with FORZARVISUA 1 it replies Ok and replaces the open
     * invoice.
     */
    public int GetResponseFacturaToCliente(DataVisor dataVisor, boolean MostrandoFactura) {
        int ResulToCliente = VisualizaResponse.Ok.code;
        if (dataVisor.ID == 0) {
            ResulToCliente = VisualizaResponse.Error.code;
        } else if(dataVisor.ID == -2) {
            if (MostrandoFactura) {
                ResulToCliente = VisualizaResponse.Close.code;
            } else {
                ResulToCliente = VisualizaResponse.DoNothing.code;
            }
        } else if (MostrandoFactura && dataVisor.ForzarVisualizacion != 1) {
            ResulToCliente = VisualizaResponse.QuestionVisualizar.code;
        }
        return ResulToCliente;
    }

    /**
     * Only a user cancel changes the reply; every other final state, including a wait that is
     * still pending, is reported as Ok.
     */
    public int GetResponseSignatureToCliente(PageFirmaBase.ResulUserSignature signatureResult) {
        int ResulToCliente = VisualizaResponse.Ok.code;
        if (signatureResult == PageFirmaBase.ResulUserSignature.FirmaCanceled) {
            ResulToCliente = VisualizaResponse.CanceledSignatureUsuario.code;
        }
        return ResulToCliente;
    }

    /**
     * Although it extends Thread, every caller invokes run() directly, so the reply is written
     * synchronously on the listening thread and completes before the next accept.
     */
    private class SocketServerReplyThread extends Thread {

        int ResulToCliente = 0;
        public Socket hostThreadSocket;
        String Firma = "";
        String Mensaje = "";
        boolean UsoComercialChecked;

        SocketServerReplyThread(Socket socket, int ResulToCliente, String Firma, boolean UsoComercialChecked, String Mensaje) {
            hostThreadSocket = socket;
            this.ResulToCliente = ResulToCliente;
            this.Firma = Firma;
            this.UsoComercialChecked = UsoComercialChecked;
            this.Mensaje = Mensaje;
        }

        @Override
        public void run() {
            String xml="";
            String ResultCodeResponse = "OK";

            // Codes not listed here, such as Ok, Close and DoNothing, all go out as "OK". The
            // client therefore cannot tell a close or no-op from a successful show by this text.
            if (ResulToCliente == VisualizaResponse.Error.code) {
                ResultCodeResponse = "ERROR";
            } else if (ResulToCliente == VisualizaResponse.QuestionVisualizar.code) {
                ResultCodeResponse = "PENDING";
            } else if (ResulToCliente == VisualizaResponse.CanceledSignatureUsuario.code) {
                ResultCodeResponse = "USERCANCELSIGN";
            } else if (ResulToCliente == VisualizaResponse.OthelloPinOK.code) {
                ResultCodeResponse = "OTHELLO PIN OK";
            } else if (ResulToCliente == VisualizaResponse.ErrorXml.code) {
                ResultCodeResponse = "ERROR XML DATA";
            }

            // Fixed response shape with the result text, the Base64 signature (empty when none),
            // the commercial-use flag as S or N, and a constant version of 101. Base64 text
            // contains no XML special characters, so it is inserted without escaping.
            xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                    + "<Mensaje>"
                    + "<Response>"
                    + "<Result>"
                    + ResultCodeResponse
                    + "</Result>"
                    + "<Signature>"
                    + Firma
                    + "</Signature>"
                    + "<CHKLGPD>"
                    + (UsoComercialChecked? "S":"N")
                    + "</CHKLGPD>"
                    + "<Version>"
                    + "101"
                    + "</Version>"
                    + "</Response>"
                    + "</Mensaje>";

            OutputStream socketOutputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            BufferedWriter bufferedWriter = null;
            PrintWriter printWriter = null;

            try {
                socketOutputStream = hostThreadSocket.getOutputStream();
                outputStreamWriter = new OutputStreamWriter(socketOutputStream);
                bufferedWriter = new BufferedWriter(outputStreamWriter);
                // println adds a line separator after the XML, and the flushes push the bytes
                // through each writer layer before the streams are closed.
                printWriter = new PrintWriter(bufferedWriter, true);
                printWriter.println(xml);
                printWriter.flush();
                bufferedWriter.flush();
                outputStreamWriter.flush();
                socketOutputStream.flush();

                // Cerrar los streams (esto cerrará automáticamente el socket)
                socketOutputStream.close();
                outputStreamWriter.close();
                bufferedWriter.close();
                printWriter.close();

            } catch (IOException e) {
                e.printStackTrace();
                LastError = LastError + "\n" + " PrintWriter " + e.getMessage();
            }

            // When the socket is still open after the writes, a note is appended to LastError so
            // it shows in the error dialog.
            if (!hostThreadSocket.isClosed()) {
                LastError = LastError + "\n" + " hostThreadSocket  no esta cerrando todavia";
            }
        }
    }
}
