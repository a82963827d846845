package kd.bos.form.control.events;

/** Stand-in of the host's toolbar item click listener. */
public interface ItemClickListener {

    default void itemClick(ItemClickEvent evt) {
    }
}
