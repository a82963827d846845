package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

/** Stand-in of the host's prepare-properties event. */
public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
