/*
 * Runs on the UI thread once the delay ends and passes the intro activity, taken from the delay
 * runnable that posted it, to IntroActivity.finishIntro.
 */
package com.bralelix.wakelockdetector.activity;

final class IntroFinishRunnable implements Runnable
{
    final IntroDelayRunnable delayRunnable;

    IntroFinishRunnable(IntroDelayRunnable delayRunnable)
    {
        this.delayRunnable = delayRunnable;
    }

    @Override
    public final void run()
    {
        IntroActivity.finishIntro(delayRunnable.activity);
    }
}
