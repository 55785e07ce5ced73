// Sustituto reducido de la libreria del fabricante: dialogo de mensaje con uno o dos botones.
package com.othello.gui;

import android.app.Activity;
import android.app.AlertDialog;

import com.othello.clasescontrol.OthelloDialogInterface;

public class OthelloDialog {
    private final Activity Actividad;
    private final String Titulo, Texto, TextoBoton1, TextoBoton2;
    private final int ID_Button;
    private final Object ExtraData;
    private final OthelloDialogInterface.OnOthelloDialogButtonClickListener Listener;

    /** TextoBoton2 null: un solo boton. Listener puede ser null. */
    public OthelloDialog(Activity Actividad, String Titulo, String Texto, String TextoBoton1, String TextoBoton2,
                         int ID_Button, Object ExtraData, OthelloDialogInterface.OnOthelloDialogButtonClickListener Listener) {
        this.Actividad = Actividad;
        this.Titulo = Titulo;
        this.Texto = Texto;
        this.TextoBoton1 = TextoBoton1;
        this.TextoBoton2 = TextoBoton2;
        this.ID_Button = ID_Button;
        this.ExtraData = ExtraData;
        this.Listener = Listener;
    }

    public void Mostrar() {
        AlertDialog.Builder Dialogo = new AlertDialog.Builder(Actividad).setTitle(Titulo).setMessage(Texto)
                .setPositiveButton(TextoBoton1, (d, w) -> Pulsado(true));
        if (TextoBoton2 != null)
            Dialogo.setNegativeButton(TextoBoton2, (d, w) -> Pulsado(false));
        Dialogo.show();
    }

    private void Pulsado(boolean BotonPrimero) {
        if (Listener != null)
            Listener.onOthelloDialogButtonClick(this, BotonPrimero, ID_Button, ExtraData);
    }
}
