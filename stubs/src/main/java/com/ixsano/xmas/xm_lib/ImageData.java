// Stand-in for the xm_lib data type ImageData (not served by any registry): RGB bytes, 3 per pixel, row-major,
// kept as a byte[] so that it can be serialized.
package com.ixsano.xmas.xm_lib;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class ImageData implements Serializable {

	private byte[] rgb;

	/** Takes the bytes before the position of an un-flipped buffer, or up to the limit of a flipped one. */
	public void setRgbData(ByteBuffer buffer) {
		ByteBuffer b = buffer.duplicate();
		int n = b.position() > 0 ? b.position() : b.limit();
		rgb = new byte[n];
		b.position(0);
		b.get(rgb);
	}

	/** A new buffer at position 0. */
	public ByteBuffer getRgbData() {
		return rgb == null ? null : ByteBuffer.wrap(rgb);
	}
}
