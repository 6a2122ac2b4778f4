/*
 * Collects debug text lines in an in-memory list that can be read back, joined into one string, or
 * cleared.
 */
package io.dorlevia.grumpyninja.util;

import java.util.ArrayList;

public class DebugNinja {
    ArrayList<String> debugLog = new ArrayList<String>();

    public DebugNinja() {

    }

    public void addToLog(String text) {
        debugLog.add(text);
    }

    /**
     * Returns the live list, so callers' changes alter the log itself.
     */
    public ArrayList<String> getLog() {
        return debugLog;
    }

    /**
     * The separator goes before every entry, the first included: "a" and "b" with "," give ",a,b";
     * an empty log gives "".
     */
    public String getLogConcat(String separator) {
        String concatenatedLog = "";

        for(String s:debugLog) {
            concatenatedLog += separator + s;
        }

        return concatenatedLog;
    }

    public void clearLog() {
        debugLog.clear();
    }
}
