/*
 * Receives notifications from a Connection and hands them to UI listeners grouped by component:
 * column, stage, spectrometer, EDS and two kinds of bar graph. The constructor registers one
 * consumer per component, each with a selector on COMPONENT. Each consumer reads the ID property,
 * and sometimes an index, and calls the matching fire method. That method maps the ID to its
 * listener enum and queues one call per registered listener on the AWT event thread. Callers open
 * a Connection with listenOnHostAndPort and pass it to setNotificationManager; until then
 * getNotificationManager returns null.
 */
package com.ixsano.standalone.ui.notification;

import com.ixsano.notification.Connection;
import com.ixsano.notification.ConnectionException;
import com.ixsano.notification.Consumer;
import com.ixsano.notification.MessageData;
import com.ixsano.notification.NotificationListener;

import java.awt.EventQueue;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NotificationManager {
	
	/**
	 * Concurrent queues let listeners be added or removed on one thread while a consumer thread
	 * iterates. Iteration is weakly consistent, so a change made during dispatch may or may not be
	 * seen by that dispatch. Duplicates are kept, so a listener added twice is called twice per
	 * message.
	 */
	private final ConcurrentLinkedQueue<ColumnListener> columnListeners = new ConcurrentLinkedQueue<ColumnListener>();
	private final ConcurrentLinkedQueue<StageListener> stageListeners = new ConcurrentLinkedQueue<StageListener>(); 
	private final ConcurrentLinkedQueue<SpectroMeterListener> spectroMeterListeners = new ConcurrentLinkedQueue<SpectroMeterListener>(); 
	/**
	 * Bar-graph listeners are split by Type and getBarGraphListenersList picks the queue. Indexed
	 * messages reach one queue, while un-indexed ones go to both.
	 */
	private final ConcurrentLinkedQueue<BarGraphListener> spectroBarGraphListeners = new ConcurrentLinkedQueue<BarGraphListener>();
	private final ConcurrentLinkedQueue<BarGraphListener> roiBarGraphListeners = new ConcurrentLinkedQueue<BarGraphListener>();
	private final ConcurrentLinkedQueue<EDSListener> edsListeners = new ConcurrentLinkedQueue<EDSListener>();
	private static final Log logger = LogFactory.getLog(NotificationManager.class);
	/**
	 * Single shared instance, null until setNotificationManager first succeeds and replaced on
	 * each later successful call.
	 */
	private static NotificationManager notificationManager;
	
	/**
	 * Private, so instances come only from setNotificationManager; each construction registers
	 * five new consumers on the given connection.
	 */
	private NotificationManager(Connection connection) throws ConnectionException {
		// register consumers
		createBarGraphConsumer(connection);
		createColumnConsumer(connection);
		createStageConsumer(connection);
		createSpectroMeterConsumer(connection);
		createEDSMeterConsumer(connection);
	}
	
	/**
	 * Returns null if setNotificationManager has not yet completed successfully.
	 */
	public static NotificationManager getNotificationManager() {
		return notificationManager;
	}
	
	public static void setNotificationManager(Connection connection) throws ConnectionException {
		// The field is assigned only after the constructor returns, so a ConnectionException
		// leaves the earlier instance, or null, in place.
		NotificationManager.notificationManager = new NotificationManager(connection);
	}
	
	/**
	 * Only builds the Connection and logs it at warn level; it registers no consumers, so its
	 * result must still be passed to setNotificationManager.
	 */
	public static Connection listenOnHostAndPort(String host, int port) throws Exception {
		Connection connection = new Connection(host, port);
		logger.warn("NotificationManager: connection established on " + host + ":" + port);
		return connection;
	}
	
	/*******************************************************************************************
	 * 
	 * BARGRAPH LISTENERs
	 * 
	 ******************************************************************************************/
	public void addBarGraphListener(BarGraphListener listener, BarGraphListener.Type type) {
		// A null type makes getBarGraphListenersList return null, so this call, like removal,
		// throws NullPointerException.
		getBarGraphListenersList(type).add(listener);
	}
	
	public void removeBarGraphListener(BarGraphListener listener, BarGraphListener.Type type) {
		// Removes a single occurrence, so a listener added twice stays registered once.
		getBarGraphListenersList(type).remove(listener);
	}
	
	/**
	 * Handles bar-graph messages with neither INDEX nor INDEX_ROI and sends them un-indexed to
	 * both SPECTRO and ROI listeners.
	 */
	void fireBarGraphMessage(String msgId, final Map<String, String> valueMap) {
		// Warns only when both queues are empty; if just one has listeners, delivery goes to that
		// one. The empty check comes before ID parsing, so an unknown ID with no listeners logs
		// the no-listener warning instead.
		if(spectroBarGraphListeners.isEmpty() && roiBarGraphListeners.isEmpty()) {
			NotificationManager.logger.warn("NotificationManager: no bargraph listener (ID=" + msgId + ")");
		} else {
			final BarGraphListener.Id id;
			try {
				// valueOf needs an exact, case-sensitive constant name; an unknown name throws
				// IllegalArgumentException and the whole message is dropped with a warning.
				id = BarGraphListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown bargraph notification message " + msgId + ", discarded");
				return;
			}
			for (final BarGraphListener spectroListener : spectroBarGraphListeners) {
				// invokeLater defers each call to the AWT event dispatch thread, so listeners may
				// touch Swing components. The consumer thread returns without waiting, and every
				// queued call shares the same valueMap instance.
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						spectroListener.message(id, valueMap);
					}
				});
			}
			
			for (final BarGraphListener roiListener : roiBarGraphListeners) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						roiListener.message(id, valueMap);
					}
				});
			}
		}
	}
	
	/**
	 * Indexed variant: only the queue for the given type is notified. For ID=READ_COUNT and
	 * msgIndex "3", each listener of that type later receives message(READ_COUNT, 3, valueMap).
	 */
	void fireBarGraphMessage(BarGraphListener.Type type, String msgId, String msgIndex, Map<String, String> valueMap) {
		BarGraphListener.Id id;
		
		if (getBarGraphListenersList(type).isEmpty()) {
			NotificationManager.logger.warn("NotificationManager: no bargraph listener (ID=" + msgId + ")");
		} else {
			try {
				id = BarGraphListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown bargraph notification message " + msgId + ", discarded");
				return;
			}
			
			// Parsing happens after the listener and ID checks. A non-numeric index throws
			// NumberFormatException out of this method and nothing is delivered. No range check is
			// made, so negative values pass through.
			final 	int index = Integer.parseInt(msgIndex);
			for (final BarGraphListener listener : getBarGraphListenersList(type)) {
				
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						listener.message(id, index, valueMap);
					} });
			}
		}
	}
	
	/**
	 * The selector limits this consumer to BARGRAPH messages. INDEX is tested first, so a message
	 * carrying both INDEX and INDEX_ROI goes to SPECTRO listeners only, with the INDEX value.
	 */
	private Consumer createBarGraphConsumer(Connection connection) throws ConnectionException {
		Consumer consumer = connection.createConsumer(
			new NotificationListener() {
				@Override
				public void notificationReceived(MessageData msg) {
					Map<String, String> valueMap = msg.getProperties();
					// A message without an ID property throws NullPointerException here, before
					// any listener is reached; the other consumers read ID the same way.
					String msgId = valueMap.get("ID").toString();
					if (valueMap.get("INDEX") != null)
						fireBarGraphMessage(BarGraphListener.Type.SPECTRO, msgId, valueMap.get("INDEX"), valueMap);
					else if(valueMap.get("INDEX_ROI") != null) {
						fireBarGraphMessage(BarGraphListener.Type.ROI, msgId, valueMap.get("INDEX_ROI"), valueMap);
					} else
						fireBarGraphMessage(msgId, valueMap);
				} 
			}, "COMPONENT = 'BARGRAPH'");
		
		return consumer;
	}

	/*******************************************************************************************
	 * 
	 * COLUMN LISTENERs
	 * 
	 ******************************************************************************************/
	
	public void addColumnListener(ColumnListener listener) {
		columnListeners.add(listener);
	}
	
	/**
	 * Column messages exist only in un-indexed form; any INDEX property stays in valueMap for the
	 * listener to read.
	 */
	void fireColumnMessage(String msgId, final Map<String, String> valueMap) {
		if(columnListeners.isEmpty())
			NotificationManager.logger.warn("NotificationManager: no column listener (ID=" + msgId + ")");
		else {
			final ColumnListener.Id id;
			try {
				id = ColumnListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown COLUMN notification message " + msgId + ", discarded");
				return;
			}
			for (final ColumnListener listener : columnListeners) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						listener.message(id, valueMap);
					}
				});
			}
		}
	}
	
	/**
	 * Every COLUMN-selected message is forwarded by its ID alone, with no index handling.
	 */
	private Consumer createColumnConsumer(Connection connection) throws ConnectionException {
		Consumer consumer = connection.createConsumer(
			new NotificationListener() {
				@Override
				public void notificationReceived(MessageData msg) {
					String msgId = msg.getProperties().get("ID").toString();
					fireColumnMessage(msgId, msg.getProperties());
				}
			}, "COMPONENT = 'COLUMN'");
		
		return consumer;
	}
	/*******************************************************************************************
	 * 
	 * EDS LISTENERs
	 * 
	 ******************************************************************************************/
	
	public void addEDSListener(EDSListener listener) {
		edsListeners.add(listener);
	}
	
	public void removeEDSListener(EDSListener listener) {
		edsListeners.remove(listener);
	}
	
	/**
	 * Same order as the other fire methods: empty check, then enum lookup, then one queued call
	 * per listener.
	 */
	void fireEDSMessage(String msgId, final Map<String, String> valueMap) {
		if(edsListeners.isEmpty())
			NotificationManager.logger.warn("NotificationManager: no EDS listener (ID=" + msgId + ")");
		else {
			final EDSListener.Id id;
			try {
				id = EDSListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown EDS notification message " + msgId + ", discarded");
				return;
			}
			for (final EDSListener listener : edsListeners) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						listener.message(id, valueMap);
					}
				});
			}
		}
	}
	
	/**
	 * EDS messages are routed by ID only. EDSListener.Id holds a single constant, ROI_MODIFIED, so
	 * any other ID is logged and discarded.
	 */
	private Consumer createEDSMeterConsumer(Connection connection) throws ConnectionException {
		Consumer consumer = connection.createConsumer(
			new NotificationListener() {
				@Override
				public void notificationReceived(MessageData msg) {
					Map<String, String> valueMap = msg.getProperties();
					String msgId = valueMap.get("ID").toString();
					fireEDSMessage(msgId, valueMap);
				}
			}, "COMPONENT = 'EDS'");
		
		return consumer;
	}
	
	/*******************************************************************************************
	 * 
	 * SPECTROMETER LISTENERs
	 * 
	 ******************************************************************************************/
	
	public void addSpectroMeterListener(SpectroMeterListener listener) {
		spectroMeterListeners.add(listener);
	}
	
	public void removeSpectroListener(SpectroMeterListener listener) {
		spectroMeterListeners.remove(listener);
	}
	
	/**
	 * Spectrometer messages without INDEX arrive here and use the listener's un-indexed overload.
	 */
	void fireSpectroMeterMessage(String msgId, final Map<String, String> valueMap) {
		if(spectroMeterListeners.isEmpty())
			NotificationManager.logger.warn("NotificationManager: no spectro listener (ID=" + msgId + ")");
		else {
			final SpectroMeterListener.Id id;
			try {
				id = SpectroMeterListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown SPECTRO notification message " + msgId + ", discarded");
				return;
			}
			for (final SpectroMeterListener listener : spectroMeterListeners) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						listener.message(id, valueMap);
					}
				});
			}
		}
	}
	
	/**
	 * Indexed spectrometer variant. There is one spectrometer queue, so INDEX only selects which
	 * message overload the listeners receive.
	 */
	void fireSpectroMeterMessage(String msgId, String msgIndex, final Map<String, String> valueMap) {
		if(spectroMeterListeners.isEmpty()) {
			NotificationManager.logger.warn("NotificationManager: no spectro listener (ID=" + msgId + ")");
		} else {
			SpectroMeterListener.Id id;
			try {
				id = SpectroMeterListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown SPECTRO notification message " + msgId + ", discarded");
				return;
			}
			
			// A non-numeric INDEX throws NumberFormatException after the ID check has passed, so
			// no listener is called for that message.
			final int index = Integer.parseInt(msgIndex);
			for (final SpectroMeterListener listener : spectroMeterListeners) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() { listener.message(id, index, valueMap); }
				});
			}
		}
	}
	
	/**
	 * Only INDEX is examined here; unlike bar-graph messages, INDEX_ROI gets no separate routing
	 * and simply stays in valueMap.
	 */
	private Consumer createSpectroMeterConsumer(Connection connection) throws ConnectionException {
		Consumer consumer = connection.createConsumer(
			new NotificationListener() {
				@Override
				public void notificationReceived(MessageData msg) {
					Map<String, String> valueMap = msg.getProperties();
					String msgId = valueMap.get("ID").toString();
					String msgIndex = valueMap.get("INDEX");
					if (msgIndex != null)
						fireSpectroMeterMessage(msgId, msgIndex, valueMap);
					else
						fireSpectroMeterMessage(msgId, valueMap);
				} 
			},  "COMPONENT = 'SPECTRO'");
		
		return consumer;
	}
	
	/*******************************************************************************************
	 * 
	 * STAGE LISTENERs
	 * 
	 ******************************************************************************************/
	
	public void addStageListener(StageListener listener) {
		stageListeners.add(listener);
	}
	
	public void removeStageListener(StageListener listener) {
		stageListeners.remove(listener);
	}
	
	/**
	 * Stage messages carry no index, so only the un-indexed overload exists on StageListener.
	 */
	void fireStageMessage(String msgId, final Map<String, String> valueMap) {
		if(stageListeners.isEmpty())
			NotificationManager.logger.warn("NotificationManager: no stage listener (ID=" + msgId + ")");
		else {
			final StageListener.Id id;
			try {
				id = StageListener.Id.valueOf(msgId);
			} catch (Exception ex) {
				NotificationManager.logger.warn("Unknown STAGE notification message " + msgId + ", discarded");
				return;
			}
			for (final StageListener listener : stageListeners) {
				EventQueue.invokeLater(new Runnable() {
					
					@Override
					public void run() {
						listener.message(id, valueMap);
					}
				});
			}
		}
	}
	
	/**
	 * Every STAGE-selected message is forwarded by ID, with its property map passed through
	 * unchanged.
	 */
	private Consumer createStageConsumer(Connection connection) throws ConnectionException {
		Consumer consumer = connection.createConsumer(
			new NotificationListener() {
				@Override
				public void notificationReceived(MessageData msg) {
					String msgId = msg.getProperties().get("ID").toString();
					fireStageMessage(msgId, msg.getProperties());
				}
			}, "COMPONENT = 'STAGE'");
		
		return consumer;
	}
	
	/**
	 * Maps Type to its queue. Type has only SPECTRO and ROI, so the null branch is reached only
	 * for a null type.
	 */
	private ConcurrentLinkedQueue<BarGraphListener> getBarGraphListenersList(BarGraphListener.Type type) {
		if(type == BarGraphListener.Type.SPECTRO)
			return spectroBarGraphListeners;
		else if(type == BarGraphListener.Type.ROI)
			return roiBarGraphListeners;
		else
			return null;
	}
}
