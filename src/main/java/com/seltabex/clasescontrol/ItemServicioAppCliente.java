package com.seltabex.clasescontrol;

/**
 * One row for ServiciosAppClienteAdapter: Resource is an image resource ID and Info is the row
 * text.
 */
public class ItemServicioAppCliente
{
   public int ID;
   public int Resource;
   public String Info;
}
