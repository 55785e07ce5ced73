// Sustituto reducido de la libreria del fabricante: editor de la conexion con el servidor del hotel.
package com.othello.gui;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.othello.R;
import com.othello.clasesothello.ClasesGenerales;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;

public class PageConfigBase {
    private final EntornoApp Entorno;
    private final AppCompatActivity Actividad;
    private final boolean[] Ver;
    private final boolean CerrarAlGuardar, VerNueva;
    private ControlServicios.Servicios Servicio;
    private EditText EdNombre, EdDireccion, EdPuerto, EdPuertoCliente, EdDuracion, EdRefrescarAemet, EdTiempoRefresh, EdDuracionPostAccion;
    private CheckBox CkSwitchWifi, CkModoDemo;

    /** Nombre, Direccion y Puerto siempre; los siete primeros flags muestran los campos opcionales en el orden de Servicios, el 8 cierra la pagina al guardar, el 9 muestra "Nueva conexion" */
    public PageConfigBase(EntornoApp Entorno, Activity Actividad, boolean VerPuertoCliente, boolean VerDuracion, boolean VerRefrescarAemet,
                          boolean VerTiempoRefreshCarrusel, boolean VerDuracionImgPostAccion, boolean VerSwitchWifiState, boolean VerModoDemo,
                          boolean CerrarAlGuardar, boolean VerNueva) {
        this.Entorno = Entorno;
        this.Actividad = (AppCompatActivity) Actividad;
        this.Ver = new boolean[]{VerPuertoCliente, VerDuracion, VerRefrescarAemet, VerTiempoRefreshCarrusel, VerDuracionImgPostAccion, VerSwitchWifiState, VerModoDemo};
        this.CerrarAlGuardar = CerrarAlGuardar;
        this.VerNueva = VerNueva;
    }

    public void MontarPaginaGeneral() {
        Actividad.setSupportActionBar(Actividad.findViewById(R.id.ToolbarConfig));
        EdNombre = Actividad.findViewById(R.id.EdNombreConfig);
        EdDireccion = Actividad.findViewById(R.id.EdDireccionConfig);
        EdPuerto = Actividad.findViewById(R.id.EdPuertoConfig);
        EdPuertoCliente = Actividad.findViewById(R.id.EdPuertoClienteConfig);
        EdDuracion = Actividad.findViewById(R.id.EdDuracionConfig);
        EdRefrescarAemet = Actividad.findViewById(R.id.EdRefrescarAemetConfig);
        EdTiempoRefresh = Actividad.findViewById(R.id.EdTiempoRefreshConfig);
        EdDuracionPostAccion = Actividad.findViewById(R.id.EdDuracionPostAccionConfig);
        CkSwitchWifi = Actividad.findViewById(R.id.CkSwitchWifiConfig);
        CkModoDemo = Actividad.findViewById(R.id.CkModoDemoConfig);
        View[] Opcionales = {(View) EdPuertoCliente.getParent(), (View) EdDuracion.getParent(), (View) EdRefrescarAemet.getParent(),
                (View) EdTiempoRefresh.getParent(), (View) EdDuracionPostAccion.getParent(), CkSwitchWifi, CkModoDemo};
        for (int i = 0; i < Opcionales.length; i++)
            Opcionales[i].setVisibility(Ver[i] ? View.VISIBLE : View.GONE);
        View BtNueva = Actividad.findViewById(R.id.BtNuevaConfig);
        BtNueva.setVisibility(VerNueva ? View.VISIBLE : View.GONE);
        BtNueva.setOnClickListener(v -> Cargar(new ControlServicios.Servicios()));
        Actividad.findViewById(R.id.BtGuardarConfig).setOnClickListener(v -> Guardar());

        ControlServicios.Servicios Defecto = Entorno.ControlServicio.GetServicioConexionDefault();
        Cargar(Defecto != null ? Defecto : new ControlServicios.Servicios());
    }

    /** Opcion 1: reiniciar el cambio de version; Home vuelve atras */
    public boolean SetOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 1, 1, R.string.ConfigReiniciarVersion);
        Actividad.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        return true;
    }

    private void Cargar(ControlServicios.Servicios s) {
        Servicio = s;
        EdNombre.setText(s.Nombre);
        EdDireccion.setText(s.Direccion);
        Poner(EdPuerto, s.Puerto);
        Poner(EdPuertoCliente, s.PuertoCliente);
        Poner(EdDuracion, s.Duracion);
        Poner(EdRefrescarAemet, s.RefrescarAemet);
        Poner(EdTiempoRefresh, s.TiempoRefreshImagesCarrusel);
        Poner(EdDuracionPostAccion, s.DuracionImgPostAccion);
        CkSwitchWifi.setChecked(s.SwitchWifiState == ClasesGenerales.SiNo.Si.code);
        CkModoDemo.setChecked(s.Modo_Demo == ClasesGenerales.SiNo.Si.code);
    }

    private void Guardar() {
        Servicio.Nombre = EdNombre.getText().toString();
        Servicio.Direccion = EdDireccion.getText().toString().trim();
        Servicio.Puerto = Leer(EdPuerto);
        Servicio.PuertoCliente = Leer(EdPuertoCliente);
        Servicio.Duracion = Leer(EdDuracion);
        Servicio.RefrescarAemet = Leer(EdRefrescarAemet);
        Servicio.TiempoRefreshImagesCarrusel = Leer(EdTiempoRefresh);
        Servicio.DuracionImgPostAccion = Leer(EdDuracionPostAccion);
        Servicio.SwitchWifiState = (CkSwitchWifi.isChecked() ? ClasesGenerales.SiNo.Si : ClasesGenerales.SiNo.No).code;
        Servicio.Modo_Demo = (CkModoDemo.isChecked() ? ClasesGenerales.SiNo.Si : ClasesGenerales.SiNo.No).code;
        Entorno.ControlServicio.GuardarServicio(Servicio);
        Entorno.showSnackBarEstatico(EdDireccion, Actividad.getString(R.string.ConfigGuardada));
        if (CerrarAlGuardar)
            Actividad.finish();
    }

    /** 0 se muestra vacio */
    private static void Poner(TextView Campo, int Valor) {
        Campo.setText(Valor == 0 ? "" : String.valueOf(Valor));
    }

    private static int Leer(TextView Campo) {
        String Texto = Campo.getText().toString().trim();
        return Texto.isEmpty() ? 0 : Integer.parseInt(Texto);
    }
}
