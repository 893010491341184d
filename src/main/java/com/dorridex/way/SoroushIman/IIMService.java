/*
 * Declares the calls a client makes on an XMPP session built on the Smack library: connecting,
 * logging in, disconnecting, editing the roster, registering and querying with string maps, and
 * opening, sending on and closing chats. It holds no state and fixes no call order; both belong to
 * an implementation.
 */
package com.dorridex.way.SoroushIman;

import java.util.HashMap;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

public interface IIMService {

	public void login(final String user, final String pass)
			 throws XMPPException;

	public void disconnect();
	
	public boolean addFriend(final String username, final String[] groups);
	
	public Roster getRoster();
	
	public void displayFriendList();
	
	public boolean checkAndRegister(final HashMap<String, String> m);
	
	public void register(final HashMap<String, String> m, final HashMap<String, String> r) throws Exception;
	
	public void query(QueryTypes type, final HashMap<String, String> m) throws Exception;
	
	public Chat createNewChat(String buddy_email);
	
	/**
	 * This overload takes the buddy address and declares no checked exception, while the Chat
	 * overload below declares XMPPException.
	 */
	public void send(String message, String buddy_email);
	
	public void send(final Chat chat, final String message) throws XMPPException;
	
	public void closeChat(Chat mChat,final ChatMessageListener messageListener);
	
	 public void connect() throws XMPPException;
	 
	 public XMPPConnection getConnection();
	 
	 public boolean getinvalidpass();
	 
	 public boolean recivefinish();
	 
	 public String[][] get_score_list();
	 
	 public int getcountrecord();
	 
	 void setstartrecive();
	 
	 public boolean removeFriend(final String friendEmail);

}
