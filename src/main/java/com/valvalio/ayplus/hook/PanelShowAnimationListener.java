/*
 * Restores the control button's closed look once the panel animation has finished.
 */
package com.valvalio.ayplus.hook;

import android.view.animation.Animation;

import com.valvalio.ayplus.R;

/**
 * When the attached animation ends, the control button is reset to the static close image. Start
 * and repeat need no handling.
 */
final class PanelShowAnimationListener implements Animation.AnimationListener {

    final AYHook hook;
    PanelShowAnimationListener(AYHook owner)
    {
        hook = owner;
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        // Both the background and the foreground image are reset, so the button shows the static
        // close state whatever frame the animation stopped on.
        hook.controlButton.setBackgroundResource(R.drawable.menu_close_bg);
        hook.controlButton.setImageResource(R.drawable.menu_close);
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }
}
