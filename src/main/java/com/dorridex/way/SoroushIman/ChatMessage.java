/*
 * Immutable pair of a sender address and a message text, filled once by the constructor and read
 * back by the two getters.
 */
package com.dorridex.way.SoroushIman;

/**
 * One received chat message: the sender's address and the text.
 */
public class ChatMessage {

	private String from;
	private String body;

	public ChatMessage(String from, String body) {
		this.from = from;
		this.body = body;
	}

	public String getFrom() {
		return from;
	}

	public String getBody() {
		return body;
	}
}
