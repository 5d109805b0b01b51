package air.au.com.metro.BribeRiaToDie2;

import android.app.Activity;

/**
 * Stand-in for the AIR runtime's main activity, which LaunchActivity starts by name. Empty.
 */
public class AppEntry extends Activity {
}
