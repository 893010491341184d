/*
 * Binds to IMService and, once its connection is up, queries the server for scores and reacts to
 * the reply. onServiceConnected registers a chat-message logger, then either reports a connection
 * failure or calls load_data. load_data sends a GET_SCORE query carrying a stored value and the
 * device ID, shows a progress dialog and starts precive polling. precive re-posts itself every 10
 * ms until the service reports the reply finished, then acts on pross_type. In state 2 it takes
 * the score list, stores a preference value and shows a dialog; state 1 waits a second and moves
 * to state 3, and state 3 calls load_data again. pross_type and score_list are shared by these
 * callbacks on the main thread.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

public class start_day extends Activity implements ServiceConnection{
	private static final String TAG = "ChatActivity";
    private IIMService xmppService;
    private ProgressDialog prg_qry;
    private int pross_type=1;
    /**
     * Starts as 10 rows of 9 and is replaced wholesale by the service's list when a score reply
     * arrives.
     */
    String score_list[][]=new String[10][9];
	private final Handler recive =  new Handler();
    /**
     * Posted on recive; precive removes any pending copy first, so at most one poll is queued.
     */
    private final Runnable rrecive = new Runnable(){
        public void run() {
        	precive();
        }
    };
	
	@Override
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Binding is asynchronous: the layout is set at once, and the query waits for
        // onServiceConnected.
        start_service_1();
        this.setContentView(R.layout.start_day); 
	}
    void start_service_1() {
        Intent mServiceIntent = new Intent(this, IMService.class);
        bindService(mServiceIntent, this, BIND_AUTO_CREATE);
    }
    /**
     * Dereferences null, so calling it throws a NullPointerException on the calling thread.
     */
    public void crash() { 
        Object o=null;
        o.hashCode();
    }
    
    public void load_pic(String my_name) {
        successfulVerify();
        String msg="\u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0628\u0627 \u0645\u0648\u0641\u0642\u06cc\u062a \u0641\u0639\u0627\u0644 \u06af\u0631\u062f\u06cc\u062f";
        AlertDialog.Builder dialog = new AlertDialog.Builder(start_day.this);
        dialog.setTitle(msg);
        dialog.setCancelable(false);
        // Consumes the search key so it has no effect on this non-cancelable dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) return true;
                return false;
            }
        });
        dialog.setPositiveButton("خروج", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialog, int which) { }
        });
        final AlertDialog alert = dialog.create();
        alert.show();
        // Replacing the button's listener after show() keeps a click from auto-dismissing the
        // dialog. The click calls crash() instead, and wantToCloseDialog is false, so dismiss is
        // not reached.
        Button b = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
   		 		   Boolean wantToCloseDialog = false;
                   crash();
                   if(wantToCloseDialog)
                       alert.dismiss();
            }});
    }
    /**
     * commit() writes synchronously, so the value is stored before the dialog is built.
     */
    private void successfulVerify(){
		SharedPreferences twr = getApplicationContext().getSharedPreferences("twr", 0);
		SharedPreferences.Editor editor1 = twr.edit();
		editor1.putLong("ya-abalfazl",1104);
		editor1.commit();
	}
    private void precive(){
        // Clears any pending poll so the re-posts below never stack duplicates.
        recive.removeCallbacks(rrecive);
        if (xmppService.recivefinish()) {
        	// After state 2, pross_type stays 2 and neither branch below matches, so polling ends
        	// here.
        	if (pross_type==2) {
                score_list=xmppService.get_score_list();
                load_pic("s_Nickname");

                prg_qry.dismiss();

            }
        	if (pross_type==3) {
        		prg_qry.dismiss();
        		load_data();
        	}else if (pross_type==1) {
                pross_type=3;
                recive.postDelayed(rrecive, 1000);
    		}
            
        }else{
            // Reply not finished yet: poll again after 10 ms.
            recive.postDelayed(rrecive, 10);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
        Log.d(TAG,intent.toString());
    }


	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to IMServiceBinder. The listener added next only logs messages of
        // type chat that have a body.
        xmppService = ((IMServiceBinder)service).getService();
        PacketFilter filter = new MessageTypeFilter(Message.Type.chat);
        xmppService.getConnection().addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                Message message = (Message) packet;
                if (message.getBody() != null) {
                	ChatMessage chat_msg=new ChatMessage(message.getFrom(),message.getBody());
                    Log.v(TAG, chat_msg.getFrom() + " : "+ chat_msg.getBody());
                }
            }
        }, filter);
        // Without a connection, invalid credentials close the activity. Any other failure only
        // shows a message and leaves it open with no query sent.
        if (!xmppService.getConnection().isConnected()) {
            if (xmppService.getinvalidpass()) {
                Toast.makeText(getApplicationContext(),"Invalid username or password for createing new user enter another username", Toast.LENGTH_LONG).show();
                finish();
            } else {
                Toast.makeText(getApplicationContext(),"Can Not Connect To Internet", Toast.LENGTH_LONG).show();
            }
        } else {
            load_data();
        }
	}
	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.i(TAG,"DisConnected!");
		xmppService.disconnect();
	}
    private void load_data(){
        SharedPreferences twr = getApplicationContext().getSharedPreferences("twr", 0);
        // Falls back to "1" when no ss1 value has been stored.
        String my_formated_pass=twr.getString("ss1","1");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("ss1",my_formated_pass);
        params.put("ss2",((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId());

        try {
            // The reply flag is reset before querying so precive waits for this reply, and
            // pross_type 2 tells it to read the score list. An exception from either call skips
            // the dialog and the polling.
            xmppService.setstartrecive();
            xmppService.query(QueryTypes.GET_SCORE, params);
            pross_type = 2;
            prg_qry = new ProgressDialog(this);
            prg_qry.setMessage("Reciveing Data From Server ...");
            prg_qry.show();
            recive.postDelayed(rrecive, 10);
        }catch (Exception e){e.printStackTrace();}
    }
}
