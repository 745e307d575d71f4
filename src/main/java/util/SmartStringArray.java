package util;

import java.util.Vector;

/**
 * A growing list of strings, handed back as an array in the order they were added.
 */
public class SmartStringArray {

    private Vector strings = new Vector();

    public void add(String s) {
        strings.addElement(s);
    }

    public String[] toArray() {
        String[] array = new String[strings.size()];
        strings.copyInto(array);
        return array;
    }
}
