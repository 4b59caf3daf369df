/*
 * Repeating timer on a Looper. start posts message 1 after intervalMillis, each handled message
 * calls the TickListener and posts the next one, and stop removes the pending message.
 */
package com.elsavia.service.session;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elsavia.common.Logger;

public final class TimerHandler extends Handler {

    private TickListener listener;
    /**
     * Guards start, so repeated calls do not queue extra messages, and handleMessage, so a message
     * already queued after stop is discarded.
     */
    volatile boolean running;
    long intervalMillis;

    public TimerHandler(Looper looper, TickListener listener) {
        this(looper, listener, (byte) 0);
    }

    private TimerHandler(Looper looper, TickListener listener, byte flag) {
        super(looper);

        this.running = false;
        this.listener = listener;
        // 1000 * 60 * 10 = 600000 ms, which is ten minutes between ticks.
        this.intervalMillis = 1000 * 60 * 10;
    }

    public final void start() {
        if (running) {
            return;
        }

        Logger.log("TimerHandler", "start");
        running = true;
        sendEmptyMessageDelayed(1, intervalMillis);
    }

    public final void stop() {
        if (!running) {
            return;
        }

        Logger.log("TimerHandler", "stop");
        running = false;
        removeMessages(1);
    }

    /**
     * The next message is posted even if onTick called stop, but the running check then discards
     * it when it arrives.
     */
    @Override
    public final void handleMessage(Message msg) {
        if (msg.what != 1) {
            return;
        }
        if (!running) {
            return;
        }

        Logger.log("TimerHandler", "onTime");
        if (listener != null) {
            listener.onTick();
        }

        // delay next tick event
        sendEmptyMessageDelayed(1, intervalMillis);
    }

    public interface TickListener {
        void onTick();
    }
}
