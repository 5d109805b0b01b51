package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREObject: a script value handed across. Only strings are made here;
 * a subclass may throw from getAsString, as the runtime does for a value that is not a string.
 */
public class FREObject {
    private final String value;

    protected FREObject() {
        this(null);
    }

    private FREObject(String value) {
        this.value = value;
    }

    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value);
    }

    public String getAsString() throws FREWrongThreadException {
        return value;
    }
}
