/*
 * Turns each incoming chat message into a ChatMessage and writes sender and text to the verbose
 * log; nothing else keeps the message.
 */
package com.dorridex.way.SoroushIman;

import android.util.Log;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/**
 * Listener of the chats IMService opens: a message with a body is logged as a ChatMessage.
 */
public class ChatMessageListener implements MessageListener {

	@Override
	public void processMessage(Chat chat, Message message) {
		// Messages with no body are dropped, so only text reaches the log.
		if (message.getBody() != null) {
			ChatMessage chat_msg = new ChatMessage(message.getFrom(), message.getBody());
			Log.v("ChatMessageListener", chat_msg.getFrom() + " : " + chat_msg.getBody());
		}
	}
}
