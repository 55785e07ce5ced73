// Sustituto reducido de la libreria del fabricante: pagina del PIN (login y lista de departamentos).
package com.othello.gui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.othello.R;
import com.othello.clasescontrol.ItemSimple;
import com.othello.clasescontrol.OthelloDialogInterface;
import com.othello.clasescontrol.OthelloPinBaseInterface;
import com.othello.clasesothello.ClasesGenerales;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;

import java.util.ArrayList;
import java.util.List;

public class PagePinBase {
    public boolean CerrandoPantalla = false;
    public RecyclerView RecyclerDeptos;
    /** Muestra Home (borrar configuraciones) tambien en la pagina inicial del PIN */
    public boolean VerBotonClearConfigs = true;
    public final int IdConfiguracion = 1001;
    public Menu menu_2;

    private final EntornoApp Entorno;
    private final Context Contexto;
    private final AppCompatActivity Actividad;
    private final OthelloPinBaseInterface.OnOthelloPinBaseInterfaceListener Listener;
    private EditText EdPin;
    private Button BtLogin;
    private ProgressBar BarraProgreso;

    public PagePinBase(EntornoApp Entorno, Context Contexto, Activity Actividad, OthelloPinBaseInterface.OnOthelloPinBaseInterfaceListener Listener) {
        this.Entorno = Entorno;
        this.Contexto = Contexto;
        this.Actividad = (AppCompatActivity) Actividad;
        this.Listener = Listener;
    }

    public void MontarPagina() {
        Actividad.setSupportActionBar(Actividad.findViewById(R.id.ToolbarPin));
        EdPin = Actividad.findViewById(R.id.EdPin);
        BtLogin = Actividad.findViewById(R.id.BtLoginPin);
        BarraProgreso = Actividad.findViewById(R.id.BarraProgresoPin);
        RecyclerDeptos = Actividad.findViewById(R.id.RecyclerDeptos);
        RecyclerDeptos.setLayoutManager(new LinearLayoutManager(Contexto));
        BtLogin.setOnClickListener(v -> Login(EdPin.getText().toString(), -1));
        MontarPaginaInicial();
    }

    /** Vuelve a la pagina del PIN vacia */
    public void MontarPaginaInicial() {
        CerrandoPantalla = false;
        EdPin.setText("");
        VerEntradaPin(true);
        RecyclerDeptos.setAdapter(null);
        VisibleBarraProgreso(false);
    }

    public void onRestart() {
        CerrandoPantalla = false;
        Entorno.CurrentActivity = Actividad;
        VisibleBarraProgreso(false);
    }

    public void VisibleBarraProgreso(boolean Visible) {
        Actividad.runOnUiThread(() -> BarraProgreso.setVisibility(Visible ? View.VISIBLE : View.GONE));
    }

    /** Anade la opcion de configuracion con el orden dado */
    public boolean SetOptionsMenu(Menu menu, int Orden) {
        menu_2 = menu;
        if (menu != null) {
            menu.removeItem(IdConfiguracion);
            menu.add(Menu.NONE, IdConfiguracion, Orden, R.string.LoginConfiguracion);
        }
        return true;
    }

    /** Login con el PIN guardado y pulsacion del departamento de esa posicion */
    public void ForzarClickLoginApp(String Pin, int Position, int Demo) {
        EdPin.setText(Pin);
        Login(Pin, Position);
    }

    /** PosicionDepto >= 0: tras el login pulsa ese departamento */
    private void Login(String Pin, int PosicionDepto) {
        ControlServicios.Servicios Servicio = Entorno.ControlServicio.GetServicioConexionDefault();
        if (Servicio == null) {
            Mensaje(Contexto.getString(R.string.LoginSinConexion));
            return;
        }
        Entorno.ServicioConexion = Servicio;
        BtLogin.setEnabled(false);
        VisibleBarraProgreso(true);
        new Thread(() -> {
            try {
                ControlConexionesServicios.LoginPin(Entorno, Pin, Listener);
                List<ItemSimple> Items = new ArrayList<>();
                for (ClasesGenerales.CnfDeptoHotel Depto : ControlConexionesServicios.Departamentos(Entorno, Listener))
                    Items.add(new ItemSimple(Depto.ID_Depto, Depto.Nombre));
                Actividad.runOnUiThread(() -> MostrarDeptos(Items));
                if (PosicionDepto >= 0 && PosicionDepto < Items.size())
                    Listener.OnClickDepto(Items.get(PosicionDepto), PosicionDepto);
            } catch (Exception ex) {
                Actividad.runOnUiThread(() -> {
                    BtLogin.setEnabled(true);
                    VisibleBarraProgreso(false);
                    Mensaje(ex.getMessage());
                });
            }
        }).start();
    }

    private void MostrarDeptos(List<ItemSimple> Items) {
        VerEntradaPin(false);
        VisibleBarraProgreso(false);
        RecyclerDeptos.setAdapter(new AdaptadorDeptos(Items));
    }

    private void VerEntradaPin(boolean Ver) {
        EdPin.setVisibility(Ver ? View.VISIBLE : View.GONE);
        BtLogin.setVisibility(Ver ? View.VISIBLE : View.GONE);
        BtLogin.setEnabled(true);
        RecyclerDeptos.setVisibility(Ver ? View.GONE : View.VISIBLE);
        Actividad.getSupportActionBar().setDisplayHomeAsUpEnabled(!Ver || VerBotonClearConfigs);
    }

    private void Mensaje(String Texto) {
        new OthelloDialog(Actividad, Contexto.getString(R.string.LoginError), Texto, Contexto.getString(R.string.Aceptar), null, 0, null,
                Actividad instanceof OthelloDialogInterface.OnOthelloDialogButtonClickListener
                        ? (OthelloDialogInterface.OnOthelloDialogButtonClickListener) Actividad : null).Mostrar();
    }

    private class AdaptadorDeptos extends RecyclerView.Adapter<AdaptadorDeptos.Fila> {
        private final List<ItemSimple> Items;

        AdaptadorDeptos(List<ItemSimple> Items) {
            this.Items = Items;
        }

        @Override
        public Fila onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Fila(LayoutInflater.from(parent.getContext()).inflate(R.layout.itemsimple, parent, false));
        }

        @Override
        public void onBindViewHolder(Fila holder, int position) {
            holder.Titulo.setText(Items.get(position).Titulo);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        class Fila extends RecyclerView.ViewHolder {
            final TextView Titulo;

            Fila(View v) {
                super(v);
                Titulo = v.findViewById(R.id.LbItemSimple);
                // OnClickDepto puede esperar la carga del departamento: fuera del hilo de la UI
                v.setOnClickListener(x -> {
                    int Posicion = getAdapterPosition();
                    new Thread(() -> Listener.OnClickDepto(Items.get(Posicion), Posicion)).start();
                });
            }
        }
    }
}
