/*
 * Binds ItemFact rows using a layout chosen by the caller. The same resource ID decides, in both
 * the holder constructor and onBindViewHolder, which views exist and which are filled.
 * item_factapunte shows Fecha, NumHab, Cantidad, Precio, Descripcion and Importe. item_factcobros
 * shows Fecha, Descripcion and Importe. Any other layout shows Cantidad, Precio, Descripcion and
 * Importe.
 */
package com.seltabex.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.seltabex.R;
import com.seltabex.clasescontrol.ItemFact;

import java.util.List;

public class InfoFactAdapter extends RecyclerView.Adapter<InfoFactAdapter.InfoFactViewHolder> {

    private List<ItemFact> items;
    private final Context context;
    /**
     * One layout is used for every row; viewType is ignored.
     */
    int resource;

    public InfoFactAdapter(Context contexto, List<ItemFact> items, int resource) {
        this.context = contexto;
        this.items = items;
        this.resource = resource;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public InfoFactAdapter.InfoFactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(resource, parent, false);
        return new InfoFactAdapter.InfoFactViewHolder(view, resource);
    }

    @Override
    public void onBindViewHolder(InfoFactViewHolder holder, int position) {
        ItemFact item = items.get(position);
        // These conditions must stay identical to those in InfoFactViewHolder, because any view
        // not looked up there is null here.
        if(resource==R.layout.item_factapunte || resource==R.layout.item_factcobros) {
            holder.FechaApunte.setText(item.Fecha);
            if(resource==R.layout.item_factapunte) {
                holder.HabApunte.setText(item.NumHab);
            }
        }
        if(resource!=R.layout.item_factcobros) {
            holder.CantApunte.setText(item.Cantidad);
            holder.PrecioApunte.setText(item.Precio);
        }
        holder.ConceptoApunte.setText(item.Descripcion);
        holder.ImporteApunte.setText(item.Importe);
    }

    public static class InfoFactViewHolder extends RecyclerView.ViewHolder {

        TextView FechaApunte;
        TextView HabApunte;
        TextView CantApunte;
        TextView ConceptoApunte;
        TextView PrecioApunte;
        TextView ImporteApunte;

        /**
         * For example, with item_factcobros only FechaApunte, ConceptoApunte and ImporteApunte are
         * looked up, while HabApunte, CantApunte and PrecioApunte stay null.
         */
        public InfoFactViewHolder(View v, int resource) {
            super(v);
            if(resource==R.layout.item_factapunte || resource==R.layout.item_factcobros) {
                FechaApunte = v.findViewById(R.id.Ed_ItemFecha);
                if(resource==R.layout.item_factapunte) {
                    HabApunte = v.findViewById(R.id.Ed_ItemNumHab);
                }
            }
            if(resource!=R.layout.item_factcobros) {
                CantApunte = v.findViewById(R.id.Ed_ItemCantidad);
                PrecioApunte = v.findViewById(R.id.Ed_ItemPrecio);
            }
            ConceptoApunte = v.findViewById(R.id.Ed_ItemConcepto);
            ImporteApunte = v.findViewById(R.id.Ed_ItemImporte);
        }

    }
}
