/*
 * Shows one invoice, whose number arrives as the string extra "NumFactura", and closes itself
 * after a timeout. onCreate takes the shared EntornoTablet from PageMain, registers itself as the
 * current activity and calls MontarPaginaFactura, which binds the views, starts the close timer
 * and fetches the invoice on a background thread. The fetched account fills the header text views
 * on the UI thread and then MontarListasFactura, which turns entries, discounts or commissions,
 * taxes and payments into ItemFact rows for four RecyclerViews through the CrearItems helpers. The
 * close timer lives in timerEspera and is cancelled in onDestroy.
 */
package com.seltabex;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.othello.clasesothello.ClasesGenerales;
import com.othello.gui.ControlConexionesServicios;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.ItemFact;
import com.seltabex.gui.InfoFactAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PageFactura extends AppCompatActivity {

    TextView NUmFactura;
    TextView FechaFactu;
    TextView TitularFact;
    TextView NifCif;
    TextView Direccion;
    TextView Localidad;
    TextView CPostal;
    TextView Pais;
    TextView Hab;
    TextView Pax;
    TextView Llegada;
    TextView Salida;
    TextView ClienteAloj;
    TextView Saldo;
    TextView Pendiente;

    private Toolbar toolbar;

    ProgressBar Cursor = null;
    public int NumFactura;
    EntornoTablet Entorno = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pagefactura);

        Entorno = PageMain.Entorno;
        Entorno.CurrentActivity = this;
        System.gc();
        Bundle extras = getIntent().getExtras();
        System.gc();
        // The extra is a string, so it is parsed here; a value that is not a whole number makes
        // Integer.valueOf throw.
        NumFactura =  Integer.valueOf(extras.getString("NumFactura"));

        MontarPaginaFactura();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_nav_pgfactura, menu);

        // Adds an accept button with id 1, handled in onOptionsItemSelected; SHOW_AS_ACTION_ALWAYS
        // keeps it on the toolbar.
        MenuItem menuItem = menu.add(1, 1, 200, R.string.Aceptar);
        menuItem.setIcon(R.mipmap.ic_check_white_48dp);
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }else if (id == 1) {
            // Closes the activity the environment has as current, which onCreate set to this page.
            Entorno.CurrentActivity.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Cancels the close timer so its task cannot call finish on a page that is already
        // destroyed.
        PararTimer() ;

    }




    /**
     * Views must be bound first, since the toolbar, progress bar and text views are used right
     * after. The progress bar stays visible until the background fetch has posted its result to
     * the UI thread.
     */
    private void MontarPaginaFactura() {

        try {
            GetComponentesPagina();


                setSupportActionBar(toolbar);
                getSupportActionBar().setTitle(getString(R.string.Factura));

                Cursor.setVisibility(ProgressBar.VISIBLE);

                // Only one timer is created; PararTimer clears the field so a later call could
                // start a new one.
                if (timerEspera == null) {
                    timerEspera = new Timer();

                    // The first tick fires immediately and is skipped; the next one closes the page
                    timerEspera.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            PageFactura.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!FirsTimeTimer) {
                                        finish();
                                    }
                                    else FirsTimeTimer = false;
                                }
                            });

                        }

                    }, 0, GetTimeOutControlado());
                }
                // The service call runs off the UI thread; every view update is posted back with
                // runOnUiThread because views may only be touched on that thread.
                Thread threadBG = new Thread(new Runnable() {
                    public void run() {
                        final ClasesGenerales.CuentaResumenTablet cuen;


                        cuen = Entorno.ServicioTablet().GetFactura(Entorno.UserHeader, NumFactura);
                        // Both Concepto and SerieNumFactura carrying the same marker string signal
                        // a login error from the service. The page then shows codes ELO01, and
                        // ELEOK or ELO02 depending on whether reconnecting through
                        // ControlConexionesServicios throws.
                        if (cuen != null && cuen.Concepto !=null  &&  cuen.Concepto.equals("##$ERRORLOGINUSUARIO$##") &&
                                cuen.SerieNumFactura !=null &&  cuen.SerieNumFactura.equals("##$ERRORLOGINUSUARIO$##")) {

                            Entorno.showSnackBarEstatico(NUmFactura, "ELO01");

                            try {
                                ControlConexionesServicios.ConectaConServicioConcreto(Entorno,Entorno.ServicioTablet().serviceconected,
                                                                                      Entorno.getLastPinVisor(),getWindow().getDecorView(),null,null,
                                                                                      Entorno.getLastPositionDeptoVisor());
                                Entorno.showSnackBarEstatico(NUmFactura, "ELEOK");
                            } catch (Exception e) {
                                Entorno.showSnackBarEstatico(NUmFactura, "ELO02");

                            }
                        }

                        // Runs whether or not the login branch above was taken, so the result
                        // returned by GetFactura is what gets shown.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                if(cuen!=null) {
                                    NUmFactura.setText(cuen.SerieNumFactura);
                                    FechaFactu.setText(cuen.Fecha);
                                    TitularFact.setText(cuen.NomFiscal);
                                    NifCif.setText(cuen.NIF);
                                    Direccion.setText(cuen.DirFiscal);
                                    Localidad.setText(cuen.LocFiscal);
                                    CPostal.setText(cuen.CPFiscal);
                                    Pais.setText(cuen.Pais);
                                    Hab.setText(String.valueOf(cuen.NumHabit));
                                    Pax.setText(cuen.NumPax);
                                    Llegada.setText(cuen.FInicio);
                                    Salida.setText(cuen.FFinal);
                                    ClienteAloj.setText(cuen.Concepto);
                                    // String.format uses the default locale, so the decimal
                                    // separator follows the device, for example 1234.5 shows as
                                    // 1234.50 or 1234,50.
                                    Saldo.setText(String.format("%.2f", cuen.Saldo._Valor));
                                    Pendiente.setText(String.format("%.2f", cuen.Pendiente._Valor));


                                    MontarListasFactura(cuen );

                                }else {
                                    // A null result leaves the header fields as laid out and skips
                                    // the lists.
                                    Entorno.showSnackBarEstatico(NUmFactura, getString(R.string.ErrorObtencionCuenta));
                                }


                                Cursor.setVisibility(ProgressBar.GONE);

                            }

                        });
                    }
                });
                threadBG.start();

        } catch (Exception e) {
            Entorno.showSnackBarEstatico(NUmFactura, getString(R.string.ErrorObtencionCuenta));

        }

    }


    /**
     * Left empty, so the back key does nothing; the page closes only through home, the accept
     * button or the timer.
     */
    @Override
    public void onBackPressed() {


    }

    /**
     * Safe to call more than once: the field is set to null after cancelling.
     */
    private void PararTimer() {
        if (timerEspera!=null) {
            timerEspera.cancel();
            timerEspera = null;
        }


    }

    Timer timerEspera = null;
    /**
     * Reads the timeout in seconds from the visor preferences; -1 means unset and becomes 120.
     * Example: 90 gives 90000 ms, -1 gives 120000 ms. Any exception while reading also falls back
     * to 120000 ms.
     */
    public long GetTimeOutControlado() {

        try {
            int iSegundos = Entorno.Controlvisortablet.GetPreferenciaTimeOutCloseCuenta();
            if (iSegundos ==-1){iSegundos = 120;}
            return TimeUnit.SECONDS.toMillis(iSegundos);
        } catch (Exception ignored) {

        }

        return TimeUnit.SECONDS.toMillis(120);
    }

    /**
     * Set to false by the timer's first tick, which fires at once; the next tick, one period
     * later, calls finish.
     */
    boolean FirsTimeTimer = true;



    /**
     * Row height used to size each list: three rows give a minimum height of 75 pixels.
     */
    int HeightFilasRecyclers = 25;
    /**
     * Each of the four lists is filled only if its RecyclerView exists in the layout. A list with
     * no data gets one blank row from its CrearItems helper called with null, so it always shows
     * at least one row.
     */
    private  void MontarListasFactura(@Nullable ClasesGenerales.CuentaResumenTablet cuen ){
        boolean SinPreciosBrutos = false;
        List<ItemFact> ItemsApuntes = new ArrayList<>();
        List<ItemFact> ItemsComis = new ArrayList<>();
        List<ItemFact> ItemsTasas = new ArrayList<>();
        List<ItemFact> ItemsCobros = new ArrayList<>();

        RecyclerView rvApuntes = findViewById(R.id.Recicler_ListApuntes);
        if (rvApuntes!=null) {
            if (cuen!=null && cuen.Apuntes!=null) {

                // Gross prices are used only when every entry has one
                for (ClasesGenerales.Apunte Apunt : cuen.Apuntes) {
                    if (Apunt.PR_Bruto == null) {
                        SinPreciosBrutos = true;
                    }
                }
                    // SinPreciosBrutos is fixed by the loop above before any row is built, so all
                    // rows use the same price basis.
                    for (ClasesGenerales.Apunte Apunt : cuen.Apuntes) {
                        ItemsApuntes.add(CrearItemsApunt(Apunt,cuen.Formato,SinPreciosBrutos));
                    }

            }
            if (ItemsApuntes.size()==0){
             ItemsApuntes.add(CrearItemsApunt(null,cuen.Formato,false));
            }

            rvApuntes.setMinimumHeight(ItemsApuntes.size()*HeightFilasRecyclers);

            InfoFactAdapter adapterApuntes = new InfoFactAdapter(this, ItemsApuntes, R.layout.item_factapunte);
            rvApuntes.setHasFixedSize(true);
            rvApuntes.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvApuntes.setAdapter(adapterApuntes);

        }


        RecyclerView rvComis = findViewById(R.id.Recicler_ListComisiones);
        if (rvComis!=null) {

            if (cuen!=null && cuen.Comis_Dto!=null) {
                for (ClasesGenerales.FctTotDtoComi  Item: cuen.Comis_Dto) {
                    ItemsComis.add(CrearItemsDtoComis(Item));
                }
            }
            if (ItemsComis.size()==0){
                ItemsComis.add(CrearItemsDtoComis(null));
            }
            rvComis.setMinimumHeight(ItemsComis.size()*HeightFilasRecyclers);
            InfoFactAdapter adapterComis = new InfoFactAdapter(this, ItemsComis, R.layout.item_factcomision);
            rvComis.setHasFixedSize(true);
            rvComis.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvComis.setAdapter(adapterComis);

        }
        RecyclerView rvTasas = findViewById(R.id.Recicler_ListImpuestos);
        if (rvTasas!=null) {

            if (cuen!=null && cuen.Tasas!=null) {

                for (ClasesGenerales.FctTasa Item: cuen.Tasas) {
                    ItemsTasas.add(CrearItemsTasas(Item));
                }

            }
            if (ItemsTasas.size()==0){
                ItemsTasas.add(CrearItemsTasas(null));
            }

            rvTasas.setMinimumHeight(ItemsTasas.size()*HeightFilasRecyclers);
            InfoFactAdapter adapterTasas = new InfoFactAdapter(this, ItemsTasas, R.layout.item_factimpuesto);
            rvTasas.setHasFixedSize(true);
            rvTasas.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvTasas.setAdapter(adapterTasas);

        }

        RecyclerView rvCobros = findViewById(R.id.Recicler_ListCobros);
        if (rvCobros!=null) {

            if (cuen!=null && cuen.Cobros!=null) {

                for (ClasesGenerales.Cobro Item: cuen.Cobros) {
                    ItemsCobros.add(CrearItemsCobro(Item));
                }

            }
            if (ItemsCobros.size()==0){
                ItemsCobros.add(CrearItemsCobro(null));
            }

            rvCobros.setMinimumHeight(ItemsCobros.size()*HeightFilasRecyclers);
            InfoFactAdapter adapterCobros = new InfoFactAdapter(this, ItemsCobros, R.layout.item_factcobros);
            rvCobros.setHasFixedSize(true);
            rvCobros.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvCobros.setAdapter(adapterCobros);

        }
    }

    private  ItemFact CrearItemsCobro(@Nullable ClasesGenerales.Cobro Item){
        ItemFact ItemApunt = new ItemFact();
        if (Item!=null ) {

            ItemApunt.Fecha = DateFormat.format("dd/MM/yy", Item.Fecha).toString();
            ItemApunt.Descripcion = Item.Descripcion;
            ItemApunt.Importe =   String.format("%.2f",Item.Importe._Valor);

        } else{
            ItemApunt.Importe ="";
            ItemApunt.Descripcion ="";
            ItemApunt.Fecha ="" ;

        }

        return ItemApunt;
    }
    /**
     * Formato decides which columns are blank: the room number is empty for Resumida, Compacta,
     * PorCargo, Agrupada and PorTipoHab; the date is empty for Resumida, Compacta, PorCargo,
     * PorNumHab and PorTipoHab. So Agrupada keeps only the date and PorNumHab keeps only the room.
     */
    private  ItemFact CrearItemsApunt(@Nullable ClasesGenerales.Apunte Item,int Formato, boolean SinPreciosBrutos){
        ItemFact ItemApunt = new ItemFact();
        if (Item!=null ) {
            if ( Formato ==ClasesGenerales.FormatoCuenta.Resumida.opc||
                    Formato ==ClasesGenerales.FormatoCuenta.Compacta.opc ||
                    Formato ==ClasesGenerales.FormatoCuenta.PorCargo.opc ||
                    Formato ==ClasesGenerales.FormatoCuenta.Agrupada.opc ||
                    Formato ==ClasesGenerales.FormatoCuenta.PorTipoHab.opc) {
                ItemApunt.NumHab = "";}
            else {
                ItemApunt.NumHab =String.valueOf(Item.NumHabit) ;
            }

            if ( Formato ==ClasesGenerales.FormatoCuenta.Resumida.opc||
                    Formato ==ClasesGenerales.FormatoCuenta.Compacta.opc ||
                    Formato ==ClasesGenerales.FormatoCuenta.PorCargo.opc   ||
                    Formato ==ClasesGenerales.FormatoCuenta.PorNumHab.opc  ||
                    Formato ==ClasesGenerales.FormatoCuenta.PorTipoHab.opc) {
                ItemApunt.Fecha = "";}
            else {
                ItemApunt.Fecha =  DateFormat.format("dd/MM", Item.Fecha).toString();
            }
            ItemApunt.Cantidad = String.format("%.2f",Item.Cantidad._Valor);
            ItemApunt.Descripcion = Item.Descripcion;
            // With gross prices the amount is recomputed as quantity times gross price, for
            // example 2 × 45.50 gives 91.00; with net prices the service's TotalNeto is shown as
            // is.
            ItemApunt.Precio =   String.format("%.2f",SinPreciosBrutos ? Item.PR_Neto._Valor : Item.PR_Bruto._Valor);
            ItemApunt.Importe =SinPreciosBrutos ?   String.format("%.2f",Item.TotalNeto._Valor) : String.format("%.2f",Item.Cantidad._Valor * Item.PR_Bruto._Valor);

        } else{
            ItemApunt.Importe ="";
            ItemApunt.Precio  ="";
            ItemApunt.Descripcion ="";
            ItemApunt.Cantidad = "";
            ItemApunt.NumHab  ="";
            ItemApunt.Fecha ="" ;

        }

        return ItemApunt;
    }
    private  ItemFact CrearItemsDtoComis(@Nullable ClasesGenerales.FctTotDtoComi Item){
        ItemFact Itemdto = new ItemFact();

        if (Item!=null ) {
            // Type id 0 is labelled as a discount and any other id as a commission; the percentage
            // gets a "%" suffix, so 10 shows as "10.00%".
            Itemdto.Descripcion = Item.ID_Tipo_Dto_Comis ==0 ? "Descuento" : "Comision";
            Itemdto.Cantidad = String.format("%.2f",Item.Porc_Dto_Comis._Valor)+"%";
            Itemdto.Precio =   String.format("%.2f",Item.BaseNeto._Valor);
            Itemdto.Importe =   String.format("%.2f",Item.ImporteNeto._Valor);

        } else{
            Itemdto.Importe ="";
            Itemdto.Precio  ="";
            Itemdto.Cantidad ="";
            Itemdto.Descripcion  ="";

        }

        return Itemdto;
    }
    private  ItemFact CrearItemsTasas(@Nullable ClasesGenerales.FctTasa Item){
        ItemFact Itemdto = new ItemFact();

        if (Item!=null ) {
            // Every tax row gets the same fixed label, whatever tax it holds.
            Itemdto.Descripcion = "I.V.A.";
            Itemdto.Cantidad = String.format("%.2f",Item.Porc_Tasa._Valor)+"%";
            Itemdto.Precio =   String.format("%.2f",Item.Base_Tasa._Valor);
            Itemdto.Importe =   String.format("%.2f",Item.Imp_Tasa._Valor);

        } else{
            Itemdto.Importe ="";
            Itemdto.Precio  ="";
            Itemdto.Cantidad ="";
            Itemdto.Descripcion  ="";

        }

        return Itemdto;
    }

    /**
     * Looks up all views of the pagefactura layout; ids missing from it leave the field null.
     */
    private void GetComponentesPagina () {

        Cursor =  findViewById(R.id.Cursor);


        toolbar = findViewById(R.id.toolbar);


        NUmFactura = findViewById(R.id.Ed_NumFactura);
        FechaFactu = findViewById(R.id.Ed_FechaFactura);
        TitularFact = findViewById(R.id.Ed_Titular);
        NifCif =  findViewById(R.id.Ed_NIF);
        Direccion = findViewById(R.id.Ed_Direc);
        Localidad = findViewById(R.id.Ed_Localidad);
        CPostal = findViewById(R.id.Ed_CPostal);
        Pais = findViewById(R.id.Ed_Pais);
        Hab = findViewById(R.id.Ed_Habitacion);
        Pax = findViewById(R.id.Ed_Pax);
        Llegada = findViewById(R.id.Ed_LLegada);
        Salida = findViewById(R.id.Ed_Salida);
        ClienteAloj = findViewById(R.id.Ed_ClienAlojado);
        Saldo = findViewById(R.id.Ed_Saldo);
        Pendiente = findViewById(R.id.Ed_Pendiente);


    }

}
