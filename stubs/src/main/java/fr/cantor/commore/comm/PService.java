// Stand-in for the Commore RPC middleware's service stub base (not served by any registry): Java serialization
// over one TCP connection; the wire format and the server end are in PServer.
package fr.cantor.commore.comm;

import fr.cantor.commore.CommoreExecutionException;
import fr.cantor.commore.CommoreInternalException;
import fr.cantor.commore.tuple.Tuple;
import fr.cantor.commore.util.GlobVar;
import fr.cantor.commore.util.Out;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

public abstract class PService {

	private String host;
	private int port;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;
	private Tuple sessionContext;

	/** address: "name@TCPIP:host:port" */
	public void bind(String address) throws CommoreInternalException {
		String[] parts = address.substring(address.indexOf('@') + 1).split(":");
		try {
			host = parts[1];
			port = Integer.parseInt(parts[2]);
		} catch (RuntimeException e) {
			throw new CommoreInternalException("Bad address " + address, e);
		}
		synchronized (this) {
			close();
			connect();
		}
	}

	private void connect() {
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), 5000);
			socket.setSoTimeout(1000 * GlobVar.getInt("CMR.TCPIP", "COMM.FORCE_TIMEOUT", 60));
			socket.setTcpNoDelay(true);
			out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			in = new ObjectInputStream(socket.getInputStream());
		} catch (IOException e) {
			close();
			throw new CommoreInternalException("Cannot connect to " + host + ":" + port + ": " + e, e);
		}
	}

	private void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// closing anyway
		}
		socket = null;
	}

	public Tuple getSessionContext() {
		return sessionContext;
	}

	public void setSessionContext(Tuple sessionContext) {
		this.sessionContext = sessionContext;
	}

	/** Calls method of the server object; copies the outputs back into args (Out values, lists, data objects); a server error goes under ERROR in the session context. */
	public synchronized Object call(String object, String method, Object... args)
			throws CommoreInternalException, CommoreExecutionException {
		if (host == null)
			throw new CommoreInternalException("Service not bound");
		if (socket == null)
			connect();
		PServer.Reply reply;
		try {
			PServer.write(out, new PServer.Request(object, method, args));
			reply = (PServer.Reply) in.readObject();
		} catch (IOException e) {
			close();
			throw new CommoreInternalException("Communication failure on " + object + "." + method + ": " + e, e);
		} catch (ClassNotFoundException e) {
			close();
			throw new CommoreInternalException("Bad reply to " + object + "." + method, e);
		}
		for (int i = 0; i < args.length; i++)
			copyBack(args[i], reply.args[i]);
		if (reply.error != null) {
			if (sessionContext == null)
				sessionContext = new Tuple();
			sessionContext.setAString("ERROR", reply.error);
		}
		if (reply.failed)
			throw new CommoreExecutionException(reply.error);
		return reply.result;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void copyBack(Object to, Object from) {
		if (to == null || from == null || to.getClass() != from.getClass())
			return;
		if (to instanceof Out) {
			((Out) to).set(((Out) from).get());
		} else if (to instanceof List) {
			((List) to).clear();
			((List) to).addAll((List) from);
		} else if (!(to instanceof Enum) && !to.getClass().isArray() && !to.getClass().getName().startsWith("java.")) {
			try {
				for (Class<?> c = to.getClass(); c != Object.class; c = c.getSuperclass())
					for (Field f : c.getDeclaredFields())
						if (!Modifier.isStatic(f.getModifiers())) {
							f.setAccessible(true);
							f.set(to, f.get(from));
						}
			} catch (IllegalAccessException e) {
				throw new CommoreInternalException("Cannot copy back " + to.getClass().getName(), e);
			}
		}
	}
}
