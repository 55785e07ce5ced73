/*
 * Shows ItemServicioAppCliente entries in a RecyclerView using the item_servicio layout. Each row
 * shows the item's image resource next to its Info text. There is no click handling, and the list
 * passed to the constructor is used directly.
 */
package com.seltabex.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltabex.R;
import com.seltabex.clasescontrol.ItemServicioAppCliente;

import java.util.List;

public class ServiciosAppClienteAdapter extends RecyclerView.Adapter<ServiciosAppClienteAdapter.ServiciosInfoHolder> {

    private List<ItemServicioAppCliente> items;
    private final Context context;

    public ServiciosAppClienteAdapter(Context contexto, List<ItemServicioAppCliente> items) {
        this.context = contexto;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read directly.
        return items.size();
    }

    @Override
    public ServiciosInfoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_servicio, parent, false);
        return new ServiciosInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(ServiciosInfoHolder holder, int position) {
        ItemServicioAppCliente Item = items.get(position);
        // Binding is delegated so that all view updates for a row happen in one place.
        this.SetComponentesItem(holder, Item, position);
    }

    private void SetComponentesItem(ServiciosInfoHolder holder,
                                       ItemServicioAppCliente item, int position) {
        // Neither view is checked for null, so item_servicio must contain both Img_Icono and
        // Ed_Info.
        holder.Imagen.setImageResource(item.Resource);
        holder.Ed_Info.setText(item.Info);
    }

    public static class ServiciosInfoHolder extends RecyclerView.ViewHolder {

        ImageView Imagen;
        TextView Ed_Info;

        /**
         * The views are looked up once per holder, so binding only has to set values on recycled
         * rows.
         */
        public ServiciosInfoHolder(View v) {
            super(v);
            Imagen = v.findViewById(R.id.Img_Icono);
            Ed_Info = v.findViewById(R.id.Ed_Info);
        }

    }
}
