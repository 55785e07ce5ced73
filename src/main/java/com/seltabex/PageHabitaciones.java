/*
 * Lists the rooms of one hotel in a grid and opens PageFicha for the tapped room. onCreate reads
 * the chain, hotel and language ids from the extras. MontarListaHabitacion then fetches the rooms
 * and their main images on a background thread and builds the adapter on the UI thread, matching
 * each room to its image by room id. The page registers itself as Entorno.CurrentActivity, which
 * Entorno.Show receives when a room is opened.
 */
package com.seltabex;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.othello.clasesothello.ClasesGenerales;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.ItemHabitacionAppCliente;
import com.seltabex.clasescontrol.ItemHabitacionAppClienteInterface;
import com.seltabex.gui.HabitacionAppClienteAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageHabitaciones extends AppCompatActivity implements ItemHabitacionAppClienteInterface.ItemHabitacionAppClienteClickListener
{
    RecyclerView recyclerlista;

    int id_cadena = -1;
    int id_hotel = -1;
    int id_idioma = -1;

    /**
     * Not static here, unlike in PageFicha and PageGaleria, but it refers to the same object taken
     * from PageMain.Entorno.
     */
    public EntornoTablet Entorno = null;
    ProgressBar Cursor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_habitacion);

        Entorno = PageMain.Entorno;
        Entorno.CurrentActivity = this;

        Bundle extras = getIntent().getExtras();
        // All three extras must be decimal strings; a missing key makes Integer.valueOf throw.
        id_cadena = Integer.valueOf(extras.getString("id_cadena"));
        id_hotel = Integer.valueOf(extras.getString("id_hotel"));
        id_idioma = Integer.valueOf(extras.getString("id_idioma"));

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

        if (id == android.R.id.home)
        {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void MontarPagina()
    {
        InicializarOpcionesGenerales();

        // Runs after InicializarOpcionesGenerales because the support action bar is the toolbar
        // installed there.
        getSupportActionBar().setTitle(getString(R.string.habs));

        MontarListaHabitacion();
    }

    private void MontarListaHabitacion()
    {
        // Without a recyclerLista view nothing is loaded and the progress indicator is never
        // shown.
        if (recyclerlista != null)
        {
            // Thread para obtener las habitaciones y sus imágenes principales
            Cursor.setVisibility(View.VISIBLE);
            Thread thread = new Thread(new Runnable()
            {
                public void run()
                {
                    final List<ClasesGenerales.HabitacionCL> Habitaciones = Entorno.Controlvisortablet.GetHabitacionesHotelCL(id_cadena, id_hotel, id_idioma);
                    // Declared final and assigned exactly once in each branch, so that the
                    // UI-thread Runnable below can capture it.
                    final List<ClasesGenerales.ImagenesCL> Imagenes;

                    if (Habitaciones != null && Habitaciones.size() > 0)
                    {
                        // Room ids are collected in list order so that one GetImagenesCLPrincipal
                        // call covers every room.
                        List<Integer> lIDs = new ArrayList<>();
                        for (ClasesGenerales.HabitacionCL item : Habitaciones)
                        {
                            lIDs.add(item.iD_Habitacion);
                        }
                        Imagenes = Entorno.Controlvisortablet.GetImagenesCLPrincipal(id_cadena, lIDs);
                    }
                    else
                    {
                        // With no rooms there is nothing to ask images for;
                        // GetListaFromHabitacionesCL then returns an empty list.
                        Imagenes = null;
                    }

                    runOnUiThread(new Runnable() {
                        public void run() {

                            List<ItemHabitacionAppCliente> lista = GetListaFromHabitacionesCL(Habitaciones, Imagenes);

                            HabitacionAppClienteAdapter habitacionAdapter = new HabitacionAppClienteAdapter(Entorno.Contexto, lista, Entorno, PageHabitaciones.this);

                            recyclerlista.setHasFixedSize(true);
                            int orientation = getResources().getConfiguration().orientation;
                            // Two columns in landscape and one otherwise; the orientation is read
                            // when the results arrive.
                            int spans = (orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);

                            // Responsive
                            recyclerlista.setLayoutManager(new GridLayoutManager(Entorno.Contexto, spans));
                            recyclerlista.setAdapter(habitacionAdapter);

                            Cursor.setVisibility(View.GONE);
                        }
                    });
                }

            });

            thread.start();

        }
    }

    private List<ItemHabitacionAppCliente> GetListaFromHabitacionesCL(List<ClasesGenerales.HabitacionCL> listaHab, List<ClasesGenerales.ImagenesCL> listaImg)
    {
        List<ItemHabitacionAppCliente> listaHabInfo = new ArrayList<>();

        if (listaHab != null && listaHab.size() > 0)
        {
            for (ClasesGenerales.HabitacionCL habCL : listaHab)
            {
                ItemHabitacionAppCliente habInfo = new ItemHabitacionAppCliente();

                habInfo.ID = habCL.iD_Habitacion;
                habInfo.ID_Hotel = habCL.iD_Hotel;
                habInfo.Titulo = habCL.nombre_ISO;
                habInfo.Descripcion = habCL.descripcion_ISO;

                // An empty string from the lookup means no usable image, so decoding is skipped.
                String sImg = GetImagenDeHabitacion(listaImg, habCL.iD_Habitacion);
                if (sImg != null && !sImg.isEmpty())
                {
                    byte[] decodeByte = Base64.decode(sImg, Base64.DEFAULT);
                    // decodeByteArray returns null for bytes it cannot decode, which also leaves
                    // the item without an image.
                    habInfo.imagen = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                }

                // Every room is added even without an image, unlike the image lists in PageFicha
                // and PageGaleria, which drop entries that fail to decode.
                listaHabInfo.add(habInfo);
            }
        }

        return listaHabInfo;
    }

    private String GetImagenDeHabitacion(List<ClasesGenerales.ImagenesCL> listaImg, int id_habitacion)
    {
        // The empty string is the not-found result, and the caller checks for it rather than for
        // null.
        String result = "";
        if (listaImg != null && listaImg.size() > 0)
        {
            for (ClasesGenerales.ImagenesCL item : listaImg)
            {
                // Linear scan for each room, so building the list takes rooms × images
                // comparisons. The first image whose iD_Rsv_Ref equals the room id and whose
                // grafico contains a comma wins; for example, with images for rooms 5, 7 and 5,
                // room 5 gets the first one.
                if (item.grafico != null && !item.grafico.isEmpty() && item.iD_Rsv_Ref == id_habitacion)
                {
                    String splitter[] = item.grafico.split(",");
                    if (splitter != null && splitter.length > 1)
                    {
                        // Returns only the second comma-separated part, still Base64-encoded;
                        // GetListaFromHabitacionesCL decodes it.
                        return splitter[1];
                    }
                }
            }
        }
        return result;
    }

    private void InicializarOpcionesGenerales()
    {
        // ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerlista = findViewById(R.id.recyclerLista);
        Cursor = findViewById(R.id.Cursor);
    }

    @Override
    public void onItemHabitacionAppClienteClick(ItemHabitacionAppCliente item)
    {
        HashMap<String, String> pageExtras = new HashMap<>();

        pageExtras.put("id_cadena", String.valueOf(id_cadena));
        pageExtras.put("id_hotel", String.valueOf(id_hotel));
        pageExtras.put("id_idioma", String.valueOf(id_idioma));
        // These keys match the ones PageFicha.onCreate parses; the room id comes from the tapped
        // item, the other ids from this page.
        pageExtras.put("id_habitacion", String.valueOf(item.ID));

        Entorno.Show(Entorno.CurrentActivity, PageFicha.class, pageExtras);
    }

    @Override
    public void onItemHabitacionAppClienteLongClick(ItemHabitacionAppCliente item)
    {

    }
}
