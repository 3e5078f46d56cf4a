/*
 * Plays a tone at a given frequency by running one SwingWorker per runNote call. The worker opens
 * a new 8-bit mono signed little-endian line at the Tone sample rate, closes the line left by the
 * previous worker, and keeps writing the tone buffer while the shared currentFrequency still
 * equals its own. A new frequency therefore ends the older worker's loop, and stopPlayer sends -1,
 * whose worker only closes the previous line. Muting stops playback first and then fires the MUTE
 * property change.
 */
package com.ixsano.standalone.ui.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;
import javax.swing.SwingWorker;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation using SwingWorkers and asynchronously executes running notes
 */
public class SwingWorkerTonePlayer extends TonePlayer {

    /**
     * Written by runNote on the calling thread and read by every worker's loop; it is the only
     * signal that ends a playing worker.
     */
    private int currentFrequency;

    private final AudioFormat af;

    /**
     * Handed from worker to worker: each new worker stops and closes the line of the one before
     * and takes its place.
     */
    private SourceDataLine previousDataLine;
    private Log logger = LogFactory.getLog(SwingWorkerTonePlayer.class);
    /**
     * Passed to Tone by each new worker; setTimeout changes it only for workers created
     * afterwards.
     */
    private int timeout = 1500;

    public SwingWorkerTonePlayer() {
        super();

        af = new AudioFormat(Tone.SAMPLE_RATE, 8, 1, true, false);

    }

    private class ToneBgWorker extends SwingWorker<Void, Integer> {
        private int internalFrequency;

        public ToneBgWorker(int myFrequency) {
            internalFrequency = myFrequency;
        }

        @Override
        protected Void doInBackground() throws Exception {
            logger.debug("Executing a new TonePlayer in background");
            // A frequency of 0 or less, such as the -1 sent by stopPlayer, plays nothing and only
            // closes the previous line.
            if (internalFrequency > 0) {
                final SourceDataLine sdl = AudioSystem.getSourceDataLine(af);
                sdl.open(af);
                sdl.start();
                Tone tone = new Tone(internalFrequency, timeout);
                if (previousDataLine != null) {
                    /*
                     * We stop the last dataline that was playing.
                     */
                    previousDataLine.stop();
                    previousDataLine.close();
                }
                previousDataLine = sdl;
                // Rewrites the whole buffer until runNote stores a different frequency.
                while (currentFrequency == internalFrequency) {
                    sdl.write(tone.getBuffer(), 0, tone.getBuffer().length);
                    sdl.flush();
                }

            } else {
                if (previousDataLine != null) {
                    previousDataLine.stop();
                    previousDataLine.close();
                }
            }
            logger.debug("one of the TonePlayer's workers stop");
            return null;
        }

        @Override
        protected void done() {
            // get rethrows any exception from doInBackground, such as an unavailable line, so it
            // is logged instead of being lost.
            try {
                get();
            } catch (Exception e) {
                logger.debug("Unable to play the tone (frequency: " + internalFrequency + ")", e);
            }
        }
    }

    @Override
    public void runNote(int frequency) {

        /*
         * we keep it afterwards so even if it is not used yet we have it in
         * memory.
         */
        currentFrequency = frequency;

        // The frequency was stored even when muted, so a worker that is already running still
        // stops once the value differs from its own.
        if (!isMute()) {
            try {
                ToneBgWorker worker = new ToneBgWorker(frequency);
                worker.execute();
            } catch (Exception e) {
                logger.debug("Unable to play the tone (frequency: " + frequency + ")", e);
            }
        }
    }

    @Override
    public void stopPlayer() {
        runNote(-1);
    }

    public void setTimeout(int timeout_ms) {
        this.timeout = timeout_ms;
    }

    @Override
    public void setMute(boolean mute) {
        if (mute) {
            stopPlayer();
        }

        // stopPlayer runs while the old value is still in place, so when going from unmuted to
        // muted its -1 worker still starts and closes the playing line.
        this.mute = mute;

        firePropertyChanged(MUTE);
    }

    @Override
    public boolean isMute() {
        return mute;
    }
}
