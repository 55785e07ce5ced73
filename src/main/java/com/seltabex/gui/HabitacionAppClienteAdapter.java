/*
 * Shows a list of ItemHabitacionAppCliente in a RecyclerView using the item_habitacion layout.
 * Each holder receives the adapter itself as its ItemClickListener. A tap on a row therefore goes
 * from the holder's onClick, to the adapter's onItemClick with the row position, to the callback
 * with the item at that position. The adapter uses the list object it was given, so changes to
 * that list need RecyclerView notify calls before they show up.
 */
package com.seltabex.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.othello.gui.ItemClickListener;
import com.seltabex.R;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.ItemHabitacionAppCliente;
import com.seltabex.clasescontrol.ItemHabitacionAppClienteInterface;

import java.util.List;

public class HabitacionAppClienteAdapter extends RecyclerView.Adapter<HabitacionAppClienteAdapter.HabitacionAppClienteHolder> implements ItemClickListener {

    private List<ItemHabitacionAppCliente> items;
    private final Context context;
    /**
     * Called on every row tap, so it must be set before the list can be tapped.
     */
    public ItemHabitacionAppClienteInterface.ItemHabitacionAppClienteClickListener callback;
    EntornoTablet Entorno;

    public HabitacionAppClienteAdapter(Context contexto, List<ItemHabitacionAppCliente> items, EntornoTablet Entorno,
                                       ItemHabitacionAppClienteInterface.ItemHabitacionAppClienteClickListener callback) {
        this.context = contexto;
        this.items = items;
        this.Entorno = Entorno;
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because its size is read directly.
        return items.size();
    }

    @Override
    public HabitacionAppClienteAdapter.HabitacionAppClienteHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_habitacion, parent, false);
        // Passing the adapter as the listener is what routes a holder's clicks back to
        // onItemClick.
        return new HabitacionAppClienteAdapter.HabitacionAppClienteHolder(view, this);

    }

    @Override
    public void onBindViewHolder(HabitacionAppClienteAdapter.HabitacionAppClienteHolder holder, int position) {
        ItemHabitacionAppCliente item = items.get(position);

        // The image and description views are optional in the layout. findViewById gives null when
        // an ID is absent, so both are checked. The title view is assumed to exist.
        if(holder.Imagen!=null) {
            holder.Imagen.setImageBitmap(item.imagen);
        }
        holder.Ed_Titulo.setText(item.Titulo);

        if(holder.Ed_Descrip!=null) {
            holder.Ed_Descrip.setText(item.Descripcion);
        }

    }

    @Override
    public void onItemClick(View view, int position) {
        // The position comes from the holder's getAdapterPosition at the moment of the tap.
        ItemHabitacionAppCliente item = items.get(position);
        callback.onItemHabitacionAppClienteClick(item);
    }

    @Override
    public void onLongItemClick(View view, int position) {
    }

    public static class HabitacionAppClienteHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ImageView Imagen;
        TextView Ed_Titulo;
        TextView Ed_Descrip;

        private final ItemClickListener listener;

        public HabitacionAppClienteHolder(View v, ItemClickListener listener) {
            super(v);
            this.listener=listener;
            GetComponentesItem(v);
        }

        private void GetComponentesItem(View v) {
            Imagen =  v.findViewById(R.id.Img_Item);
            Ed_Titulo =  v.findViewById(R.id.Ed_TituloInfo);
            Ed_Descrip =  v.findViewById(R.id.Ed_DescripInfo);

            // Only the click listener is registered, so this view never calls onLongClick.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(v, getAdapterPosition());
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onLongItemClick(v, getAdapterPosition());
            // Returning false leaves the long press unconsumed, so other handlers can still
            // receive it.
            return false;
        }
    }

}
