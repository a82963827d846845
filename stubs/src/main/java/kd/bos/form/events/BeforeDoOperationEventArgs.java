package kd.bos.form.events;

import java.util.EventObject;

/** Stand-in of the host's before-operation event; its source is the FormOperate. */
public class BeforeDoOperationEventArgs extends EventObject {

    public BeforeDoOperationEventArgs(Object source) {
        super(source);
    }
}
