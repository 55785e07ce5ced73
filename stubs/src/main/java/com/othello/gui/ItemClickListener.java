// Sustituto reducido de la libreria del fabricante: pulsacion corta y larga de una fila de lista.
package com.othello.gui;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onLongItemClick(View view, int position);
}
