package com.seltabex.clasescontrol;

/**
 * Row callbacks for HabitacionAppClienteAdapter. That adapter calls only the click method, when a
 * row is tapped.
 */
public interface ItemHabitacionAppClienteInterface {

    public interface ItemHabitacionAppClienteClickListener {
        public void onItemHabitacionAppClienteLongClick(ItemHabitacionAppCliente Item);
        public void onItemHabitacionAppClienteClick(ItemHabitacionAppCliente Item);
    }
}
