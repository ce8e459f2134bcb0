/*
 * Runs off the UI thread and sleeps for the intro activity's delay. It then posts an
 * IntroFinishRunnable to the UI thread, so the intro is finished on that thread.
 */
package com.bralelix.wakelockdetector.activity;

final class IntroDelayRunnable implements Runnable
{
    final IntroActivity activity;

    IntroDelayRunnable(IntroActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        try
        {
            Thread.sleep(activity.delay);
        }
        catch (Exception ignored)
        {
        }

        activity.runOnUiThread(new IntroFinishRunnable(this));
    }
}
