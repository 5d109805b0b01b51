package com.adobe.fre;

/**
 * Stand-in for the AIR runtime's FREWrongThreadException (checked): a runtime object was used off the
 * thread of the call that made it.
 */
public class FREWrongThreadException extends Exception {
}
