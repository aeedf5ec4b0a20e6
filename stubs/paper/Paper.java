// Part of the printer stand-ins (no device is here): what a stand-in printer put on its paper.
package paper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/** What reached a stand-in printer's paper, in order: a String per printed line, and the Bitmaps. */
public class Paper extends Vector<Object> {

    /** The printed text lines joined with '\n' (bitmaps are left out). */
    public synchronized String text() {
        List<String> lines = new ArrayList<>();
        for (Object o : this) if (o instanceof String) lines.add((String) o);
        return String.join("\n", lines);
    }
}
