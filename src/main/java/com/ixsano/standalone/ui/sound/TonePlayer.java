package com.ixsano.standalone.ui.sound;

import com.ixsano.standalone.ui.bindings.AbstractBean;
import com.ixsano.standalone.ui.bindings.Property;

/**
 * Base for tone players. Subclasses fire MUTE from setMute so bound listeners see the change.
 */
public abstract class TonePlayer extends AbstractBean {
	/**
	 * Read and written directly by subclasses in isMute and setMute.
	 */
	protected boolean mute = false;

	/**
	 * The name "mute" matches the isMute and setMute bean accessors.
	 */
	public static final Property<TonePlayer> MUTE = Property.create(TonePlayer.class, "mute");

	/**
	 * Launch a tone. If the tone is already running do nothing.
	 * 
	 * @param frequency
	 *            of the tone in Hz
	 */
	public abstract void runNote(int frequency);

	/**
	 * Stop the current note.
	 */
	public abstract void stopPlayer();

	/**
	 * Whether the sound is muted or not
	 * 
	 * @return true is the sound is muted
	 */
	public abstract boolean isMute();

	/**
	 * Mutes or unmute the sound regarding the mute argument
	 * 
	 * @param mute
	 *            true to mute the sound.
	 */
	public abstract void setMute(boolean mute);

}
