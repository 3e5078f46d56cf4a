// Stand-in for the Commore RPC middleware's int array argument (not served by any registry).
package fr.cantor.commore.util;

import java.io.Serializable;

public class IntArray implements Serializable {

	private int[] values;

	public IntArray(int size) {
		values = new int[size];
	}

	public int get(int i) {
		return values[i];
	}

	public void set(int i, int value) {
		values[i] = value;
	}

	public int size() {
		return values.length;
	}
}
