/*
 * Stand-in server (not Paper): every line the stand-in server prints goes through here, to
 * standard output and to whoever listens in-process (the tests).
 */
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public final class Output {

    private static final List<Consumer<String>> LISTENERS = new CopyOnWriteArrayList<>();

    private Output() {
    }

    /** Prints one output line, e.g. "[alex] Waypoint created" or "[alex dialog] button 1: Pin". */
    public static void line(String text) {
        System.out.println(text);
        for (Consumer<String> listener : LISTENERS) listener.accept(text);
    }

    public static void listen(Consumer<String> listener) {
        LISTENERS.add(listener);
    }

    public static void unlisten(Consumer<String> listener) {
        LISTENERS.remove(listener);
    }
}
