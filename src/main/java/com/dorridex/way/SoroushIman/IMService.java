/*
 * Runs the app's XMPP session as an Android service. onCreate builds the connection object and the
 * binder on a worker thread and waits for it, and each start command then logs in, or creates an
 * account, on a new thread before opening the next screen. A stored "for_reg" preference picks
 * between two modes. The fixed-credential mode uses the start_day screen and the Start_Day_Plugin
 * namespace; the user-credential mode uses the Score screen and the androiding namespace. Bound
 * clients call setstartrecive, send a query and poll recivefinish, while listener threads set
 * recive and fill rec_count and score_list for callers to read back.
 */
package com.dorridex.way.SoroushIman;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Registration;
import org.jivesoftware.smack.provider.ProviderManager;

/**
 * The background service that manages the XMPP connection
 * as well as provides interfaces for talking to the XMPP Server.
 */
public class IMService extends Service implements IIMService {

	private static final String TAG = "IMService";
	
	/*	properties	*/
	private ChatMessageListener chatListener = new ChatMessageListener();
	/**
	 * Created once in onCreate and reused afterwards; connect and disconnect open and close this
	 * same object rather than replacing it.
	 */
	private XMPPConnection connection;
	private IMServiceBinder binder;
	/**
	 * Resource passed to connection.login; it is static and non-final, and onCreate overwrites
	 * this initial value before any login runs.
	 */
	public static String RESOURCE ="resource";
	public static final String LOGIN="login";
	public static final String PASSWORD="password";
	public static final String SERVER_HOST="serverHost";
	
	/**
	 * Set in onCreate before the worker builds the connection configuration from it.
	 */
	private  String serverHost;
	
	/**
	 * Cleared at the start of each login attempt and set when login fails and registering cannot
	 * recover it; read through getinvalidpass.
	 */
	private boolean invalid_pass=false;

	/*binder implementation. allows for other components to bind and use the interface*/
	@Override
	public IBinder onBind(Intent intent){
		Log.d(getClass().getName(), "onBind");
		// Returns the binder made in onCreate; because onCreate waits for its worker, the binder
		// is already assigned when a client binds.
		return binder;
	}
	
	@Override
    public void onCreate() {
		super.onCreate();

		// Overwrites the static resource name, so every caller sees this value after the first
		// onCreate.
		RESOURCE="Eghra_1";
		serverHost="im.example";
		
        /*	create the manager		*/
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // Connection and binder are built on a single worker thread, and future.get below blocks
        // onCreate until that work finishes, so both fields are set before onBind or
        // onStartCommand can run.
        Future<?> future = executorService.submit(new Runnable() {
            @Override
            public void run() {
            	/*	create the connection	*/
                ConnectionConfiguration config = new ConnectionConfiguration(serverHost);
                // With SASL turned off, login uses the library's non-SASL authentication.
                config.setSASLAuthenticationEnabled(false);
                // connect over TLS
                config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
                connection = new XMPPConnection(config);

        		for(int i=0;i<10;i++)
        			for(int j=0;j<9;j++)
        			{
        				// Seeds each cell with its own key name, e.g. score_list[0][0] = "A_1_1"
        				// and score_list[9][8] = "A_10_9", until a score reply overwrites it.
        				score_list[i][j]="A_"+String.valueOf(i+1)+"_"+String.valueOf(j+1);
        			}

            	/*	init the chat listener	*/
        		if(chatListener == null){
        			chatListener = new ChatMessageListener();
        		}

        		/*	init the binder */
        		binder = new IMServiceBinder(IMService.this);
        		
        		Log.d(getClass().getName(), "onCreate");
            }
        });
        // An interruption or a failure inside the worker is only printed; onCreate still returns,
        // and any field the worker did not reach stays null.
        try {
        	//wait for completion
            future.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }
	
	
	
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		
		Context context=this.getApplicationContext(); 
        SharedPreferences pref_ya = context.getSharedPreferences("twr", 0);
        
		// The flag defaults to "YeS" when unset, so a fresh install takes the fixed-credential
		// path in for_reg.
		String inapp=pref_ya.getString("for_reg","YeS");
		
		
		if(inapp.compareTo("YeS")==0)
			return for_reg(intent,flags,startId);
		
		// Cleared before the thread starts so an earlier failure does not carry over into this
		// attempt's result.
		invalid_pass=false;
		/* create the connection and login asynchronously */
        Thread t = new Thread() {
        	
            Intent i;
            public void run() {
		        try {
		        	// Only a disconnected session goes through connect, login and registration; an
		        	// already connected one goes straight to opening the screen.
		        	if (!connection.isConnected()) {
		        		/* connect */
			        	connect();

		        		// The extras must carry s_Nickname, sPassword, sName and sEmail; they
		        		// become the login credentials and, if registration is needed, the account
		        		// fields.
		        		String n_user=intent.getExtras().getString("s_Nickname");
		        		String n_pass=intent.getExtras().getString("sPassword");

		        		String n_name=intent.getExtras().getString("sName");
		        		String n_Email=intent.getExtras().getString("sEmail");
		        		
		        		
			        	/* login */
		        		try{
			        	login(n_user,n_pass);
		        		}
			            catch (XMPPException e) {
			            	// Records whether the first login was refused with a 401; below, this
			            	// decides between marking the password invalid and disconnecting.
			            	boolean txt_invlaid=e.toString().equalsIgnoreCase("not-authorized(401)");
			                System.err.println(e.toString());
			        	/* register */
							HashMap<String, String> params=new HashMap<String, String>();
							params.put("name", n_name);
							params.put("apptype","Eghra_1");
							params.put("email", n_Email);
							params.put("s_Nickname", n_user);
							params.put("sPassword", n_pass);
							
							// If the account is created, login is retried once, and a second
							// failure marks the password invalid.
							if(checkAndRegister(params))
							{
								try{
					        	/* login */
					        	login(n_user,n_pass);
									
								}catch (XMPPException exe) {
									invalid_pass=true;
								}
							}
							else
							{
								// When registration also fails, a 401 from the first login marks
								// the password invalid, and any other error just drops the
								// connection.
								if(txt_invlaid)
								{
									invalid_pass=true;
								}else
								{
				                	connection.disconnect();
								}
							}
			            }
		        	}
		        } catch (XMPPException e) {
		            Log.d(TAG, "Unable to connect ", e);
		        }
		        finally
		        {
			        // The finally block runs whatever happened above, so the Score screen always
			        // opens with the same extras; NEW_TASK is required to start an activity from a
			        // service.
			        Intent i = new Intent(getBaseContext(),Score.class);
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        i.putExtras(intent.getExtras());
			        getApplication().startActivity(i);
			        // On a bad password, inv_us is stored as true in the some_data_eghra
			        // preferences and the session is closed.
			        if(invalid_pass)
				        {
				        	SharedPreferences settings = getSharedPreferences("some_data_eghra",  MODE_PRIVATE);
							 SharedPreferences.Editor editor = settings.edit();
					         editor.putBoolean("inv_us", true);
					         editor.commit();
					         connection.disconnect();
				        }
			        }
            }
        };
        t.start();

		// With START_NOT_STICKY, the system does not restart a killed service until a new start
		// request arrives.
		return START_NOT_STICKY;
	}
	
	
	
	
	/**
	 * Set by the query listeners when any UserResults packet arrives; volatile so callers polling
	 * from other threads see the change.
	 */
	private volatile boolean recive=false;
	
	@Override
	public void setstartrecive()
	{
		// Callers clear the flag before sending a query, then poll recivefinish until a reply sets
		// it.
		recive=false;
	}

	@Override
	public boolean recivefinish()
	{
		return recive;
	}

	/**
	 * Count taken from the latest reply's "last" or "last_20" attribute; it stays 1 until a score
	 * reply arrives.
	 */
	int rec_count = 1;
	
	@Override
	public int getcountrecord()
	{
		return rec_count;
	}

	@Override
	public boolean getinvalidpass()
	{
		return invalid_pass; 
	}
	
	/**
	 * Uses the same connect, login, register and retry flow as onStartCommand, but with fixed
	 * credentials, checkAndRegister_2 for the account and the start_day screen at the end; the
	 * intent only supplies extras for that screen.
	 */
	public int for_reg(final Intent intent, int flags, int startId)
	{
		invalid_pass=false;
		/* create the connection and login asynchronously */
        Thread t = new Thread() {
        	
            Intent i;
            public void run() {
		        try {
		        	if (!connection.isConnected()) {
		        		/* connect */
			        	connect();

		        		// Fixed credentials, identical for every install in this mode; the display
		        		// name reuses the username.
		        		String n_user="GUEST_USERNAME";
		        		String n_pass="GUEST_PASSWORD";

						String n_name=n_user;
						String n_Email="er";

			        	/* login */
		        		try{
			        	login(n_user,n_pass);
		        		}
			            catch (XMPPException e) {
			            	boolean txt_invlaid=e.toString().equalsIgnoreCase("not-authorized(401)");
			                System.err.println(e.toString());
			        	/* register */
							HashMap<String, String> params=new HashMap<String, String>();
							params.put("name", n_name);
							params.put("apptype","Eghra_1");
							params.put("email", n_Email);
							params.put("s_Nickname", n_user);
							params.put("sPassword", n_pass);
							
							if(checkAndRegister_2(params))
							{
								try{
					        	/* login */
					        	login(n_user,n_pass);
									
								}catch (XMPPException exe) {
									invalid_pass=true;
								}
							}
							else
							{
								if(txt_invlaid)
								{
									invalid_pass=true;
								}else
								{
				                	connection.disconnect();
								}
							}
			            }
		        	}
		        } catch (XMPPException e) {
		            Log.d(TAG, "Unable to connect ", e);
		        }
		        finally
		        {
			        // Opened whether or not login worked, as on the Score path.
			        Intent i = new Intent(getBaseContext(),start_day.class);
			        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        i.putExtras(intent.getExtras());
			        getApplication().startActivity(i);
			        if(invalid_pass)
				        {
				        	SharedPreferences settings = getSharedPreferences("some_data_eghra",  MODE_PRIVATE);
							 SharedPreferences.Editor editor = settings.edit();
					         editor.putBoolean("inv_us", true);
					         editor.commit();
					         connection.disconnect();
				        }
			        }
            }
        };
        t.start();
        return START_NOT_STICKY;
	}
	

	/* lifecycle methods */
	@Override
	public void onDestroy() {
		Log.d(getClass().getName(), "onDestroy");
		// Sends an unavailable presence before closing, so the server sees the user leave.
		disconnect();
	}
	
	
	
	/* interface implementation */
	
	@Override
	public void connect() throws XMPPException {
		Context context=this.getApplicationContext(); 
        SharedPreferences pref_ya = context.getSharedPreferences("twr", 0);
        
		String inapp=pref_ya.getString("for_reg","YeS");
		
		
		// Both branches connect and add the same subscription listener; they differ only in the
		// namespace the parser is registered for and the listener that handles UserResults,
		// matching the namespace query writes.
		if(inapp.compareTo("YeS")==0)
		{	
	        connection.connect();
	        QueryProvider qp = new QueryProvider();
	        // Registers the parser for <query> elements in this namespace with the global provider
	        // manager, so replies become UserResults that the type filter below can route.
	        ProviderManager.getInstance().addIQProvider("query", "Start_Day_Plugin:iq:clientserver", qp);
	        // Its filter accepts every packet, so this listener sees all traffic and picks out
	        // presences and chat messages itself.
	        connection.addPacketListener(new SubscriptionPacketListener(), new SubscriptionPacketFilter());
	        connection.addPacketListener(new QueryPacketListener_active(), new PacketTypeFilter(UserResults.class));
		}else
		{
	        connection.connect();
	        QueryProvider qp = new QueryProvider();
	        ProviderManager.getInstance().addIQProvider("query", "androiding:iq:clientserver", qp);
	        connection.addPacketListener(new SubscriptionPacketListener(), new SubscriptionPacketFilter());
	        connection.addPacketListener(new QueryPacketListener(), new PacketTypeFilter(UserResults.class));
		}
	}
	
	@Override
	public void displayFriendList() {
		Roster roster = connection.getRoster();
		Collection<RosterEntry> entries = roster.getEntries();
		for (RosterEntry r : entries) {
			System.out.println(r.getUser()+" "+r.getName()+" "+r.getType());
		}
	}
	
	@Override
	public void login(String username, String password) throws XMPPException {
		// Connects first when needed, so a caller can log in on a freshly started service.
		if (connection==null||(!connection.isConnected())) {
			connect();
		}
		// The login call is skipped when the session is already authenticated as a named user, so
		// repeated calls only redo the roster and presence steps.
		if (connection.isAnonymous() || !connection.isAuthenticated()) {
			connection.login(username, password, RESOURCE);
		}
		
		/* Create a listener for the roster entries. */
		getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
    	RosterListener rosterListener = new FriendListListener();
    	getRoster().addRosterListener(rosterListener);
    	
		//update the user's status to available
		Presence presence = new Presence(Presence.Type.available);
		connection.sendPacket(presence);
	}
	
	@Override
	public void disconnect() {
		// Does nothing without an open connection, so onDestroy can call it even after a failed
		// connect.
		if (connection != null && connection.isConnected()) {
        	Presence presence = new Presence(Presence.Type.unavailable,"Offline",1,Presence.Mode.xa);
            connection.sendPacket(presence);
			connection.disconnect();
		}
	}
	
	@Override
	public void send(String text, String to) {        
        // The message is always built, but it is sent only while connected; otherwise it is
        // dropped without notice.
        Message msg = new Message(to, Message.Type.chat);
        msg.setBody(text);
        if(connection != null && connection.isConnected()){
        	connection.sendPacket(msg);
        }
	}
	
	@Override
	public void send(Chat chat, String text) throws XMPPException {
		chat.sendMessage(text);
	}

	@Override
	public boolean checkAndRegister(HashMap<String, String> params) {
		boolean result = false;
		AccountManager acManager=connection.getAccountManager();
        try
        {
        	// The whole params map also goes to the server as account attributes; any
        	// XMPPException is logged and turns into a false result.
        	acManager.createAccount(params.get("s_Nickname"), params.get("sPassword"),params);
        	result = true;
        }
        catch(XMPPException e)
        {
            Log.e("XMPP","cannot register. " + e.getMessage());
        }
		return result;
	}

	public boolean checkAndRegister_2(HashMap<String, String> params) {
		boolean result = false;
		AccountManager acManager=connection.getAccountManager();
        try
        {
        	// Always creates the fixed-credential account and ignores s_Nickname and sPassword in
        	// the map, although the map is still sent as attributes.
        	acManager.createAccount("GUEST_USERNAME", "GUEST_PASSWORD",params);
        	result = true;
        }
        catch(XMPPException e)
        {
            Log.e("XMPP","cannot register. " + e.getMessage());
        }
		return result;
	}


	@Override
	public void register(HashMap<String, String> params, HashMap<String, String> properties) throws Exception {
        // Defaults are written into the caller's params map for any missing name, username,
        // password or email, then fixed properties are set. The caller's properties come last and
        // replace fixed ones that share a key.
        Registration reg = new Registration();
        reg.setType(IQ.Type.SET);
        reg.setTo(connection.getServiceName());
        
        if (!params.containsKey("name")) params.put("name", "atestname");
        if (!params.containsKey("username")) params.put("username", "atest");
        if (!params.containsKey("password")) params.put("password", "a1234");
        if (!params.containsKey("email")) params.put("email", "test@192.168.1.2");
        reg.setProperty("apptype", "asher");
        reg.setProperty("country", "aIran");
        reg.setProperty("city", "atehran");
        reg.setProperty("postalcode", "000002");
        
        reg.setAttributes(params);
        for(String key: properties.keySet()){
            reg.setProperty(key, properties.get(key));
        }
        
        PacketFilter filter = new AndFilter(new PacketIDFilter(reg.getPacketID()), new PacketTypeFilter(IQ.class));
        connection.createPacketCollector(filter);
        connection.sendPacket(reg);
	}

	@Override
	public void query(QueryTypes type, HashMap<String, String> properties) throws Exception {

        // The namespace must match the one connect registered QueryProvider for, so both read the
        // same for_reg flag; if the flag changed in between, replies would not reach the
        // UserResults listeners.
        UserResults query = new UserResults();
		Context context = this.getApplicationContext();
        SharedPreferences pref_ya = context.getSharedPreferences("twr", 0);
		String inapp = pref_ya.getString("for_reg", "YeS");

		if (inapp.compareTo("YeS") == 0) {
			query.Str_qry="<query xmlns=\"Start_Day_Plugin:iq:clientserver\">";
		} else {
			query.Str_qry="<query xmlns=\"androiding:iq:clientserver\">";
		}
	   query.setType(IQ.Type.GET);
	   query.setTo(connection.getServiceName());
       // The enum constant's name is sent as the query type, e.g. QueryTypes.GET_SCORE becomes
       // "GET_SCORE".
       query.setQueryType(type.name());
       for(String key: properties.keySet()){
           query.setProperty(key, properties.get(key));
       }
      
       // Returns without waiting; the query listener handles the reply on another thread and sets
       // recive.
       connection.sendPacket(query);
	}

	@Override
	public XMPPConnection getConnection() {
		return connection;
	}
	
	@Override
	public Roster getRoster() {
		Roster roster = null;
		// Returns null when not connected, so addFriend, removeFriend and the subscription handler
		// need a live connection.
		if( connection != null && connection.isConnected() ) {
			roster = connection.getRoster();
		}
		return roster;
	}

	@Override
	public boolean addFriend(String username, String[] groups) {
		boolean flag = false;
        try {
			// Appends the fixed server domain to form the JID and uses the bare name as the
			// nickname; returns true only if the entry was created.
			getRoster().createEntry(username+"@im.example", username, groups);
			flag = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}
        return flag;
	}

	@Override
	public boolean removeFriend(String username) {
        boolean flag = false;
        try {
			// Looks the entry up by the string exactly as given, without the domain suffix that
			// addFriend appends.
			RosterEntry ent = getRoster().getEntry(username);
			getRoster().removeEntry(ent);
			flag = true;
		} catch (XMPPException e) {
			e.printStackTrace();
		}
        return flag;
	}

	@Override
	public Chat createNewChat(String jid) {
		// Reuses a chat the chat manager already holds under this string; otherwise opens a new
		// one whose messages go to the shared chatListener.
		Chat chat = connection.getChatManager().getThreadChat(jid);
		if(chat == null){
			chat = connection.getChatManager().createChat(jid, chatListener);
		}
        return chat;
	}

	@Override
	public void closeChat(Chat chat, ChatMessageListener listener) {
		// Only detaches the listener; nothing is sent to the other party.
		chat.removeMessageListener(listener);
	}
	
	/* PacketListener implementations        */
	
	/*	
     *  Handle incoming subscription presence packets. Automatically approve
     *  subscription requests. 
     */
    private class SubscriptionPacketListener implements PacketListener {
        @Override
        public void processPacket(Packet packet) {
            if (packet instanceof Presence) {

                Presence presence = (Presence) packet;
                // Every subscription request is approved: the requester is added to the roster
                // under its own JID with no groups, then a subscribed reply with priority 24 is
                // sent.
                if (presence.getType().equals(Presence.Type.subscribe)) {

                    Presence newp = new Presence(Presence.Type.subscribed);
                    newp.setMode(Presence.Mode.available);
                    newp.setPriority(24);
                    newp.setTo(presence.getFrom());

                    // A roster failure is only printed, and the approval below is still sent.
                    try {
						// add the requesting user to the roster
						String user = packet.getFrom();
						getRoster().createEntry(user, user, null);
					} catch (XMPPException e) {
						e.printStackTrace();
					}
                    connection.sendPacket(newp);
                } else if (presence.getType().equals(Presence.Type.unsubscribe)) {

                    // Unsubscribe requests are acknowledged, and no roster entry is removed here.
                    Presence newp = new Presence(Presence.Type.unsubscribed);
                    newp.setMode(Presence.Mode.available);
                    newp.setPriority(24);
                    newp.setTo(presence.getFrom());

                    connection.sendPacket(newp);
                }

            } else if(packet instanceof Message){
            	Message message = (Message)packet;
            	// Chat messages with a body are only printed; all other message types are ignored.
            	if (message.getBody() != null) {
                    if (message.getType().equals(Message.Type.chat)) {
                       System.err.println("Received: " + message.getBody());
                    }
                }
            }
        }
    }

	/**
	 * Grid of 10 rows by 9 columns, seeded in onCreate and overwritten by QueryPacketListener;
	 * get_score_list hands out this same array, so readers see later updates in place.
	 */
	String[][] score_list=new String[10][9];
	
    /**
     * Handles and routes query results
     */
    private class QueryPacketListener implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			if(packet instanceof UserResults){
				UserResults p = (UserResults) packet;
				// Only replies whose p1 is "Gest_score" update the count and grid, but every
				// UserResults still marks the reply as received below.
				if(p.getAttributes().get("p1").equalsIgnoreCase("Gest_score")){
					// "last" must hold a decimal integer string, e.g. "37" gives rec_count 37.
					rec_count = Integer.valueOf(p.getAttributes().get("last"));


					for(int i=0;i<10;i++)
					{
						for(int j=0;j<9;j++)
						{
	    					// Cell [i][j] is read from attribute A_{i+1}_{j+1}, e.g. [2][4] from
	    					// "A_3_5"; a missing attribute becomes "-".
	    					if(p.getAttributes().get("A_"+String.valueOf(i+1)+"_"+String.valueOf(j+1))==null)
	    					{
							score_list[i][j]="-";
	    						
	    					}else
	    					{
	    					score_list[i][j]=p.getAttributes().get("A_"+String.valueOf(i+1)+"_"+String.valueOf(j+1));
	    					}
						}
					}
					
				}
				// Set only after the grid is written, and recive is volatile, so a caller that
				// sees true also sees the finished grid.
				recive=true;
			}
		}
	}
    private class QueryPacketListener_active implements PacketListener {
		@Override
		public void processPacket(Packet packet) {
			if(packet instanceof UserResults){
				UserResults p = (UserResults) packet;
				
				if(((String) p.getAttributes().get("p1")).equalsIgnoreCase("Gest_score"))
				{
					// This mode takes the count from "last_20" and leaves score_list untouched.
					rec_count = Integer.valueOf((String) p.getAttributes().get("last_20"));
				}
				
				recive=true;
			}
		}
	}
	
	
    /**Accepts every packet*/
    private class SubscriptionPacketFilter implements PacketFilter {
        public boolean accept(Packet packet) {
            return true;
        } 
    }

    /**
     * Roster callbacks only print to standard error, and presence changes are ignored.
     */
    private class FriendListListener implements RosterListener {
    	
		@Override
		public void presenceChanged(Presence presence) {
		}
		
		@Override
		public void entriesUpdated(Collection<String> roster) {
			Iterator<String> r = roster.iterator();
			while (r.hasNext()) {
				String s = r.next();
				System.err.print(s + " ");
			}
			System.err.println();
		}
		
		@Override
		public void entriesDeleted(Collection<String> roster) {
			System.err.println("So remove from user list");
		}
		
		@Override
		public void entriesAdded(Collection<String> roster) {
			System.err.println("So add to user list");
		}
	
    }


	@Override
	public String [][] get_score_list()
	{
		// Returns the live array rather than a copy, so changes by the caller or by later replies
		// are shared.
		return score_list;
	}

}
