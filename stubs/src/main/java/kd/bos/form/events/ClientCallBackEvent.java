package kd.bos.form.events;

/** Stand-in of the host's client call-back event. */
public class ClientCallBackEvent {
    private final String name;

    public ClientCallBackEvent(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
