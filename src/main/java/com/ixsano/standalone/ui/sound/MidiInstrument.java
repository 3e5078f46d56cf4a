/*
 * Pairs a synthesizer Instrument with the index it had in the available-instrument array;
 * MidiPlayer compares that index with the channel's program.
 */
package com.ixsano.standalone.ui.sound;

import javax.sound.midi.Instrument;

public class MidiInstrument {

	// midi instrument stuff
	private final Instrument instrument;
	final int program;

	MidiInstrument(Instrument instrument, int program) {
		this.instrument = instrument;
		this.program = program;
	}

	public String getName() {
		return instrument.getName();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return getName();
	}
}
