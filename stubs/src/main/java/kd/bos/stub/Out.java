package kd.bos.stub;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/** Host stand-in: the console's output, one effect a line that starts with a fixed word. */
public class Out {
    public static final List<String> LINES = new ArrayList<>();
    public static PrintStream echo;

    public static void print(String word, Object text) {
        String line = word + " " + text;
        LINES.add(line);
        if (echo != null) {
            echo.println(line);
        }
    }
}
