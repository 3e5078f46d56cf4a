// Server end of the stand-in for the Commore RPC middleware (used by the stand-in microprobe), and the wire format
// both ends use: one Request then one Reply per call, Java serialization over TCP.
package fr.cantor.commore.comm;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PServer {

	private static final Log log = LogFactory.getLog(PServer.class);

	static class Request implements Serializable {
		final String object;
		final String method;
		final Object[] args;

		Request(String object, String method, Object[] args) {
			this.object = object;
			this.method = method;
			this.args = args;
		}
	}

	static class Reply implements Serializable {
		Object result;
		Object[] args;
		String error;
		boolean failed;
	}

	static void write(ObjectOutputStream out, Object message) throws IOException {
		out.writeObject(message);
		out.reset();
		out.flush();
	}

	private static final ThreadLocal<String> error = new ThreadLocal<String>();

	private final ServerSocket serverSocket;
	private final Map<String, Object> handlers;
	private final List<Socket> sockets = new ArrayList<Socket>();

	public PServer(int port, Map<String, Object> handlers) throws IOException {
		this.serverSocket = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
		this.handlers = handlers;
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Called by a handler during a call: sends this text back as "ERROR" with a normal reply. */
	public static void setError(String message) {
		error.set(message);
	}

	public void start() {
		new Thread("PServer-accept-" + getPort()) {
			public void run() {
				try {
					while (true) {
						final Socket socket = serverSocket.accept();
						socket.setTcpNoDelay(true);
						synchronized (sockets) {
							sockets.add(socket);
						}
						Thread t = new Thread("PServer-" + socket.getRemoteSocketAddress()) {
							public void run() {
								serve(socket);
							}
						};
						t.setDaemon(true);
						t.start();
					}
				} catch (IOException e) {
					// closed
				}
			}
		}.start();
	}

	public void close() {
		try {
			serverSocket.close();
			synchronized (sockets) {
				for (Socket socket : sockets)
					socket.close();
			}
		} catch (IOException e) {
			log.warn("close: " + e);
		}
	}

	private void serve(Socket socket) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			while (true)
				write(out, dispatch((Request) in.readObject()));
		} catch (Exception e) {
			// connection closed
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				// closed
			}
			synchronized (sockets) {
				sockets.remove(socket);
			}
		}
	}

	private Reply dispatch(Request request) {
		Reply reply = new Reply();
		reply.args = request.args;
		error.remove();
		try {
			Object handler = handlers.get(request.object);
			if (handler == null)
				throw new NoSuchMethodException("No object " + request.object);
			Method method = null;
			for (Method m : handler.getClass().getMethods())
				if (m.getName().equals(request.method) && m.getParameterTypes().length == request.args.length)
					method = m;
			if (method == null)
				throw new NoSuchMethodException("No method " + request.object + "." + request.method);
			method.setAccessible(true);
			reply.result = method.invoke(handler, request.args);
			reply.error = error.get();
		} catch (Throwable t) {
			if (t instanceof InvocationTargetException)
				t = t.getCause();
			if (!(t instanceof fr.cantor.commore.CommoreExecutionException))
				log.warn("Call " + request.object + "." + request.method + " failed", t);
			reply.failed = true;
			reply.error = t.getMessage() != null ? t.getMessage() : t.getClass().getName();
		}
		error.remove();
		return reply;
	}
}
