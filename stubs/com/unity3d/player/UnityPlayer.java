// Stand-in for Unity's engine class, which is not rebuilt here: only the member the SDK reads.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's current activity, set by UnityPlayerActivity when it is created. */
    public static Activity currentActivity;
}
