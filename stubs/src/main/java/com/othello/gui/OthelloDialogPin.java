// Sustituto reducido de la libreria del fabricante: dialogo que pide el PIN.
package com.othello.gui;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.othello.R;
import com.othello.clasescontrol.OthelloDialogPinInterface;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;

public class OthelloDialogPin extends Dialog {

    public enum DialogBotonPresionado {
        BotonAceptar,
        BotonCancelar
    }

    public OthelloDialogPin(Context contexto, EntornoApp entorno,
                            OthelloDialogPinInterface.OnOthelloDialogPinButtonClickListener listener,
                            ControlServicios.Servicios servicioEjecutar, String pin, boolean verPin,
                            boolean cancelable, boolean borrarClave) {
        super(contexto);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.othellodialogpin);
        setCancelable(cancelable);

        EditText edPin = findViewById(R.id.Ed_PinDialog);
        TextView lbError = findViewById(R.id.Lb_ErrorPinDialog);
        if (verPin) {
            edPin.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        findViewById(R.id.Bt_PinAceptar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tecleado = edPin.getText().toString();
                if (pin != null && pin.equals(tecleado)) {
                    listener.onOthelloDialogPinButtonClick(OthelloDialogPin.this, v, DialogBotonPresionado.BotonAceptar,
                            contexto, tecleado, borrarClave, servicioEjecutar);
                } else {
                    lbError.setVisibility(View.VISIBLE);
                    edPin.setText("");
                }
            }
        });

        findViewById(R.id.Bt_PinCancelar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOthelloDialogPinButtonClick(OthelloDialogPin.this, v, DialogBotonPresionado.BotonCancelar,
                        contexto, edPin.getText().toString(), borrarClave, servicioEjecutar);
            }
        });
    }
}
