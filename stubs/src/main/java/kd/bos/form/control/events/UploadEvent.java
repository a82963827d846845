package kd.bos.form.control.events;

import java.util.EventObject;

/** Stand-in of the host's upload event. */
public class UploadEvent extends EventObject {
    private final Object[] urls;

    public UploadEvent(Object source, Object[] urls) {
        super(source);
        this.urls = urls;
    }

    public Object[] getUrls() {
        return urls;
    }
}
