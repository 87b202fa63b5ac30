// Stand-in for the LayaAir engine's game view (the engine is not rebuilt): a plain solid view
// where the game would render; the game's scripts reach the app through PlatformManager.
package layaair.game.browser;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class GameView extends View {

    public GameView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0x26, 0x32, 0x38));
    }
}
