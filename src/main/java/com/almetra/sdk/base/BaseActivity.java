/*
 * Base activity that applies the ImmersiveUtils window settings and display cutout mode to its
 * window before the normal creation step runs.
 */
package com.almetra.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.almetra.sdk.utils.ImmersiveUtils;

public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ImmersiveUtils.immersive(getWindow());
        ImmersiveUtils.displayCutoutMode(this);
        super.onCreate(savedInstanceState);
    }
}
