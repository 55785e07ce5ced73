/*
 * Pages through a list of ItemViewImagenes in a ViewPager, using item_viewimagenesfullscreen or
 * item_viewimagenes depending on the fullscreen flag. instantiateItem inflates each page, adds it
 * to the container and returns the view itself as the page key. That is why isViewFromObject
 * compares identity and destroyItem removes the same view. Tapping a page's image reports its item
 * to the callback.
 */
package com.seltabex.gui;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.seltabex.R;
import com.seltabex.clasescontrol.EntornoTablet;
import com.seltabex.clasescontrol.ItemViewImagenes;
import com.seltabex.clasescontrol.ItemViewImagenesInterface;

import java.util.List;

public class ViewImagenesAdapter extends PagerAdapter {

    List<ItemViewImagenes> items;
    public EntornoTablet Entorno;
    Activity actividad;
    ItemViewImagenesInterface.ItemViewImagenesClickListener callback;
    /**
     * Overwritten on each instantiateItem call, so it holds only the most recently inflated page.
     */
    View view;
    int resId = R.layout.item_viewimagenes;
    int resIdfull = R.layout.item_viewimagenesfullscreen;
    boolean fullscreen;

    public ViewImagenesAdapter(EntornoTablet Entorno, Activity actividad, List<ItemViewImagenes> items,
                               ItemViewImagenesInterface.ItemViewImagenesClickListener callback,
                               boolean fullscreen) {
        this.Entorno = Entorno;
        this.items = items;
        this.actividad = actividad;
        this.callback = callback;
        this.fullscreen = fullscreen;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        LayoutInflater inflater = LayoutInflater.from(actividad);
        // Inflated without a parent because the page is added to the container explicitly below.
        view = inflater.inflate(fullscreen?resIdfull:resId, null);

        ImageView imagenView = view.findViewById(R.id.Imagen);

        TextView ed_titulo = view.findViewById(R.id.Ed_Titulo);

        TextView paginas = view.findViewById(R.id.Ed_Pagina);

        // The page is filled and added to the container only when the position lies inside the
        // list.
        if(items!=null && items.size()>position) {
            ItemViewImagenes item = items.get(position);

            imagenView.setImageBitmap(item.imagen);

            if (ed_titulo != null) {
                ed_titulo.setText(TextUtils.isEmpty(item.Titulo) ? "" : item.Titulo);
            }

            if (paginas != null) {
                // For position 0 of 3 items this builds "1", the R.string.de text, and "3",
                // separated by spaces. The string is read through Entorno.CurrentActivity.
                String Cadena = String.valueOf(position + 1) + " " +
                        Entorno.CurrentActivity.getString(R.string.de) + " " + String.valueOf(items.size());

                paginas.setText(Cadena);
            }

            container.addView(view);

            // The final position is captured, so a tap looks up the item at that index at the time
            // of the tap.
            imagenView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onItemListaInfoClick(items.get(position));
                }
            });
        }

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the page view that instantiateItem returned for this position.
        container.removeView((View)object);
    }
}
