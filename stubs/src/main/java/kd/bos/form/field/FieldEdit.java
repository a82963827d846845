package kd.bos.form.field;

import kd.bos.form.IFormView;
import kd.bos.form.control.Control;

/** Stand-in of the host's field editor. */
public class FieldEdit extends Control {

    public FieldEdit(String key, IFormView view) {
        super(key, view);
    }
}
