package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in of the host's combo item. */
public class ComboItem {
    private final String value;

    public ComboItem(LocaleString caption, String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
