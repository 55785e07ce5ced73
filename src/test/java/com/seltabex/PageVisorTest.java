/*
 * Drives PageVisor through its socket port and its screen. enviar connects from a worker thread,
 * writes one message, half-closes the output and reads until the visor closes the socket.
 * respuesta waits on that future, and resultado cuts out the text between the Result tags. entrar
 * stores the connection with a chosen Duracion and SwitchWifiState before entering the visor and
 * keeps the page in visor for the other helpers.
 */
package com.seltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;
import com.othello.gui.PageFirmaBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PageVisorTest extends PruebaBase {
    /**
     * Set by entrar; enviar and imagenVisor need it set first.
     */
    private PageVisor visor;

    private PageVisor entrar(int duracion, int switchWifi) throws Exception {
        ControlServicios.Servicios s = configurarConexion();
        s.Duracion = duracion;
        s.SwitchWifiState = switchWifi;
        // Saves the changed connection through a separate EntornoApp opened on the same database
        // file name, before the visor is entered.
        new EntornoApp(app, null, "", "othellovisortablet.sqlite", "").ControlServicio.GuardarServicio(s);
        return visor = entrarAlVisor();
    }

    /** Envia el mensaje al puerto del visor desde otro hilo; la respuesta llega al cerrar el visor el socket */
    private Future<String> enviar(String mensaje) {
        // A new single-thread executor for each message.
        return Executors.newSingleThreadExecutor().submit(() -> {
            // Refused connections are retried every 50 ms for up to 5 s, because the visor's port
            // may not be listening yet.
            long fin = System.currentTimeMillis() + 5000;
            while (true) {
                try (Socket s = new Socket("127.0.0.1", visor.Entorno.ServicioConexion.PuertoCliente)) {
                    s.getOutputStream().write(mensaje.getBytes(StandardCharsets.UTF_8));
                    // Half-closing marks the end of the message while the socket stays open for
                    // the reply.
                    s.shutdownOutput();
                    return new String(s.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                } catch (java.net.ConnectException ex) {
                    // Only ConnectException is retried; any other error fails the future.
                    if (System.currentTimeMillis() > fin) throw ex;
                    Thread.sleep(50);
                }
            }
        });
    }

    private String respuesta(Future<String> envio) throws Exception {
        esperar(envio::isDone, 15000);
        return envio.get();
    }

    private String resultado(String mensaje) throws Exception {
        String xml = respuesta(enviar(mensaje));
        // Adding 8 skips the eight characters of the opening tag; if either tag is missing,
        // substring throws.
        return xml.substring(xml.indexOf("<Result>") + 8, xml.indexOf("</Result>"));
    }

    private static String b64(String texto) {
        return Base64.getEncoder().encodeToString(texto.getBytes(StandardCharsets.UTF_8));
    }

    private void esperarSiguiente() throws Exception {
        esperar(() -> shadowOf(app).peekNextStartedActivity() != null, 10000);
    }

    @Test
    public void mensajesDeFacturaPingYXmlErroneo() throws Exception {
        entrar(0, 0);
        // Type 5 answers the ping. A broken or unclosed tag gives ERROR XML DATA, and type 1 with
        // ID 0 gives ERROR.
        assertEquals("OTHELLO PIN OK", resultado("<Mensaje><Tipo>5</Tipo></Mensaje>"));
        assertEquals("ERROR XML DATA", resultado("<Mensaje><Tipo>1</Tipo><ID></Mensaje>"));
        assertEquals("ERROR XML DATA", resultado("<Mensaje><Tipo>5</Tipo>")); // cerrado sin </Mensaje>
        assertEquals("ERROR", resultado("<Mensaje><ID>0</ID><Tipo>1</Tipo></Mensaje>"));

        // ID 1043 opens the invoice page; the same ID again answers PENDING while that page is
        // open.
        assertEquals("OK", resultado("<Mensaje><ID>1043</ID><Tipo>1</Tipo></Mensaje>"));
        esperarSiguiente();
        PageFactura factura = abrirSiguiente(PageFactura.class);
        assertEquals(1043, factura.NumFactura);
        assertEquals("PENDING", resultado("<Mensaje><ID>1043</ID><Tipo>1</Tipo></Mensaje>"));
        // ID -2 naming 1043 in LASTIDSENDED closes that invoice page.
        resultado("<Mensaje><ID>-2</ID><Tipo>1</Tipo><LASTIDSENDED>1043</LASTIDSENDED></Mensaje>");
        esperar(factura::isFinishing, 5000);
    }

    @Test
    public void firmaAceptadaVuelveEnBase64YCanceladaAvisa() throws Exception {
        entrar(0, 0);
        // TITULO and DESCRIPCION travel as Base64. CheckedLGPD N leaves the commercial-use box
        // unchecked.
        Future<String> envio = enviar("<Mensaje><ID>7</ID><Tipo>2</Tipo><TITULO>" + b64("Registro de viajeros")
                + "</TITULO><DESCRIPCION>" + b64("Firme el parte") + "</DESCRIPCION><Hab>214</Hab><CheckedLGPD>N</CheckedLGPD></Mensaje>");
        esperarSiguiente();
        PageFirmaBase firma = abrirSiguiente(PageFirmaBase.class);
        assertEquals("Registro de viajeros", ((TextView) firma.findViewById(R.id.Lb_FirmaTitulo)).getText().toString());
        assertTrue(((TextView) firma.findViewById(R.id.Lb_FirmaHuesped)).getText().toString().contains("214"));
        View panel = ((FrameLayout) firma.findViewById(R.id.Frm_PanelFirma)).getChildAt(0);
        // Down, move and up draw a stroke, so the panel has a signature to return.
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 80, 40, 0));
        panel.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 120, 20, 0));
        CheckBox uso = firma.findViewById(R.id.Chk_FirmaUsoComercial);
        assertFalse(uso.isChecked());
        uso.performClick();
        firma.findViewById(R.id.Bt_FirmaAceptar).performClick();

        String xml = respuesta(envio);
        // Ticking the box turns into CHKLGPD S in the reply.
        assertTrue(xml, xml.contains("<Result>OK</Result>") && xml.contains("<CHKLGPD>S</CHKLGPD>"));
        byte[] png = Base64.getDecoder().decode(xml.substring(xml.indexOf("<Signature>") + 11, xml.indexOf("</Signature>")));
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG.
        assertEquals("PNG", new String(png, 1, 3, StandardCharsets.US_ASCII));

        // Sin ID no se abre la pagina: se responde sin esperar y sin la firma anterior
        xml = respuesta(enviar("<Mensaje><ID>0</ID><Tipo>2</Tipo></Mensaje>"));
        assertTrue(xml, xml.contains("<Signature></Signature>"));

        // Type 3 with TIMEOUT 60; cancelling answers USERCANCELSIGN with an empty signature.
        envio = enviar("<Mensaje><ID>8</ID><Tipo>3</Tipo><TIMEOUT>60</TIMEOUT></Mensaje>");
        esperarSiguiente();
        abrirSiguiente(PageFirmaBase.class).findViewById(R.id.Bt_FirmaCancelar).performClick();
        xml = respuesta(envio);
        assertTrue(xml, xml.contains("<Result>USERCANCELSIGN</Result><Signature></Signature>"));
    }

    @Test
    public void habitacionPorCodigoPmsYBotonesDeHabitaciones() throws Exception {
        entrar(0, 0);
        JsonObject cadenaHotel = servidor.Datos.getAsJsonArray("departamentos").get(0).getAsJsonObject()
                .getAsJsonObject("preferencias").getAsJsonObject("PreferenciaIDCadenaHotelCLAppVisor");
        // Type 4 with PMS room-type code TWN opens PageFicha for room 101.
        assertEquals("OK", resultado("<Mensaje><ID>1</ID><Tipo>4</Tipo><CodTipHabPms>TWN</CodTipHabPms></Mensaje>"));
        esperarSiguiente();
        Intent ficha = shadowOf(app).getNextStartedActivity();
        assertEquals(PageFicha.class.getName(), ficha.getComponent().getClassName());
        assertEquals("101", ficha.getStringExtra("id_habitacion"));

        visor.findViewById(R.id.BtnHabitaciones).performClick();
        Intent habitaciones = shadowOf(app).getNextStartedActivity();
        assertEquals(PageHabitaciones.class.getName(), habitaciones.getComponent().getClassName());
        // The chain and hotel extras must match PreferenciaIDCadenaHotelCLAppVisor in the served
        // preferences.
        assertEquals(cadenaHotel.get("ID_Cadena").getAsString(), habitaciones.getStringExtra("id_cadena"));
        assertEquals(cadenaHotel.get("ID_Hotel").getAsString(), habitaciones.getStringExtra("id_hotel"));
    }

    private String imagenVisor() {
        ImageView img = visor.findViewById(R.id.Img_Visor);
        if (!(img.getDrawable() instanceof BitmapDrawable)) return "";
        // Only the file name of the bitmap's source path is compared, so the cache directory does
        // not matter.
        String ruta = shadowOf(((BitmapDrawable) img.getDrawable()).getBitmap()).getCreatedFromPath();
        return ruta == null ? "" : new File(ruta).getName();
    }

    @Test
    public void carruselTiempoYNuevaVersion() throws Exception {
        entrar(1, 0);
        JsonObject carrusel = servidor.Datos.getAsJsonObject("carrusel");
        JsonArray ficheros = carrusel.getAsJsonArray("ficheros");
        // With Duracion 1, the carousel must move from the first file to the second within 5 s.
        esperar(() -> imagenVisor().endsWith(ficheros.get(0).getAsString()), 10000);
        esperar(() -> imagenVisor().endsWith(ficheros.get(1).getAsString()), 5000);

        JsonArray tiempo = servidor.Datos.getAsJsonArray("tiempo");
        TextView localidad = visor.findViewById(R.id.Ed_ItemInfoTiempoHoy_Localidad);
        esperar(() -> localidad.getText().length() > 0, 10000);
        assertEquals(tiempo.get(0).getAsJsonObject().get("provincia").getAsString(), localidad.getText().toString());
        View septimo = visor.findViewById(R.id.ItemInfoTiempoSeptimoDia);
        assertEquals(tiempo.get(6).getAsJsonObject().get("cieloDescrip").getAsString(),
                ((TextView) septimo.findViewById(R.id.Ed_ItemInfoTiempo_Mini_Estado)).getText().toString());
        View segundo = visor.findViewById(R.id.ItemInfoTiempoSegundoDia);
        // The second day's icon must be the cloudy-sky drawable.
        assertEquals(com.othello.R.drawable.cielo_nuboso,
                shadowOf(((ImageView) segundo.findViewById(R.id.Ic_ItemTiempo_Mini_IconoTiempo)).getDrawable()).getCreatedFromResId());

        // A higher version with an empty file list, pushed through ActualizarFilesCache, leaves no
        // carousel image. The weather background shows, and the stored version becomes the new
        // one.
        carrusel.addProperty("version", carrusel.get("version").getAsInt() + 1);
        carrusel.add("ficheros", new JsonArray());
        visor.Entorno.controlImagenes.ActualizarFilesCache(visor.Entorno, visor, -1);
        esperar(() -> visor.findViewById(R.id.fondo_tiempo).getVisibility() == View.VISIBLE, 10000);
        assertTrue(visor.Entorno.controlImagenes.EsImagenVacia());
        assertEquals(carrusel.get("version").getAsInt(), visor.Entorno.getRefreshImageCarruselView());
    }

    @Test
    public void atrasConPinCorrectoCierraElVisor() throws Exception {
        entrar(0, 0);
        visor.onBackPressed();
        Dialog dialogo = ShadowDialog.getLatestDialog();
        EditText pin = dialogo.findViewById(R.id.Ed_PinDialog);
        pin.setText("0000");
        dialogo.findViewById(R.id.Bt_PinAceptar).performClick();
        // A wrong pin keeps the dialog open, shows its error label and does not finish the visor.
        assertTrue(dialogo.isShowing());
        assertFalse(visor.isFinishing());
        assertEquals(View.VISIBLE, dialogo.findViewById(R.id.Lb_ErrorPinDialog).getVisibility());

        // The pin last connected with closes the dialog and finishes the visor.
        pin.setText(visor.Entorno.LastPinConected);
        dialogo.findViewById(R.id.Bt_PinAceptar).performClick();
        assertFalse(dialogo.isShowing());
        assertTrue(visor.isFinishing());
    }

    @Test
    public void vigilanciaDelPinVuelveAEntrarConErrorLogin() throws Exception {
        entrar(0, 1);
        String clave = visor.Entorno.UserHeader.Clave;
        // Marks this device's IP as ErrorLogin in the served pin state. The pin watch, active with
        // SwitchWifiState 1 here, must log in again within 40 s, which changes the session key.
        servidor.Datos.getAsJsonObject("estadoPinVisor").addProperty(visor.Entorno.getIpDispositivo(),
                com.seltabex.clasescontrol.ClasesGenerales.ErrorVisoresPuesto.ErrorLogin.code);
        esperar(() -> !clave.equals(visor.Entorno.UserHeader.Clave), 40000);
    }
}
