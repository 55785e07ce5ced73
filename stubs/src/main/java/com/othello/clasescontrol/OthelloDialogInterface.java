// Sustituto reducido de la libreria del fabricante: aviso de los botones de OthelloDialog.
package com.othello.clasescontrol;

import com.othello.gui.OthelloDialog;

public interface OthelloDialogInterface {
    interface OnOthelloDialogButtonClickListener {
        void onOthelloDialogButtonClick(OthelloDialog dlg, boolean BotonPrimero, int ID_Button, Object Extradata);
    }
}
