// Stand-in for the blur dialog library, which no registry here serves: the app only sets the
// engine up and never asks it to blur, so it keeps what it is given.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;

public class BlurDialogEngine {

    private final Activity activity;
    private int blurRadius;
    private float downScaleFactor;
    private boolean debug;
    private boolean blurActionBar;
    private boolean useRenderScript;

    public BlurDialogEngine(Activity activity) {
        this.activity = activity;
    }

    public void setBlurRadius(int radius) {
        blurRadius = radius;
    }

    public void setDownScaleFactor(float factor) {
        downScaleFactor = factor;
    }

    public void debug(boolean enable) {
        debug = enable;
    }

    public void setBlurActionBar(boolean enable) {
        blurActionBar = enable;
    }

    public void setUseRenderScript(boolean enable) {
        useRenderScript = enable;
    }
}
