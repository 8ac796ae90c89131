package com.telbevan.telbevan.common;

/**
 * A thread that runs runLoop until it returns or is interrupted; stopLoop and cancel interrupt it.
 */
public abstract class LoopThread extends Thread {

    public abstract void runLoop() throws InterruptedException;

    @Override
    public void run() {
        try {
            runLoop();
        } catch (InterruptedException e) {
            // stopped
        }
    }

    public void stopLoop() {
        interrupt();
    }

    public void cancel() {
        stopLoop();
    }
}
