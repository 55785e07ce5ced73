// Sustituto reducido de la libreria del fabricante: aviso de la pulsacion del dialogo de PIN.
package com.othello.clasescontrol;

import android.app.Dialog;
import android.view.View;

import com.othello.clasesothello.ControlServicios;
import com.othello.gui.OthelloDialogPin;

public interface OthelloDialogPinInterface {
    interface OnOthelloDialogPinButtonClickListener {
        void onOthelloDialogPinButtonClick(Dialog dialog, View view, OthelloDialogPin.DialogBotonPresionado clickResult,
                                           Object basePage, String TxPresionado, boolean borrarClave,
                                           ControlServicios.Servicios servicioEjecutar);
    }
}
