/*
 * Feeds rooms, images and services into the test server's data, then walks the list, detail and
 * gallery pages, recognising each image only by its pixel width. Rooms 201 and 202 each have a
 * type-1 image; 201 also has a type-2 image and is the only room with services. png produces a
 * one-pixel-high PNG of a chosen width as a data URI, and ancho reads back the width of the bitmap
 * shown.
 */
package com.seltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.seltabex.clasescontrol.ClasesGenerales.TipoServiciosAppCliente;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

public class HabitacionesTest extends PruebaBase {
    /** Imagen PNG "cabecera,Base64" de ancho px, para reconocerla por su tamano */
    private static String png(int ancho) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(ancho, 1, BufferedImage.TYPE_INT_RGB), "png", b);
        // Returned already wrapped in single quotes, so it can be spliced straight into the
        // lenient JSON text.
        return "'data:image/png;base64," + Base64.getEncoder().encodeToString(b.toByteArray()) + "'";
    }

    private static JsonArray json(String texto) {
        return JsonParser.parseString(texto).getAsJsonArray();
    }

    private static int ancho(View v, int id) {
        ImageView img = v.findViewById(id);
        // Zero when no drawable is set; any other drawable is taken to be a BitmapDrawable.
        return img.getDrawable() == null ? 0 : ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth();
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void listaConImagenPrincipalFichaConServiciosYGaleria() throws Exception {
        servidor.Datos.add("habitaciones", json("[{iD_Cadena:3,iD_Hotel:12,iD_Idioma:1,iD_Habitacion:201,nombre_ISO:'Suite',descripcion_ISO:'Suite grande',"
                + "descripcion_Corta_ISO:'Con salon',detalle_ISO:'50 m2'},{iD_Cadena:3,iD_Hotel:12,iD_Idioma:1,iD_Habitacion:202,nombre_ISO:'Doble'}]"));
        servidor.Datos.add("imagenes", json("[{iD_Cadena:3,clase_ref:'R',iD_Rsv_Ref:201,tipo:1,grafico:" + png(2) + "},"
                + "{iD_Cadena:3,clase_ref:'R',iD_Rsv_Ref:201,tipo:2,grafico:" + png(3) + "},{iD_Cadena:3,clase_ref:'R',iD_Rsv_Ref:202,tipo:1,grafico:" + png(4) + "}]"));
        servidor.Datos.add("servicios", json("[{iD_Cadena:3,iD_Hotel:12,iD_Idioma:1,clase_ref:'R',iD_Rsv_Ref:201,iD_Servicio:1,tipo:7,nombre_ISO:'Wifi'},"
                + "{iD_Cadena:3,iD_Hotel:12,iD_Idioma:1,clase_ref:'R',iD_Rsv_Ref:201,iD_Servicio:2,tipo:99,nombre_ISO:'Otro'}]"));
        entrarAlVisor();

        PageHabitaciones lista = Robolectric.buildActivity(PageHabitaciones.class, new Intent(app, PageHabitaciones.class)
                .putExtra("id_cadena", "3").putExtra("id_hotel", "12").putExtra("id_idioma", "1")).setup().get();
        RecyclerView rv = lista.findViewById(R.id.recyclerLista);
        esperar(() -> rv.getChildCount() == 2, 10000);
        assertEquals("Suite", texto(rv.getChildAt(0), R.id.Ed_TituloInfo));
        // Width 3 means room 201's row shows its type-2 image rather than the type-1 image of
        // width 2. Room 202 has only a type-1 image, width 4.
        assertEquals(3, ancho(rv.getChildAt(0), R.id.Img_Item));
        assertEquals("Doble", texto(rv.getChildAt(1), R.id.Ed_TituloInfo));
        assertEquals(4, ancho(rv.getChildAt(1), R.id.Img_Item));

        rv.getChildAt(0).performClick();
        PageFicha ficha = abrirSiguiente(PageFicha.class);
        View raiz = ficha.getWindow().getDecorView();
        // Title, subtitle and information come from nombre, descripcion_Corta and detalle;
        // descripcion_ISO is not among these three.
        assertEquals("Suite|Con salon|50 m2", texto(raiz, R.id.Ed_Titulo) + "|" + texto(raiz, R.id.Ed_SubTitulo) + "|" + texto(raiz, R.id.Ed_Informacion));
        RecyclerView servicios = ficha.findViewById(R.id.RecyclerServicios);
        esperar(() -> servicios.getChildCount() == 2, 10000);
        for (int i = 0; i < 2; i++) {
            View s = servicios.getChildAt(i);
            // Each icon must be the resource GetResourceSegunTipo gives for its type, so type 99
            // also gets a row with an icon.
            assertEquals(TipoServiciosAppCliente.GetResourceSegunTipo(i == 0 ? 7 : 99),
                    shadowOf(((ImageView) s.findViewById(R.id.Img_Icono)).getDrawable()).getCreatedFromResId());
            assertEquals(i == 0 ? "Wifi" : "Otro", texto(s, R.id.Ed_Info));
        }

        ViewGroup pager = ficha.findViewById(R.id.viewpager);
        esperar(() -> pager.getChildCount() > 0, 10000);
        // Tapping the first pager image opens the gallery on room 201's two images.
        pager.getChildAt(0).findViewById(R.id.Imagen).performClick();
        PageGaleria galeria = abrirSiguiente(PageGaleria.class);
        ViewGroup fotos = galeria.findViewById(R.id.viewpager);
        esperar(() -> fotos.getChildCount() == 2, 10000);
        // The gallery starts at page 1 of 2 with the width-3 type-2 image.
        assertEquals("1 de 2|Suite|3", texto(fotos.getChildAt(0), R.id.Ed_Pagina) + "|" + texto(fotos.getChildAt(0), R.id.Ed_Titulo)
                + "|" + ancho(fotos.getChildAt(0), R.id.Imagen));
        assertEquals("2 de 2", texto(fotos.getChildAt(1), R.id.Ed_Pagina));

        PageFicha sinServicios = Robolectric.buildActivity(PageFicha.class,
                new Intent(ficha.getIntent()).putExtra("id_habitacion", "202")).setup().get();
        esperar(() -> sinServicios.findViewById(R.id.PanelSevicios).getVisibility() == View.GONE, 10000);
        // With no services, the panel is GONE and the list gets no adapter at all.
        assertNull(((RecyclerView) sinServicios.findViewById(R.id.RecyclerServicios)).getAdapter());
    }
}
