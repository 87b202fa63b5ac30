// Stand-in for the LayaAir native runtime (an engine, not rebuilt): records each callback the
// game receives.
package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportJavaFunction {

    /** Every callback to the game, in order, as "method|value". */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        calls.add(method + "|" + value);
        Log.d("ExportJavaFunction", "CallBackToJS " + cls.getSimpleName() + "." + method + " " + value);
    }
}
