/*
 * A UnityPlayerActivity subclass whose onStart only calls the parent.
 */
package com.almetra.sdk.view;

import com.unity3d.player.UnityPlayerActivity;

public class PPSActivity extends UnityPlayerActivity {
    @Override
    protected void onStart() {
        super.onStart();
    }
}
