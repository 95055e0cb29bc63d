// Stand-in for Unity's game activity, which is not rebuilt here: it only sets
// UnityPlayer.currentActivity, as the engine does, so the SDK's calls have an activity.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
