package com.adobe.fre;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AIR runtime's FREContext: an extension context, whose functions the script calls and
 * which dispatches status events to the script. The runtime is not here, so dispatched events are kept in
 * {@link #statusEvents} as "code level", in order, for a test or the example to read.
 */
public abstract class FREContext {
    public final List<String> statusEvents = new ArrayList<>();

    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public void dispatchStatusEventAsync(String code, String level) {
        statusEvents.add(code + " " + level);
    }
}
