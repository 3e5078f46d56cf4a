// Stand-in for the Commore RPC middleware's float array argument (not served by any registry).
package fr.cantor.commore.util;

import java.io.Serializable;

public class FloatArray implements Serializable {

	private float[] values;

	public FloatArray(int size) {
		values = new float[size];
	}

	public FloatArray(float[] values) {
		this.values = values.clone();
	}

	public float get(int i) {
		return values[i];
	}

	public void set(int i, float value) {
		values[i] = value;
	}

	public int size() {
		return values.length;
	}
}
