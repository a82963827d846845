package kd.bos.form.field;

import kd.bos.form.IFormView;

/** Stand-in of the host's text field editor. */
public class TextEdit extends FieldEdit {

    public TextEdit(String key, IFormView view) {
        super(key, view);
    }
}
