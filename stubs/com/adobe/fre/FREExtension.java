package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREExtension: the entry point of a native extension, which the runtime
 * initializes, asks for a context and disposes.
 */
public interface FREExtension {
    FREContext createContext(String extId);

    void initialize();

    void dispose();
}
