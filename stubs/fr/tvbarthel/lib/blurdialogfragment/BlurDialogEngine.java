// Stand-in for the blur dialog library, which no registry here serves: the app only sets the
// engine up and never asks it to blur, so the settings have nothing to act on.
package fr.tvbarthel.lib.blurdialogfragment;

import android.app.Activity;

public class BlurDialogEngine {

    public BlurDialogEngine(Activity activity) {
    }

    public void setBlurRadius(int radius) {
    }

    public void setDownScaleFactor(float factor) {
    }

    public void debug(boolean enable) {
    }

    public void setBlurActionBar(boolean enable) {
    }

    public void setUseRenderScript(boolean enable) {
    }
}
