// Sustituto reducido de la libreria del fabricante: fila simple (id y titulo) de una lista.
package com.othello.clasescontrol;

public class ItemSimple {
    public int ID;
    public String Titulo;

    public ItemSimple(int ID, String Titulo) {
        this.ID = ID;
        this.Titulo = Titulo;
    }
}
