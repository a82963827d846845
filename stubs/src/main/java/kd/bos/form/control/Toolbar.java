package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.UploadListener;

/** Stand-in of the host's toolbar. */
public class Toolbar extends Control {
    public final List<ItemClickListener> itemClickListeners = new ArrayList<>();
    public final List<UploadListener> uploadListeners = new ArrayList<>();

    public Toolbar(String key, IFormView view) {
        super(key, view);
    }

    public void addItemClickListener(ItemClickListener listener) {
        itemClickListeners.add(listener);
    }

    public void addUploadListener(UploadListener listener) {
        uploadListeners.add(listener);
    }
}
