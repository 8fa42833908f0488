/*
 * Keeps one process-wide KeypadCallback slot behind a lazily created singleton: setConverter
 * stores a callback, and clear empties the slot whatever argument it is given.
 */
package com.melvivio.nfilter;

public class ConverterHolder {

    private static KeypadCallback converter = null;

    private static ConverterHolder instance = null;

    synchronized public static ConverterHolder getInstance() {
        if(instance==null) {
            instance = new ConverterHolder();
        }
        return instance;
    }

    private ConverterHolder() {

    }

    public void clear(KeypadCallback k) {

        if(converter != null) {
            converter = null;
        }
    }

    public void setConverter(KeypadCallback callback) {
        converter = callback;
    }
}
