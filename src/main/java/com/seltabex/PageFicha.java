/*
 * Shows the detail sheet of one room. onCreate reads chain, hotel, language and room ids from the
 * intent extras and binds the views, then fills the title, subtitle and details from the room
 * record returned through the shared Entorno. Services and images come from that record when it
 * already holds them; otherwise each list is fetched on its own background thread and applied on
 * the UI thread. The page registers itself as Entorno.CurrentActivity, which onItemListaInfoClick
 * passes to Entorno.Show to open PageGaleria for the same room.
 */
package com.seltabex;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.othello.clasesothello.ClasesGenerales;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.ItemServicioAppCliente;
import com.seltabex.clasescontrol.ItemViewImagenes;
import com.seltabex.clasescontrol.ItemViewImagenesInterface;
import com.seltabex.gui.ServiciosAppClienteAdapter;
import com.seltabex.gui.ViewImagenesAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageFicha extends AppCompatActivity implements ItemViewImagenesInterface.ItemViewImagenesClickListener
{

    /**
     * Parsed from the intent in onCreate; -1 lasts only until then, and the values are reused for
     * every later fetch and for the extras sent to PageGaleria.
     */
    int id_cadena = -1;
    int id_hotel = -1;
    int id_idioma = -1;
    int id_habitacion = -1;

    /**
     * Static and copied from PageMain.Entorno in onCreate, so PageMain must have set it before
     * this activity starts.
     */
    public static EntornoTablet Entorno = null;

    /**
     * Progress indicator shown while either background fetch runs; each fetch hides it when its
     * own results arrive.
     */
    ProgressBar Cursor = null;
    CollapsingToolbarLayout collapser = null;
    ViewPager visorimg;

    TextView Ed_Titulo = null;
    TextView Ed_SubTitulo = null;
    TextView Ed_Informacion = null;
    RecyclerView recyclerServicios;
    LinearLayout PanelSevicios = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_ficha);

        // Setting this activity as current here and again in onResume keeps
        // Entorno.CurrentActivity pointing at this page after returning from PageGaleria.
        Entorno = PageMain.Entorno;
        Entorno.CurrentActivity = this;

        Bundle extras = getIntent().getExtras();
        // Every id arrives as a string extra; a missing or non-numeric value makes Integer.valueOf
        // throw NumberFormatException, so callers such as PageHabitaciones must put all four keys.
        id_cadena = Integer.valueOf(extras.getString("id_cadena"));
        id_hotel = Integer.valueOf(extras.getString("id_hotel"));
        id_idioma = Integer.valueOf(extras.getString("id_idioma"));
        id_habitacion = Integer.valueOf(extras.getString("id_habitacion"));

        MontarPagina();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Entorno.CurrentActivity = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // The up arrow, enabled in InicializarOpcionesGenerales, just closes this page and returns
        // to the caller.
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void MontarPagina()
    {
        // Views must be bound first, because MontarInfoHabitacion writes to collapser, the text
        // views and Cursor.
        InicializarOpcionesGenerales();

        MontarInfoHabitacion();
    }

    private void MontarInfoHabitacion()
    {
        // If no room is found, every view keeps its empty initial state and nothing is fetched.
        ClasesGenerales.HabitacionCL habCL = Entorno.Controlvisortablet.GetHabitacionHotel(id_habitacion, id_cadena, id_hotel, id_idioma);

        if (habCL != null)
        {
            // The collapsing toolbar title is set before MontarImagenes runs, because each image
            // item copies it as its Titulo.
            collapser.setTitle(habCL.nombre_ISO);
            Ed_Titulo.setText(habCL.nombre_ISO);
            Ed_SubTitulo.setText(habCL.descripcion_Corta_ISO);
            Ed_Informacion.setText(habCL.detalle_ISO);

            // A room record that already carries services is shown directly; a null or empty list
            // triggers a fetch instead.
            if (habCL.servicios != null && habCL.servicios.size() > 0)
            {
                MontarServicios(habCL.servicios);
            }
            else
            {
                // Thread para obtener los servicios
                Cursor.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        // Runs off the UI thread; the result is final so the inner Runnable can
                        // capture it, and runOnUiThread moves the view updates back to the UI
                        // thread.
                        final List<ClasesGenerales.ServicioCL> Servicios = Entorno.Controlvisortablet.GetServiciosHabHotel(id_cadena, id_hotel, id_idioma, id_habitacion);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                MontarServicios(Servicios);
                                Cursor.setVisibility(View.GONE);
                            }
                        });
                    }

                });

                thread.start();
            }

            // Images follow the same rule as services: the record's list is used when non-empty,
            // otherwise it is fetched in the background.
            if (habCL.imagenes != null && habCL.imagenes.size() > 0)
            {
                MontarImagenes(habCL.imagenes);
            }
            else
            {
                // Thread para obtener las imágenes
                Cursor.setVisibility(View.VISIBLE);
                Thread thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        final List<ClasesGenerales.ImagenesCL> Imagenes = Entorno.Controlvisortablet.GetImagenesHabHotel(id_cadena, id_hotel, id_idioma, id_habitacion);

                        runOnUiThread(new Runnable() {
                            public void run() {
                                MontarImagenes(Imagenes);
                                Cursor.setVisibility(View.GONE);
                            }
                        });
                    }

                });

                thread.start();
            }
        }
    }

    private void MontarImagenes(List<ClasesGenerales.ImagenesCL> listaImagen)
    {
        List<ItemViewImagenes> lista = new ArrayList<>();

        if (listaImagen != null && listaImagen.size() > 0)
        {
            for (ClasesGenerales.ImagenesCL item : listaImagen)
            {
                ItemViewImagenes itemInfo = new ItemViewImagenes();

                itemInfo.Titulo = collapser.getTitle().toString();

                if (item.grafico != null && !item.grafico.isEmpty())
                {
                    // Only the second comma-separated part is Base64-decoded. A value with no
                    // comma gives one part and is skipped, and any further parts are ignored; for
                    // example "a,b,c" splits into three parts and only "b" is decoded.
                    String splitter[] = item.grafico.split(",");
                    if (splitter != null && splitter.length > 1)
                    {
                        byte[] decodeByte = Base64.decode(splitter[1], Base64.DEFAULT);
                        // decodeByteArray returns null for bytes it cannot decode, and the check
                        // below then leaves the item out.
                        itemInfo.imagen = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                    }

                    // Solo se añaden las imágenes que se han podido decodificar
                    if (itemInfo.imagen != null)
                    {
                        lista.add(itemInfo);
                    }
                }
            }
        }

        // The adapter is built even from an empty list. This call differs from PageGaleria's only
        // in its final flag.
        ViewImagenesAdapter imagenesAdapter = new ViewImagenesAdapter(Entorno, this, lista,this, false);

        visorimg.setAdapter(imagenesAdapter);
    }

    private void MontarServicios(List<ClasesGenerales.ServicioCL> listaServicios)
    {
        // A null or empty list hides the whole services panel; when the list has items but the
        // RecyclerView is missing, nothing happens.
        if (listaServicios != null && listaServicios.size() > 0)
        {
            if (recyclerServicios != null)
            {
                List<ItemServicioAppCliente> lista = GetServicioInfoFromServiciosCL(listaServicios);

                ServiciosAppClienteAdapter serviciosAdapter = new ServiciosAppClienteAdapter(Entorno.Contexto, lista);

                recyclerServicios.setHasFixedSize(true);

                // Horizontal
                recyclerServicios.setLayoutManager(new LinearLayoutManager(Entorno.Contexto, LinearLayoutManager.HORIZONTAL, false));

                recyclerServicios.setAdapter(serviciosAdapter);
            }
        }
        else
        {
            PanelSevicios.setVisibility(View.GONE);
        }
    }

    private List<ItemServicioAppCliente> GetServicioInfoFromServiciosCL(List<ClasesGenerales.ServicioCL> listaServicios)
    {
        List<ItemServicioAppCliente> lista = new ArrayList<>();

        if (listaServicios != null && listaServicios.size() > 0)
        {
            for (ClasesGenerales.ServicioCL servCl : listaServicios)
            {
                ItemServicioAppCliente myItem = new ItemServicioAppCliente();

                // Each service becomes one item holding its id, its nombre_ISO text and an icon
                // resource chosen from its tipo, in the same order as the input.
                myItem.ID = servCl.iD_Servicio;

                myItem.Info = servCl.nombre_ISO;

                myItem.Resource = com.seltabex.clasescontrol.ClasesGenerales.TipoServiciosAppCliente.GetResourceSegunTipo(servCl.tipo);

                lista.add(myItem);
            }
        }

        return lista;
    }

    private void InicializarOpcionesGenerales()
    {
        // ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        collapser = findViewById(R.id.toolbar_layout);
        collapser.setTitle("");
        collapser.setExpandedTitleColor(Color.TRANSPARENT);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        visorimg = findViewById(R.id.viewpager);
        Ed_Titulo = findViewById(R.id.Ed_Titulo);
        Ed_SubTitulo = findViewById(R.id.Ed_SubTitulo);
        Ed_Informacion = findViewById(R.id.Ed_Informacion);
        PanelSevicios = findViewById(R.id.PanelSevicios);
        recyclerServicios = findViewById(R.id.RecyclerServicios);
        Cursor = findViewById(R.id.Cursor);
    }

    @Override
    public void onItemListaInfoClick(ItemViewImagenes item)
    {
        // The ids match those this page received, except that the room id goes under
        // "id_selected", the key PageGaleria reads, and the page title is added; the tapped item
        // is not passed on, so the gallery loads all images of this room.
        HashMap<String, String> pageExtras = new HashMap<>();

        pageExtras.put("Titulo", Ed_Titulo.getText().toString());
        pageExtras.put("id_cadena", String.valueOf(id_cadena));
        pageExtras.put("id_hotel", String.valueOf(id_hotel));
        pageExtras.put("id_selected", String.valueOf(id_habitacion));
        pageExtras.put("id_idioma", String.valueOf(id_idioma));

        // Entorno.CurrentActivity is this page here, because onResume set it.
        Entorno.Show(Entorno.CurrentActivity, PageGaleria.class, pageExtras);
    }

    @Override
    public void onItemListaInfoLongClick(ItemViewImagenes item)
    {

    }
}
