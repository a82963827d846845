package kd.bos.form.field.events;

/** Stand-in of the host's before-F7 listener. */
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
