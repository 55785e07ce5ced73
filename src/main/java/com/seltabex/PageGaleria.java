/*
 * Shows the decodable images of one room in a ViewPager. onCreate reads the title and the chain,
 * hotel, room and language ids sent by PageFicha, sets up the toolbar, then builds the image list
 * on the UI thread from the room record obtained through the shared Entorno. Only habCL.imagenes
 * is used, with no separate image query as in PageFicha. Image clicks are received but do nothing.
 */
package com.seltabex;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.othello.clasesothello.ClasesGenerales;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.ItemViewImagenes;
import com.seltabex.clasescontrol.ItemViewImagenesInterface;
import com.seltabex.gui.ViewImagenesAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageGaleria extends AppCompatActivity implements ItemViewImagenesInterface.ItemViewImagenesClickListener
{

    ViewPager visorimg;

    /**
     * Static copy of PageMain.Entorno, assigned in onCreate.
     */
    public static EntornoTablet Entorno = null;

    String Titulo = "";
    int id_selected = -1;
    int id_cadena = -1;
    int id_hotel = -1;
    int id_idioma = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.page_galeria);

        Entorno = PageMain.Entorno;

        Bundle extras = getIntent().getExtras();
        // Titulo must be read before MontarPagina because InicializarOpcionesGenerales uses it for
        // the action bar; the numeric extras must be decimal strings or Integer.valueOf throws.
        Titulo = extras.getString("Titulo");
        id_selected = Integer.valueOf(extras.getString("id_selected"));
        id_cadena = Integer.valueOf(extras.getString("id_cadena"));
        id_hotel = Integer.valueOf(extras.getString("id_hotel"));
        id_idioma = Integer.valueOf(extras.getString("id_idioma"));

        MontarPagina();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Only onResume registers this page as Entorno.CurrentActivity; onCreate does not.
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

        MontarImagenes();
    }

    private void MontarImagenes()
    {
        List<ItemViewImagenes> lista = new ArrayList<>();

        // Cargar las imágenes de la habitación seleccionada
        ClasesGenerales.HabitacionCL habCL = Entorno.Controlvisortablet.GetHabitacionHotel(id_selected, id_cadena, id_hotel, id_idioma);
        // A missing room and an empty image list both reduce to null, so the loop is skipped and
        // the adapter gets an empty list.
        List<ClasesGenerales.ImagenesCL> listaImagen = (habCL != null && habCL.imagenes != null && habCL.imagenes.size() > 0) ? habCL.imagenes : null;

        if (listaImagen != null && listaImagen.size() > 0)
        {
            for (ClasesGenerales.ImagenesCL item : listaImagen)
            {
                ItemViewImagenes itemInfo = new ItemViewImagenes();

                itemInfo.Titulo = Titulo;

                if (item.grafico != null && !item.grafico.isEmpty())
                {
                    // Same decoding as PageFicha: the second comma-separated part is
                    // Base64-decoded, values without a comma are dropped, and bitmaps that fail to
                    // decode are not added.
                    String splitter[] = item.grafico.split(",");
                    if (splitter != null && splitter.length > 1)
                    {
                        byte[] decodeByte = Base64.decode(splitter[1], Base64.DEFAULT);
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

        // The final true is the only difference from PageFicha's adapter call; this page is passed
        // as the listener, and its handlers are empty.
        ViewImagenesAdapter imagenesAdapter = new ViewImagenesAdapter(Entorno, this, lista,this, true);
        visorimg.setAdapter(imagenesAdapter);
    }

    private void InicializarOpcionesGenerales()
    {
        // ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A null or empty title leaves the action bar's default title in place.
        if (!TextUtils.isEmpty(Titulo))
        {
            getSupportActionBar().setTitle(Titulo);
        }

        visorimg = findViewById(R.id.viewpager);
    }

    @Override
    public void onItemListaInfoClick(ItemViewImagenes item)
    {

    }

    @Override
    public void onItemListaInfoLongClick(ItemViewImagenes item)
    {

    }
}
