package com.seltabex.clasescontrol;

/**
 * Callbacks for ViewImagenesAdapter, which calls onItemListaInfoClick when a page's image is
 * tapped.
 */
public interface ItemViewImagenesInterface {

    public interface ItemViewImagenesClickListener {
        public void onItemListaInfoLongClick(ItemViewImagenes Item);
        public void onItemListaInfoClick(ItemViewImagenes Item);
    }
}
