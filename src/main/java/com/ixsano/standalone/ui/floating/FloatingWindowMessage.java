package com.ixsano.standalone.ui.floating;

/**
 * Head and body of a message shown in a floating window. Either may be null.
 */
public class FloatingWindowMessage {

	private final String head;
	private final String body;

	public FloatingWindowMessage(String head, String body) {
		this.head = head;
		this.body = body;
	}

	public String getHead() {
		return head;
	}

	public String getBody() {
		return body;
	}
}
