// Server end of the stand-in for the notification client (used by the stand-in microprobe), and the wire format
// both ends use: each message is one HashMap<String,String> written with an ObjectOutputStream.
package com.ixsano.notification;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NotificationServer {

	private final ServerSocket serverSocket;
	private final List<ObjectOutputStream> clients = new ArrayList<ObjectOutputStream>();

	public NotificationServer(int port) throws IOException {
		serverSocket = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
	}

	static void write(ObjectOutputStream out, Map<String, String> properties) throws IOException {
		out.writeObject(new HashMap<String, String>(properties));
		out.reset();
		out.flush();
	}

	@SuppressWarnings("unchecked")
	static Map<String, String> read(ObjectInputStream in) throws IOException, ClassNotFoundException {
		return (Map<String, String>) in.readObject();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public void start() {
		new Thread("NotificationServer-accept-" + getPort()) {
			public void run() {
				try {
					while (true) {
						Socket socket = serverSocket.accept();
						socket.setTcpNoDelay(true);
						ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
						out.flush();
						synchronized (clients) {
							clients.add(out);
						}
					}
				} catch (IOException e) {
					// closed
				}
			}
		}.start();
	}

	/** Sends the message to every connected client; drops the broken ones. */
	public void publish(Map<String, String> properties) {
		synchronized (clients) {
			for (Iterator<ObjectOutputStream> it = clients.iterator(); it.hasNext();) {
				ObjectOutputStream out = it.next();
				try {
					write(out, properties);
				} catch (IOException e) {
					it.remove();
				}
			}
		}
	}

	public void close() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// closing anyway
		}
		synchronized (clients) {
			for (ObjectOutputStream out : clients) {
				try {
					out.close();
				} catch (IOException e) {
					// closing anyway
				}
			}
			clients.clear();
		}
	}
}
