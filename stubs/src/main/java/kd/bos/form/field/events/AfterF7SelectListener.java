package kd.bos.form.field.events;

/** Stand-in of the host's after-F7 listener. */
public interface AfterF7SelectListener {

    void afterF7Select(AfterF7SelectEvent evt);
}
