package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Hfz extends Activity{

	SQLiteDatabase db = null;
	private String sd_path="";  
	public rpage_data [] page_data;
	public Button azmon;
	public EditText start,end;
	int st_play,en_play;
	 private View.OnClickListener azmon_b = new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
					
					// Opened on the first click and kept for later clicks. It relies on sd_path,
					// which onCreate sets from the intent extras. While it is not downloaded the tap
					// does nothing: an empty one made here would keep Main from downloading it.
					if(db==null){
						if(!new File(sd_path+"sys/Eghra_db.sqlite").exists()) return;
						db = SQLiteDatabase.openDatabase(sd_path+"sys/Eghra_db.sqlite", null,
				    			SQLiteDatabase.CREATE_IF_NECESSARY);
					}
					// The query below uses strict comparisons, so start-1 and end+1 make the range
					// inclusive: start 1 and end 604 give npage>0 and npage<605. A field that is empty
					// or not a number leaves the tap without effect.
					String xst,xen;
					try{
						xst=String.valueOf(Integer.valueOf(String.valueOf(start.getText()))-1);
						xen=String.valueOf(Integer.valueOf(String.valueOf(end.getText()))+1);
					}catch(NumberFormatException e){
						return;
					}
					final String fld="txt_er";
					final String where = " where (npage>"+xst+") and (npage<"+xen+")";
					final String MY_QUERY = "SELECT "+fld+",id,id_soreh,id_ayeh "+" FROM tab_ayeh   "+where;
					final Cursor cursor = db.rawQuery(MY_QUERY, new String[]{});
					// The first ayah of the range is played: it starts on the start page, whose entry
					// has its id. An empty range (start after end, or past 604) or a start page
					// below 1 plays nothing.
					int p=Integer.valueOf(xst)+1;
					if(!cursor.moveToFirst()|p<1){
						cursor.close();
						return;
					}
					int id_new=cursor.getInt(1);
					cursor.close();
					load_data(p);
					int k=0;
					while(page_data[k].ID_NEW!=id_new) k++;
					// st_play and en_play must be set before play_file, which seeks to st_play and
					// whose polling stops at en_play.
					st_play=page_data[k].s_sound;
					en_play=page_data[k].e_sound;
					// For example, id_soreh 2 plays sd_path + "husary/2.mp3".
					play_file(sd_path+"husary/"+Integer.toString(page_data[k].id_soreh)+".mp3"); 
		  }
	};

	 @Override
	
	    public void onCreate(Bundle icicle) {
		 super.onCreate(icicle);
				 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.activity_hfz);
			    
				start=(EditText)findViewById(R.id.start_t);
				end=(EditText)findViewById(R.id.end_t);
				azmon=(Button)findViewById(R.id.azmon);
					
				 Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

				// Positions are scaled from a 700 x 1225 reference layout. On a 1400-pixel-wide
				// display, x = 1400*75/700 = 150.
				AbsoluteLayout.LayoutParams layout = new AbsoluteLayout.LayoutParams(end.getLayoutParams());
				layout.x = display.getWidth()*75/700;
				layout.y = display.getHeight()*420/1225;
				layout.width = display.getWidth()*140/700;
				layout.height = display.getWidth()*120/1225;
				end.setLayoutParams(layout);
				end.setText("604");
				  
				AbsoluteLayout.LayoutParams layouts = new AbsoluteLayout.LayoutParams(start.getLayoutParams());
				layouts.x = display.getWidth()*360/700;
				layouts.y = display.getHeight()*420/1225;
				layouts.width = display.getWidth()*140/700;
				layouts.height = display.getWidth()*120/1225;
				start.setLayoutParams(layouts);
				start.setText("1");
				  
					
				AbsoluteLayout.LayoutParams layouta = new AbsoluteLayout.LayoutParams(azmon.getLayoutParams());
				layouta.x = display.getWidth()*270/700;
				layouta.y = display.getHeight()*700/1225;
				layouta.width = display.getWidth()*140/700;
				layouta.height = display.getWidth()*120/1225;
				azmon.setLayoutParams(layouta);
				azmon.setOnClickListener(azmon_b);
				// The starting intent must carry extras, because getExtras() returns null
				// otherwise.
				Bundle extras = getIntent().getExtras();
				sd_path=extras.getString("sd_path");
	    }
	 @Override
	 protected void onDestroy() {
		 super.onDestroy();
		 // the segment's polling ends and the player and database are released with the screen
		 handler_player.removeCallbacks(updatePositionRunnable);
		 mediaPlayer.release();
		 if(db!=null) db.close();
	 }
	 MediaPlayer mediaPlayer = new MediaPlayer();
	 private final Handler handler_player = new Handler();
	  public void play_file(String file_play) {
	    	try {
	    		// A playing player is stopped, released and replaced so that setDataSource is
	    		// called on a fresh instance. One left completed or in error by an earlier tap is
	    		// reset to idle.
	    		if(mediaPlayer.isPlaying())
		    		{
		    			mediaPlayer.stop();
		    			mediaPlayer.release();
			    	    mediaPlayer = new MediaPlayer();
			    	    
		    		}
	    		mediaPlayer.reset();
	    		mediaPlayer.setDataSource(this.getApplicationContext(), Uri.parse(file_play));
	    		mediaPlayer.prepare();
	    		// This must follow prepare(). st_play is an offset in milliseconds.
	    		mediaPlayer.seekTo(st_play);
	    		mediaPlayer.setVolume(1, 1);
	    		// Polling starts 50 ms later and checks the position against en_play.
	    		handler_player.postDelayed(updatePositionRunnable, 50);
			    mediaPlayer.start();
		} catch (Exception e) {
			e.printStackTrace();
		} 
	    }
	  private final Runnable updatePositionRunnable = new Runnable() {
			public void run() {
				updatePosition();
			}
		};
		// Stops playback once the end of the selected segment is reached
		private void updatePosition() {
			// Clears any queued run so that only one poll is pending at a time.
			handler_player.removeCallbacks(updatePositionRunnable);

			// Stops 1000 ms early. With en_play 65000, playback ends once the position reaches
			// 64000. The fresh player lets play_file reuse mediaPlayer, and no further poll is
			// queued.
			if(en_play<=mediaPlayer.getCurrentPosition()+1000){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = new MediaPlayer();
			}else{
				handler_player.postDelayed(updatePositionRunnable, 50);
			}
			
		}
		
		 class rpage_data{  
			 short ID_NEW;byte  id_soreh;short  s_ayeh;byte  s_kalameh,
		  joze,rez;short e_kalameh;int s_sound,e_sound;
		  byte st_y,en_y;
		  short st_x,en_x;
		
			 }
		 public void load_data(int id_page){
			 	// Only pages 1 to 604 are read. Any other value leaves page_data unchanged.
			 	boolean  errorflag=id_page <1|  id_page >604 ;
				if(!errorflag){
				    try {
		                 InputStream in = this.getApplicationContext().getAssets().open("husary.FWP");
		                 // 8-byte index entry per page, little-endian
		                 in.skip(((id_page-1)*8));
		                 byte [] buffer_byte_idx=new byte [8];
		                 in.read(buffer_byte_idx);
		                 int st_page=(0xFF & (int)buffer_byte_idx[0])+((0xFF & (int)buffer_byte_idx[1]) << 8)+((0xFF & (int)buffer_byte_idx[2]) << 16) + ( buffer_byte_idx[3]<< 24);
		                 byte size_page=buffer_byte_idx[4];
		                 // After the index entry, the stream sits at (id_page-1)*8+8. With page 30
		                 // and st_page 5000, the skip is 5000-240 = 4760.
		                 in.skip(st_page-(id_page-1)*8-8);
		                 // This replaces the previous page. An IOException in the loop leaves
		                 // later slots null.
		                 page_data= new rpage_data [size_page];
		                 // 23-byte record per entry of the page
		                 byte [] read_byte=new byte[23];
		                 for (int i = 0; i < size_page; i++) {
		                	 in.read(read_byte);
		                	 page_data[i] = new rpage_data();
		                	 page_data[i].ID_NEW=(short)  ((read_byte[1]<<8)           |(0xFF& (int)read_byte[0]));
		                	 page_data[i].id_soreh=read_byte[2];
		                	 page_data[i].s_ayeh=(short)  ((read_byte[4]<<8)           |(0xFF&(int)read_byte[3]));
		                	 page_data[i].s_kalameh=read_byte[5];
		                	 page_data[i].joze=read_byte[6];
		                	 page_data[i].rez=read_byte[7];
		                	 // This is the only record byte read as unsigned (0 to 255). The other
		                	 // single-byte fields keep their sign.
		                	 page_data[i].e_kalameh=(short)  (                           0xFF&(int) read_byte[8]);
		                	 page_data[i].s_sound= ((0xFF& (int)read_byte[9])+((0xFF&  (int)read_byte[10]) << 8)+((0xFF&  (int)read_byte[11]) << 16) + ( read_byte[12]<< 24));
		                	 page_data[i].e_sound= ((0xFF& (int)read_byte[13])+((0xFF& (int) read_byte[14]) << 8)+((0xFF&(int)  read_byte[15]) << 16) + ( read_byte[16]<< 24));
		                	 page_data[i].st_x=(short)  ((read_byte[18]<<8)           |(0xFF&(int)read_byte[17]));
		                	 page_data[i].en_x=(short)  ((read_byte[20]<<8)           |(0xFF&(int)read_byte[19]));
		                	 page_data[i].st_y=read_byte[21];
		                	 page_data[i].en_y=read_byte[22];
		  	                
		                 }
		                 in.close();
		             }catch (IOException e) {
		                  e.printStackTrace();
		             }
				}
		 }
}
