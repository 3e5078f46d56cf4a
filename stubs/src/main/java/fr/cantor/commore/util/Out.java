// Stand-in for the Commore RPC middleware's output argument holder (not served by any registry).
package fr.cantor.commore.util;

import java.io.Serializable;

public class Out<T> implements Serializable {

	private T value;

	public Out() {
	}

	public Out(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
