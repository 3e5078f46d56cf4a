/*
 * Plays tones on one source data line, opened and started in the constructor, which a single
 * background thread fills with a short tone buffer for as long as currentFrequency is not -1. The
 * thread starts at once but waits until the first unmuted runNote sets its awake flag. On a new
 * frequency, runNote flushes and restarts the line, rebuilds the buffer and records the frequency;
 * stopPlayer passes -1, ending the loop, and replaces a woken thread with a fresh waiting one. Any
 * setup failure surfaces as LineUnavailableException.
 */
package com.ixsano.standalone.ui.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ThreadsTonePlayer extends TonePlayer {

    private int currentFrequency;

    private final AudioFormat af;

    private SourceDataLine sdl;
    private Log logger = LogFactory.getLog(ThreadsTonePlayer.class);
    private byte[] buffer;
    private TonePlayerThread tonePlayerThread;

    private class TonePlayerThread extends Thread {

        /**
         * Written by runNote from the caller's thread and read through isAwake to decide whether
         * to notify the thread or to replace it.
         */
        private boolean awake = false;

        public boolean isAwake() {
            return awake;
        }

        @Override
        public void run() {
            synchronized (this) {
                try {
                    // a note asked for before this wait has already set awake
                    while (!awake) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    logger.error("TonePlayer Thread was interrupted while waiting for a tone");
                }
            }

            logger.debug("TonePlayerThread is awake - currentFrequency: " + currentFrequency);
            awake = true;
            // Each pass writes 8 bytes from the start of buffer; while runNote is restarting the
            // line, mustWrite is false and the loop only flushes.
            while (currentFrequency != -1) {
                if (mustWrite) {
                    sdl.write(buffer, 0, 8);
                } else {
                    sdl.flush();
                }
            }
            logger.debug("TonePlayerThread has stopped");
        }
    }

    public ThreadsTonePlayer() throws LineUnavailableException {
        try {
            af = new AudioFormat(Tone.SAMPLE_RATE, 8, 1, true, false);
            sdl = AudioSystem.getSourceDataLine(af);
            sdl.open(af);
            sdl.start();

            tonePlayerThread = new TonePlayerThread();
            tonePlayerThread.start();
        } catch (Exception e) {

            // any failure is reported as an unavailable line
            throw new LineUnavailableException(e.getMessage());
        }
    }

    /**
     * Cleared while runNote flushes and restarts the line so the thread flushes instead of
     * writing, then set again once the line is started.
     */
    private boolean mustWrite = false;

    @Override
    public void runNote(int frequency) {

        // A repeated frequency skips the line reset, so the same note keeps playing: runNote(440)
        // twice resets the line only once.
        if (frequency != currentFrequency) {
            mustWrite = false;
            sdl.flush();
            sdl.stop();
            sdl.flush();
            sdl.start();

            mustWrite = true;

            buffer = new Tone(frequency, 2).getBuffer();
            currentFrequency = frequency;
        }

        // While muted, the frequency and buffer are still updated, but a waiting thread is not
        // woken.
        if (!isMute()) {
            try {
                if (!tonePlayerThread.isAwake()) {
                    synchronized (tonePlayerThread) {
                        tonePlayerThread.awake = true;
                        tonePlayerThread.notify();
                    }
                }
            } catch (Exception e) {
                logger.debug("Unable to play the tone (frequency: " + frequency + ")", e);
            }
        }
    }

    @Override
    public void stopPlayer() {
        runNote(-1);

        // a thread never woken still waits for the next note
        if (tonePlayerThread.isAwake()) {
            // A woken thread leaves its loop once currentFrequency is -1, so a new waiting thread
            // takes its place for the next note.
            tonePlayerThread = new TonePlayerThread();
            tonePlayerThread.start();
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mute) {
            // stopPlayer runs before the flag changes, so the -1 frequency is applied while the
            // previous mute state still holds.
            stopPlayer();
        }

        this.mute = mute;

        firePropertyChanged(MUTE);
    }

    @Override
    public boolean isMute() {
        return mute;
    }
}
