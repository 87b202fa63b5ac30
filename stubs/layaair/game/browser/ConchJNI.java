// Stand-in for the LayaAir native runtime (an engine, not rebuilt): records each script the
// game is asked to run.
package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConchJNI {

    /** Every script passed to RunJS, in order. */
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public static void RunJS(String js) {
        scripts.add(js);
        Log.d("ConchJNI", "RunJS " + js);
    }
}
