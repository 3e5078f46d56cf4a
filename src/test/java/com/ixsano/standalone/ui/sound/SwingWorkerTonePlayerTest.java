package com.ixsano.standalone.ui.sound;

import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Assume;
import org.junit.Test;

public class SwingWorkerTonePlayerTest {

	/** With no audio line (as on this machine), a note is not played and its failure is logged, not lost in the worker. */
	@Test
	public void noteWithoutAudioLineLogsItsFailure() throws Exception {
		final AudioFormat format = new AudioFormat(8000f, 8, 1, true, false);
		Assume.assumeFalse(AudioSystem.isLineSupported(new DataLine.Info(SourceDataLine.class, format)));
		final List<LoggingEvent> failures = new CopyOnWriteArrayList<LoggingEvent>();
		final AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				if (event.getThrowableInformation() != null)
					failures.add(event);
			}

			public void close() {
			}

			public boolean requiresLayout() {
				return false;
			}
		};
		final Logger logger = Logger.getLogger(SwingWorkerTonePlayer.class);
		final Level level = logger.getLevel();
		logger.setLevel(Level.DEBUG);
		logger.addAppender(appender);
		try {
			new SwingWorkerTonePlayer().runNote(440);
			for (long end = System.currentTimeMillis() + 10000; failures.isEmpty() && System.currentTimeMillis() < end;)
				Thread.sleep(50);
		} finally {
			logger.removeAppender(appender);
			logger.setLevel(level);
		}
		assertFalse("the failure of the note is not logged", failures.isEmpty());
	}
}
