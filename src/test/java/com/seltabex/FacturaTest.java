/*
 * Checks the invoice page against accounts placed in the test server's data. cuenta builds an
 * account's JSON, abrir opens PageFactura by number and waits for loading to end, and fila and
 * muestra read back what the lists and views show. Each test first sets the department's close
 * timeout to 60 seconds and enters the visor, so the page does not close itself during the checks.
 * The timeout test then lowers it and clears cached configurations so the new value is used.
 */
package com.seltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.othello.clasesothello.ClasesGenerales.FormatoCuenta;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class FacturaTest extends PruebaBase {
    private void timeOut(int segundos) {
        // Edits only the served preferences of the first department; the next test shows that
        // cached configurations must be cleared before a page uses the new value.
        servidor.Datos.getAsJsonArray("departamentos").get(0).getAsJsonObject().getAsJsonObject("preferencias")
                .addProperty("PreferenciaTimeOutCloseCuentaAppVisor", segundos);
    }

    private void entrar() throws Exception {
        // Sixty seconds keeps the timeout from closing pages while a test runs.
        timeOut(60);
        entrarAlVisor();
    }

    /** Cuenta de la prueba: apuntes "cantidad/bruto(null = sin)/neto/totalNeto" del 14/12 en la habitacion 214 */
    private void cuenta(String id, int formato, String... apuntes) {
        StringBuilder lista = new StringBuilder();
        for (String a : apuntes) {
            // Each entry splits into four parts. The word null in the second drops PR_Bruto from
            // the JSON entirely; for example, 1/null/10/10 yields Cantidad 1, PR_Neto 10,
            // TotalNeto 10 with no gross field.
            String[] v = a.split("/");
            lista.append(lista.length() > 0 ? "," : "").append("{NumHabit:214,Fecha:'2026-12-14T00:00:00',Descripcion:'Cena',Cantidad:{_Valor:")
                    .append(v[0]).append(v[1].equals("null") ? "" : "},PR_Bruto:{_Valor:" + v[1]).append("},PR_Neto:{_Valor:").append(v[2])
                    .append("},TotalNeto:{_Valor:").append(v[3]).append("}}");
        }
        // Gson's lenient parse accepts the single quotes and unquoted keys. Saldo is 12.5 and
        // Pendiente 0 for every account built here.
        JsonObject c = JsonParser.parseString("{SerieNumFactura:'F-" + id + "',NumHabit:214,NumPax:'2',Concepto:'Estancia',Formato:" + formato
                + ",Saldo:{_Valor:12.5},Pendiente:{_Valor:0},Apuntes:[" + lista + "]}").getAsJsonObject();
        // Keyed by id, so calling again with the same id replaces the account.
        servidor.Datos.getAsJsonObject("cuentas").add(id, c);
    }

    /** Abre la factura como la abre PageVisor y espera a que termine de cargar */
    private PageFactura abrir(String id) throws Exception {
        PageFactura f = Robolectric.buildActivity(PageFactura.class,
                new Intent(app, PageFactura.class).putExtra("NumFactura", id)).setup().get();
        // Loading counts as finished once the Cursor view is GONE, within up to 10 s.
        esperar(() -> f.findViewById(R.id.Cursor).getVisibility() == View.GONE, 10000);
        return f;
    }

    /** Textos de la fila: fecha|hab|cantidad|concepto|precio|importe */
    private static String fila(PageFactura f, int lista, int pos) {
        // getChildAt counts laid-out children, so pos must be a row that is currently laid out.
        View v = ((RecyclerView) f.findViewById(lista)).getChildAt(pos);
        List<String> s = new ArrayList<>();
        for (int id : new int[]{R.id.Ed_ItemFecha, R.id.Ed_ItemNumHab, R.id.Ed_ItemCantidad, R.id.Ed_ItemConcepto, R.id.Ed_ItemPrecio, R.id.Ed_ItemImporte}) {
            TextView t = v.findViewById(id);
            // A missing view reads as a dash, which is how a blank row can match the pattern of
            // bars and dashes.
            s.add(t == null ? "-" : t.getText().toString());
        }
        return String.join("|", s);
    }

    private static String d(double v) {
        // Uses the default locale, so 45.5 becomes 45.50 or 45,50 by the JVM's separator.
        return String.format("%.2f", v);
    }

    private static boolean muestra(View v, String texto) {
        // Depth-first search for a view whose whole text equals the given one.
        if (v instanceof TextView && texto.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (muestra(((ViewGroup) v).getChildAt(i), texto)) return true;
        return false;
    }

    @Test
    public void conBrutosCantidadPorBrutoYUnApunteSinBrutoPasaTodoANeto() throws Exception {
        entrar();
        cuenta("501", FormatoCuenta.Detallada.opc, "2/45.5/40/80", "1/11/10/10");
        // Account 501 has a gross price on every entry, so its row shows gross 45.50 and 2 x 45.5
        // = 91.00. In 502 one entry lacks gross, so every row shows net values: 40.00 and 80.00,
        // then 10.00 and 10.00.
        cuenta("502", FormatoCuenta.Detallada.opc, "2/45.5/40/80", "1/null/10/10");

        PageFactura f = abrir("501");
        assertEquals("F-501", ((TextView) f.findViewById(R.id.Ed_NumFactura)).getText().toString());
        assertEquals(d(12.5), ((TextView) f.findViewById(R.id.Ed_Saldo)).getText().toString());
        assertEquals("14/12|214|" + d(2) + "|Cena|" + d(45.5) + "|" + d(91), fila(f, R.id.Recicler_ListApuntes, 0));

        f = abrir("502");
        assertEquals("14/12|214|" + d(2) + "|Cena|" + d(40) + "|" + d(80), fila(f, R.id.Recicler_ListApuntes, 0));
        assertEquals("14/12|214|" + d(1) + "|Cena|" + d(10) + "|" + d(10), fila(f, R.id.Recicler_ListApuntes, 1));
    }

    @Test
    public void formatosOcultanHabitacionOFechaYListasVaciasDanUnaFilaEnBlanco() throws Exception {
        entrar();
        cuenta("604", FormatoCuenta.Agrupada.opc, "1/10/9/9");
        cuenta("605", FormatoCuenta.PorNumHab.opc, "1/10/9/9");
        cuenta("601", FormatoCuenta.Resumida.opc, "1/10/9/9");
        // Each prefix ends after the quantity: 604 shows the date with a blank room, 605 the room
        // with a blank date, and 601 blanks both. This assumes d(1) is four characters, for
        // example 1.00.
        assertEquals("14/12||" + d(1), fila(abrir("604"), R.id.Recicler_ListApuntes, 0).substring(0, 11));
        assertEquals("|214|" + d(1), fila(abrir("605"), R.id.Recicler_ListApuntes, 0).substring(0, 9));
        assertEquals("||" + d(1), fila(abrir("601"), R.id.Recicler_ListApuntes, 0).substring(0, 6));

        // An account with no entries still gives exactly one row in each of the four lists, made
        // only of empty texts or missing views.
        cuenta("700", FormatoCuenta.Detallada.opc);
        PageFactura f = abrir("700");
        for (int lista : new int[]{R.id.Recicler_ListApuntes, R.id.Recicler_ListComisiones, R.id.Recicler_ListImpuestos, R.id.Recicler_ListCobros}) {
            assertEquals(1, ((RecyclerView) f.findViewById(lista)).getAdapter().getItemCount());
            assertTrue(fila(f, lista, 0).matches("[|-]*"));
        }
    }

    @Test
    public void cuentaDesconocidaMuestraElError() throws Exception {
        entrar();
        PageFactura f = abrir("999");
        // The error text may appear in any view of the window, and the invoice number stays empty.
        esperar(() -> muestra(f.getWindow().getDecorView(), f.getString(R.string.ErrorObtencionCuenta)), 5000);
        assertEquals("", ((TextView) f.findViewById(R.id.Ed_NumFactura)).getText().toString());
    }

    @Test
    public void aceptarCierraYElTimeOutCierraTrasSusSegundos() throws Exception {
        entrar();
        cuenta("800", FormatoCuenta.Detallada.opc, "1/10/9/9");
        PageFactura f = abrir("800");
        assertFalse(f.isFinishing());
        // Menu item id 1 finishes the page immediately.
        shadowOf(f).clickMenuItem(1);
        assertTrue(f.isFinishing());

        timeOut(1);
        // Clears the cached configurations so the next page uses the 1-second timeout.
        PageMain.Entorno.ClearConfiguraciones();
        long inicio = System.currentTimeMillis();
        PageFactura g = abrir("800");
        esperar(g::isFinishing, 5000);
        // Only a lower bound: the page must not close much before its one second.
        assertTrue(System.currentTimeMillis() - inicio >= 900);
    }

    @Test
    public void errorDeLoginReconectaYUsaLaSesionNueva() throws Exception {
        entrar();
        cuenta("900", FormatoCuenta.Detallada.opc, "1/10/9/9");
        String clave = PageMain.Entorno.UserHeader.Clave;
        // After the sessions expire, opening the page is expected to log in again, which changes
        // the session key within 10 s. A second open then loads F-900 using the new session.
        servidor.CaducarSesiones();
        abrir("900");
        esperar(() -> !clave.equals(PageMain.Entorno.UserHeader.Clave), 10000);
        assertEquals("F-900", ((TextView) abrir("900").findViewById(R.id.Ed_NumFactura)).getText().toString());
    }
}
