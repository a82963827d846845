package kd.bos.logging;

/** Stand-in of the host's logger: writes to standard error. */
public class Log {
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public void info(String message, Object... args) {
        System.err.println("INFO " + name + " " + message.replace("{}", args.length > 0 ? String.valueOf(args[0]) : "{}"));
    }

    public void error(String message, Throwable e) {
        System.err.println("ERROR " + name + " " + message + " " + e);
    }
}
