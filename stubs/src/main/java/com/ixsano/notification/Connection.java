// Stand-in for the notification client's connection (not served by any registry): a TCP connection to the
// notification port and a reader thread handing each message to the matching consumers (wire: NotificationServer).
package com.ixsano.notification;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Connection {

	private static final Log log = LogFactory.getLog(Connection.class);

	private final Socket socket;
	private final List<Consumer> consumers = new CopyOnWriteArrayList<Consumer>();

	public Connection(String host, int port) throws ConnectionException {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
		} catch (IOException e) {
			throw new ConnectionException("Cannot connect to " + host + ":" + port + ": " + e, e);
		}
		Thread reader = new Thread("Notification reader " + host + ":" + port) {
			public void run() {
				read();
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	public Consumer createConsumer(NotificationListener listener, String selector) throws ConnectionException {
		Consumer consumer = new Consumer(listener, selector);
		consumers.add(consumer);
		return consumer;
	}

	private void read() {
		try {
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true) {
				MessageData msg = new MessageData(NotificationServer.read(in));
				for (Consumer consumer : consumers) {
					try {
						consumer.deliver(msg);
					} catch (RuntimeException e) {
						log.error("Notification " + msg.getProperties() + " failed", e);
					}
				}
			}
		} catch (Exception e) {
			log.warn("Notification connection closed: " + e);
		}
	}
}
