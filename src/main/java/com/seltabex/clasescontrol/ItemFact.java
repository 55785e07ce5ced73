/*
 * One row for InfoFactAdapter. Every value except ID is a preformatted string that the adapter
 * puts straight into a TextView.
 */
package com.seltabex.clasescontrol;

public class ItemFact
{
   public String Fecha;
   public String NumHab;
   public String Cantidad;
   public String Descripcion;
   public String Precio;
   public String Importe;
   public int ID;

   public ItemFact() {
   }

   /**
    * This constructor does not set ID, so it stays 0.
    */
   public ItemFact(String fecha, String numhab, String cantidad, String descripcion, String precio, String importe) {
       this.Fecha = fecha;
       this.NumHab = numhab;
        this.Cantidad = cantidad;
        this.Descripcion = descripcion;
        this.Precio = precio;
        this.Importe = importe;
   }
}
