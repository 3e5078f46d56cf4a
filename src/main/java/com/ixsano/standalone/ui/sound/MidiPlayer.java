/*
 * Opens the default MIDI synthesizer, lists its instruments sorted by name, and drives its first
 * channel from a background thread that the constructor starts itself. Callers pass notes through
 * setNote, which records the previous and new note and wakes the thread; the thread then releases
 * the old note and either strikes the new one or turns all notes off. If the synthesizer is
 * unavailable, has no default soundbank or no first channel, the constructor returns early,
 * isSupported reports false and the thread is not started. close clears the channel and
 * synthesizer so the checked accessors throw from then on.
 */
package com.ixsano.standalone.ui.sound;

import java.util.Arrays;
import java.util.Comparator;

import javax.sound.midi.Instrument;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MidiPlayer extends Thread {

    private static final Log logger = LogFactory.getLog(MidiPlayer.class);

    public MidiPlayer() {

        try {
            // getSynthesizer and open throw MidiUnavailableException when no synthesizer can be
            // used, which the catch below turns into an unsupported player.
            synth = MidiSystem.getSynthesizer();

            synth.open();
            Soundbank soundbank = synth.getDefaultSoundbank();
            if (soundbank == null) {
                return;
            }

            // Each MidiInstrument keeps its array index i as its program number, since the sort
            // below changes the order.
            Instrument allInstruments[] = synth.getAvailableInstruments();
            MidiInstrument[] midiInstrument = new MidiInstrument[allInstruments.length];

            for (int i = 0; i < allInstruments.length; i++) {
                midiInstrument[i] = new MidiInstrument(allInstruments[i], i);
            }

            Arrays.sort(midiInstrument, new Comparator<MidiInstrument>() {
                @Override
                public int compare(MidiInstrument m1, MidiInstrument m2) {
                    return m1.getName().compareTo(m2.getName());
                }
            });
            instruments = midiInstrument;

            // Only the synthesizer's first channel is used; a null entry leaves the player
            // unsupported.
            channel = synth.getChannels()[0];
            if (channel == null) {
                return;
            }

            // hack: we want to get mute
            channel.setMute(true);
            channel.setMute(false);

            synth.loadAllInstruments(soundbank);
            channel.programChange(70);
        } catch (MidiUnavailableException e) {
            return;
        }

        // Reached only after a complete setup; every early return above skips start, so run never
        // executes in those cases.
        setName(MidiPlayer.class.getSimpleName());
        start();
    }

    private Synthesizer synth = null;

    private MidiChannel channel = null;;
    private MidiInstrument[] instruments = null;

    /**
     * -1 means no note is sounding; setNote accepts -1 to silence the channel.
     */
    private int currentNote = -1;

    /**
     * Always false, so mute is kept only in muteState and is never sent to the channel.
     */
    private final boolean muteSupported = false;
    private boolean muteState;

    /**
     * @return false if no channel and no sequencer can be retrieved. It means
     *         that we cannot play notes. True otherwise.
     */
    public boolean isSupported() {
        return channel != null;
    }


    public MidiInstrument[] getAvailableInstruments() {

        checkState();

        return instruments;
    }


    public MidiInstrument getInstrument() {

        checkState();

        // The array is sorted by name, so the program cannot be used as an index; a linear search
        // matches each stored index, and null comes back when none matches.
        int program = channel.getProgram();
        // the instruments are sorted by name: look for the one of that program
        for (MidiInstrument instrument : instruments) {
            if (instrument.program == program) {
                return instrument;
            }
        }
        return null;
    }

    public boolean isMute() {

        checkState();

        return muteSupported ? channel.getMute() : muteState;
    }

    public void setMute(boolean mute) {

        checkState();

        if (muteSupported) {
            channel.setMute(mute);
        } else {
            this.muteState = mute;
        }
    }

    private int velocity = 1000;

    public int getVelocity() {
        return velocity;
    }

    public void setVelocity(int velocity) {
        this.velocity = velocity;
    }

    private int oldNote = -1;
    private boolean noteChanged = false;

    public void setNote(int note) {

        // A repeated note returns at once, before the range check. Valid values are -1 to 127.
        // Example: setNote(60) then setNote(-1) leaves oldNote 60 and currentNote -1, so run
        // releases 60 and turns all notes off.
        if (note != currentNote) {

            if (note < -1 || note >= 128) {

                throw new IllegalArgumentException("note number is not between 0 and 127 " + note);
            }

            checkState();

            oldNote = currentNote;
            currentNote = note;
            // The flag is set and notify is called inside the monitor so the waiting thread cannot
            // miss the wakeup; several changes made before it runs collapse into one pass that
            // uses the latest notes.
            synchronized (this) {
                noteChanged = true;
                notify();
            }
        }

    }

    @Override
    public void run() {

        if (channel != null) {
            logger.debug("MidiPlayer started");
        } else {
            logger.debug("MidiPlayer cannot be started");
        }

        while (channel != null) {

            synchronized (this) {
                try {
                    // The loop guards against spurious wakeups; an interrupt skips the wait and
                    // falls through to replay the current notes.
                    while (!noteChanged) {
                        wait();
                    }
                    noteChanged = false;
                } catch (InterruptedException e) {
                }
            }

            channel.noteOff(oldNote);
            if (currentNote != -1) {
                // Strikes the note with a fixed velocity of 60, independent of the velocity
                // property.
                channel.noteOn(currentNote, 60);
            } else {
                channel.allNotesOff();
            }
        }
    }

    private void checkState() {

        if (channel == null) {

            throw new IllegalStateException("player is unsupported or closed");
        }
    }

    public void stopPlayer() {
        logger.debug("Stop MidiPlayer ");
        if (channel != null) {
            // Silences the channel without touching currentNote or the playing thread.
            channel.allSoundOff();
            channel.allNotesOff();
        }
    }

    public void close() {

        if (synth != null) {
            synth.close();
        }
        // From here on checkState throws for every checked accessor and isSupported returns false.
        channel = null;
        synth = null;
    }
}
