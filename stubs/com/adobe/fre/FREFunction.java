package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREFunction: a function the script calls through a context's function map.
 */
public interface FREFunction {
    FREObject call(FREContext ctx, FREObject[] args);
}
