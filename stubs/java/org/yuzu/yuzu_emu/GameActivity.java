// Stand-in for the emulator core's game Activity, which this repository does not hold.
// The splash screen starts it once the game data is installed; it only says that the game would run here.
package org.yuzu.yuzu_emu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GameActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("emulator core stand-in: the game runs here");
        setContentView(text);
    }
}
