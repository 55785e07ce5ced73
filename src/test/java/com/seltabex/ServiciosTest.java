/*
 * Tests the service getters of EntornoTablet and ControlVisor against the hotel server started by
 * PruebaBase. With no stored connection, they return null or 0 and do not throw. Once logged in,
 * preferences come from the server's department data and stay cached until ClearConfiguraciones.
 * For the weather URL, the {puertoTls} placeholder becomes the server's TLS port and http becomes
 * https. The version test wraps EntornoTablet to record the default that the version check passes.
 * It shows that a new database asks with the installed versionCode and an existing one asks with
 * 1.
 */
package com.seltabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.othello.clasesothello.ClasesGenerales;
import com.seltabex.clasescontrol.ControlVisor;
import com.seltabex.clasescontrol.EntornoTablet;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiciosTest extends PruebaBase
{
    /**
     * Holds each defecto passed to the spied GetVersionApp; entornoEspiado clears it before
     * building the next environment.
     */
    static List<Integer> defectosVersion = new ArrayList<>();

    /**
     * Login takes three steps, each needing the previous result: PreLogin turns the PIN into
     * ID_Usuario and Clave, LoginApp turns those into the UserHeader, and GetDepartamentoUsuario
     * uses that header.
     */
    private EntornoTablet entornoConectado(String pin) throws Exception
    {
        configurarConexion();
        EntornoTablet e = new EntornoTablet(app, null, app.getPackageName());
        ClasesGenerales.CPreloginAndroid pre = e.ServicioTablet().PreLogin(pin, "");
        e.UserHeader = e.ServicioTablet().LoginApp(pre.ID_Usuario, pre.Clave).UserHeader;
        e.DeptosUsuario = e.ServicioTablet().GetDepartamentoUsuario(e.UserHeader);
        return e;
    }

    private JsonObject preferencias(int depto)
    {
        // Departments are looked up by position, so depto 1 reads index 0. The object is the
        // server's live data, so changing it changes what the server answers next.
        return servidor.Datos.getAsJsonArray("departamentos").get(depto - 1).getAsJsonObject().getAsJsonObject("preferencias");
    }

    @Test
    public void sinConexionLosGettersDevuelvenNuloOCero()
    {
        // configurarConexion is not called here, so no default connection is stored.
        EntornoTablet e = new EntornoTablet(app, null, app.getPackageName());
        ServiceDevice s = e.ServicioTablet();
        assertNull(s.GetFactura(null, 1043));
        assertNull(s.GetDepartamentoUsuario(null));
        assertNull(s.GetPreferenciaProteccionDatosApp(null));
        assertEquals(0, (int) s.GetPreferenciaTimeOutCloseCuenta(null));
        ControlVisor v = e.Controlvisortablet;
        // Run twice so that the call after a first null still returns null instead of failing.
        for (int vez = 0; vez < 2; vez++)
        {
            assertNull(v.GetPreferenciaProteccionDatosApp());
            assertNull(v.GetPreferenciaTextoCheckLGPD());
        }
    }

    @Test
    public void preferenciasEnCacheHastaLimpiarlas() throws Exception
    {
        EntornoTablet e = entornoConectado("1234");
        e.SetDeptoActual(e.DeptosUsuario.get(0));
        ControlVisor v = e.Controlvisortablet;
        assertEquals(preferencias(1).get("PreferenciaTextoCheckLGPDApp").getAsString(), v.GetPreferenciaTextoCheckLGPD());
        assertEquals(preferencias(1).get("PreferenciaTextoConsentimientoComercial").getAsString(), v.GetPreferenciaTextoConsentimientoComercial());

        // After the server value is raised to 90, the getter still gives 30 until
        // ClearConfiguraciones empties the cache.
        assertEquals(30, v.GetPreferenciaTimeOutCloseCuenta());
        preferencias(1).addProperty("PreferenciaTimeOutCloseCuentaAppVisor", 90);
        assertEquals(30, v.GetPreferenciaTimeOutCloseCuenta());
        e.ClearConfiguraciones();
        assertEquals(90, v.GetPreferenciaTimeOutCloseCuenta());

        // An empty URL comes back unchanged, with no placeholder or scheme rewriting.
        preferencias(1).addProperty("UrlWidgetTiempo", "");
        assertEquals("", v.GetUrlWidgetTiempo());
        preferencias(1).addProperty("UrlWidgetTiempo", "http://127.0.0.1:{puertoTls}/tiempo");
        assertEquals("https://127.0.0.1:" + servidor.getPuertoTls() + "/tiempo", v.GetUrlWidgetTiempo());
    }

    @Test
    public void versionesDeLaApp() throws Exception
    {
        // The long version code is cast to int to compare with GetVersionApp's int result.
        int versionCode = (int) app.getPackageManager().getPackageInfo(app.getPackageName(), 0).getLongVersionCode();
        // The first environment creates the SQLite file, so ExistiaBD is false and the recorded
        // default is the installed versionCode. The second finds the file, and its recorded
        // default is 1. Both reads pass -7 as the default and still get versionCode back, so a
        // stored version is returned, not the default.
        EntornoTablet nueva = entornoEspiado();
        assertFalse(nueva.ExistiaBD);
        assertEquals(Arrays.asList(versionCode), defectosVersion);
        assertEquals(versionCode, nueva.GetVersionApp(nueva.NameApp, -7));

        EntornoTablet existente = entornoEspiado();
        assertTrue(existente.ExistiaBD);
        assertEquals(Arrays.asList(1), defectosVersion);
        assertEquals(versionCode, existente.GetVersionApp(existente.NameApp, -7));
    }

    /** Anota la version de partida que ControlCambioVersionTablet pide al crearse */
    private EntornoTablet entornoEspiado()
    {
        defectosVersion.clear();
        return new EntornoTablet(app, null, app.getPackageName())
        {
            @Override
            public int GetVersionApp(String a, int defecto)
            {
                defectosVersion.add(defecto);
                return super.GetVersionApp(a, defecto);
            }
        };
    }
}
