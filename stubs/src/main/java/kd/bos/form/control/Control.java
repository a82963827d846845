package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/** Stand-in of the host's control: a key on a view, with its click listeners. */
public class Control {
    protected final String key;
    protected final IFormView view;
    public final List<ClickListener> clickListeners = new ArrayList<>();

    public Control(String key, IFormView view) {
        this.key = key;
        this.view = view;
    }

    public String getKey() {
        return key;
    }

    public void addClickListener(ClickListener listener) {
        clickListeners.add(listener);
    }

    /** What the console's show prints for this control, or null. */
    public Object state() {
        return null;
    }
}
