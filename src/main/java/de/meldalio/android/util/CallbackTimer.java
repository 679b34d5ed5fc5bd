/*
 * Repeating timer on an Android Handler: each run calls the callback and, while enabled, reposts
 * itself after period milliseconds, so the delay counts from one callback's end. new Handler()
 * binds to the constructing thread's Looper, so callbacks run there.
 */
package de.meldalio.android.util;

import android.os.Handler;

public class CallbackTimer
{
    public final static int MinPeriod = 10; // minimal period in milliseconds
    protected int period = 500;
    protected boolean enabled = false;
    protected Runnable timerCallback = null;
    protected Handler handler = new Handler();
    protected Runnable message = new Runnable() {
        @Override
        public void run ()
        {
            if (timerCallback != null)
                timerCallback.run();
            // This is checked after the callback so that a stop from inside it ends the chain;
            // with period 500 and a 20 ms callback, runs come about every 520 ms.
            if (enabled)
                handler.postDelayed(message, period);
        }
    };
    
    public CallbackTimer ()
    {
    }
    
    public CallbackTimer (int p)
    {
        setPeriod(p);
    }
    
    public void setPeriod (int p)
    {
        if (p < MinPeriod)
            throw new IllegalArgumentException("CallbackTimer.setPeriod called with too small period (" + p + "<" + MinPeriod + ")");
        period = p;
    }
    
    public int getPeriod ()
    {
        return period;
    }
    
    public void setEnabled (boolean b)
    {
        // Acting only on a state change keeps a repeated start from queueing a second, parallel
        // chain of posts.
        if (enabled != b) {
            if (b)
                handler.postDelayed(message, period);
            else
                handler.removeCallbacks(message);
            enabled = b;
        }
    }
    
    public boolean getEnabled ()
    {
        return enabled;
    }
    
    public void setTimerCallback (Runnable r)
    {
        timerCallback = r;
    }
    
    public void start ()
    {
        setEnabled(true);
    }
    
    public void stop ()
    {
        setEnabled(false);
    }
}
