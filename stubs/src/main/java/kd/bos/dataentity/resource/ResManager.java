package kd.bos.dataentity.resource;

/** Stand-in of the host's resource manager: returns the given text. */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
