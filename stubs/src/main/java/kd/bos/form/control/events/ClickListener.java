package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in of the host's click listener. */
public interface ClickListener {

    default void click(EventObject evt) {
    }
}
