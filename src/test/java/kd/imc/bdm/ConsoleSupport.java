package kd.imc.bdm;

import static org.junit.Assert.assertTrue;

import java.util.List;

import kd.bos.stub.Console;

/** Runs console scripts on the sample data and checks their output lines. */
public final class ConsoleSupport {

    public static final String SAMPLE = "stubs/data/sample.json";

    private ConsoleSupport() {
    }

    /** Runs the script lines on the sample data and returns the printed lines. */
    public static List<String> run(String... lines) throws Exception {
        return Console.run(String.join("\n", lines), SAMPLE);
    }

    /** Asserts that some line starts with the expected text and returns it. */
    public static String line(List<String> out, String start) {
        for (String line : out) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        assertTrue("no line starts with <" + start + "> in " + out, false);
        return null;
    }

    /** Asserts that no line starts with the text. */
    public static void none(List<String> out, String start) {
        for (String line : out) {
            assertTrue("unexpected <" + line + ">", !line.startsWith(start));
        }
    }
}
