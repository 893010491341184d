/*
 * Shows a prayer line by line in Arabic and Farsi, reading the lines from the SQLite table
 * tab_niaz, and plays the prayer's MP3 while keeping the shown text in step with the audio.
 * onCreate fills the picker titles, finds the storage folder, places the views in proportion to
 * the screen and shows record 1 of prayer 1. Play and the picker check for the audio file on
 * storage and, if it is absent, offer to download it. Accepting starts a chain on the main thread:
 * download_file, then showDialog, then onPrepareDialog, which starts ProgressThread.
 * ProgressThread copies the stream in the background while handler_dow shows progress, moves the
 * finished file into place and hands over to h_downloader. All of this works through shared
 * activity fields: the player, the database, the stream pair and the byte counters.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class Niaz extends Activity{

	private TextView txt_dua;
	private EditText Arabic;
	private EditText farsi;
	private SeekBar  mSeekBar;
	private ImageButton next_t;
	private ImageButton prior_t;
	private ImageButton select_d;
	private ImageButton play_d;
	private TextView txt_time_curent;
	private TextView txt_time_all;
	Button button;
	
	public  SQLiteDatabase db;	
	/**
	 * The ID_DOUA key used in both queries and in the audio file name; it starts at 1 so the first
	 * prayer shows on launch.
	 */
	public int id_dua = 1;
    /**
     * Zero-based row of the picker, shown as the checked item; SELECT_DOUA derives id_dua from it.
     */
    public int id_dua_MENU = 0;	
    /**
     * RECNO of the record on screen; set_text changes it only when the requested row exists.
     */
    public  int recno = 1;
	/**
	 * Picker titles, where the index is id_dua_MENU and not id_dua.
	 */
	final String[] items = new String[43];	
	/**
	 * Posted once a second while audio plays; updatePosition posts it again each time, so the loop
	 * ends once the player is paused or gone.
	 */
	private final Runnable updatePositionRunnable = new Runnable()
	{
		public void run()
		{
			updatePosition();
		}// end run
	}; // end Runnable

	/**
	 * Bound to the thread that builds the activity, so the posted runnable touches views on the UI
	 * thread.
	 */
	private Handler mHandler = new Handler();

	private MediaPlayer mMediaPlayer = null;
	
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        items[0] = "دعای عهد";        
        items[1] = "دعای توسل";
        items[2] = "دعای کمیل";
        items[3] = "مناجات حضرت علی علیه السلام";
        items[4] = "ربنا";
        items[5] = "دعای ابوحمزه ثمالی";
        items[6] = "دعای افتتاح";
        items[7] = "دعای سحر";
        items[8] = "دعای جوشن کبیر";
        items[9] = "حدیث شریف کساء";
        items[10] = "زیارت جمامع کبیره";
        items[11] = "زیارت عاشورا";
        items[12] = "دعای ندبه";
        items[13] = "دعای روز اول ماه مبارک رمضان";
        items[14] = "دعای روز دوم ماه مبارک رمضان";
        items[15] = "دعای روز سوم ماه مبارک رمضان";
        items[16] = "دعای روز چهارم ماه مبارک رمضان";
        items[17] = "دعای روز پنجم ماه مبارک رمضان";
        items[18] = "دعای روز ششم ماه مبارک رمضان";
        items[19] = "دعای روز هفتم ماه مبارک رمضان";
        items[20] = "دعای روز هشتم ماه مبارک رمضان";
        items[21] = "دعای روز نهم ماه مبارک رمضان";
        items[22] = "دعای روز دهم ماه مبارک رمضان";
        items[23] = "دعای روز یازدهم ماه مبارک رمضان";
        items[24] = "دعای روز دوازدهم ماه مبارک رمضان";
        items[25] = "دعای روز سیزدهم ماه مبارک رمضان";
        items[26] = "دعای روز چهاردهم ماه مبارک رمضان";
        items[27] = "دعای روز پانزدهم ماه مبارک رمضان";
        items[28] = "دعای روز شانزدهم ماه مبارک رمضان";
        items[29] = "دعای روز هفدهم ماه مبارک رمضان";
        items[30] = "دعای روز هجدهم ماه مبارک رمضان";
        items[31] = "دعای روز نوزدهم ماه مبارک رمضان";
        items[32] = "دعای روز بیستم ماه مبارک رمضان";
        items[33] = "دعای روز بیست و یکم ماه مبارک رمضان";
        items[34] = "دعای روز بیست و دوم ماه مبارک رمضان";
        items[35] = "دعای روز بیست و سوم ماه مبارک رمضان";
        items[36] = "دعای روز بیست و چهارم ماه مبارک رمضان";
        items[37] = "دعای روز بیست و پنجم ماه مبارک رمضان";
        items[38] = "دعای روز بیست و ششم ماه مبارک رمضان";
        items[39] = "دعای روز بیست و هفتم ماه مبارک رمضان";
        items[40] = "دعای روز بیست و هشتم ماه مبارک رمضان";
        items[41] = "دعای روز بیست و نهم ماه مبارک رمضان";
        items[42] = "دعای روز سی ام ماه مبارک رمضان";
        
        // Download URLs are this base plus a folder and a file name, as download_file concatenates
        // them.
        site_path = getString(R.string.vps_server_path);
        fnd_path fp = new fnd_path();
        // An empty result means no existing folder was found, so the next line creates one; later
        // paths are plain concatenations, so this value is used as a prefix.
        sd_path = fp.find_exist_path(getString(R.string.base_path));
        
        if (sd_path.length() < 1) 
        	sd_path = fp.creat_path(getString(R.string.base_path));

		// The orientation is fixed to portrait so the width and height read below keep matching
		// the proportions used for layout.
		setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.niaz);       
		// Every view is placed on a 700 by 1225 grid scaled to the real screen, multiplying before
		// dividing to keep integer precision; on a 1080 by 1920 screen, for example, Arabic gets y
		// = 255*1920/1225 = 399 and width = 699*1080/700 = 1078.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		int w_m = display.getWidth();  
		int h_m = display.getHeight();  
    
		txt_dua = (TextView)findViewById(R.id.dua_titile);        	
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(txt_dua.getLayoutParams());
		layoutParams.x = 1*w_m/700;
		layoutParams.y = 35*h_m/1225;
		layoutParams.width = 698*w_m/700;
		layoutParams.height = 90*h_m/1225; 	
		txt_dua.setLayoutParams(layoutParams);
		
		Arabic = (EditText) findViewById(R.id.arbic_text);
		AbsoluteLayout.LayoutParams layoutParams1 = new AbsoluteLayout.LayoutParams(Arabic.getLayoutParams());
		layoutParams1.x = 1*w_m/700;
		layoutParams1.y = 255*h_m/1225;
		layoutParams1.width = 699*w_m/700;
		layoutParams1.height = 211*h_m/1225; 	
		Arabic.setLayoutParams(layoutParams1);

		farsi = (EditText) findViewById(R.id.farsi_text);
		AbsoluteLayout.LayoutParams layoutParams2 = new AbsoluteLayout.LayoutParams(farsi.getLayoutParams());
		layoutParams2.x = 1*w_m/700;
		layoutParams2.y = 500*h_m/1225;
		layoutParams2.width = 699*w_m/700;
		layoutParams2.height = 210*h_m/1225; 	
		farsi.setLayoutParams(layoutParams2);	
		
		mSeekBar  = (SeekBar)findViewById(R.id.seekBar);
		AbsoluteLayout.LayoutParams layoutParams3 = new AbsoluteLayout.LayoutParams(mSeekBar.getLayoutParams());
		layoutParams3.x = 49*w_m/700;
		layoutParams3.y = 820*h_m/1225;
		layoutParams3.width = 598*w_m/700;		
		// Only x, y and width are set here, so the seek bar keeps the height from its layout.
		mSeekBar.setLayoutParams(layoutParams3);	
		
		txt_time_curent   = (TextView)findViewById(R.id.curent_time);        	
		AbsoluteLayout.LayoutParams layoutParams4 = new AbsoluteLayout.LayoutParams(txt_time_curent.getLayoutParams());
		layoutParams4.x = 55*w_m/700;
		layoutParams4.y = 900*h_m/1225;
		layoutParams4.width = 150*w_m/700;
		layoutParams4.height = 70*h_m/1225; 	
		txt_time_curent.setLayoutParams(layoutParams4);
		
		txt_time_all   = (TextView)findViewById(R.id.all_time);        	
		AbsoluteLayout.LayoutParams layoutParams5 = new AbsoluteLayout.LayoutParams(txt_time_all.getLayoutParams());
		layoutParams5.x = 500*w_m/700;
		layoutParams5.y = 900*h_m/1225;
		layoutParams5.width = 150*w_m/700;
		layoutParams5.height = 70*h_m/1225; 	
		txt_time_all.setLayoutParams(layoutParams5);


		next_t = (ImageButton)findViewById(R.id.next_txt);        	
		AbsoluteLayout.LayoutParams layoutParams6 = new AbsoluteLayout.LayoutParams(next_t.getLayoutParams());
		layoutParams6.x = 66*w_m/700;
		layoutParams6.y = 980*h_m/1225;
		layoutParams6.width = 103*w_m/700;
		layoutParams6.height = 40*h_m/1225; 	
		next_t.setLayoutParams(layoutParams6);
		
		play_d   = (ImageButton)findViewById(R.id.play);        	
		AbsoluteLayout.LayoutParams layoutParams7 = new AbsoluteLayout.LayoutParams(play_d.getLayoutParams());
		layoutParams7.x = 310*w_m/700;
		layoutParams7.y = 980*h_m/1225;
		layoutParams7.width = 83*w_m/700;
		layoutParams7.height = 40*h_m/1225; 	
		play_d.setLayoutParams(layoutParams7);
		
		prior_t   = (ImageButton)findViewById(R.id.prior_text);        	
		AbsoluteLayout.LayoutParams layoutParams8 = new AbsoluteLayout.LayoutParams(prior_t.getLayoutParams());
		layoutParams8.x = 535*w_m/700;
		layoutParams8.y = 980*h_m/1225;
		layoutParams8.width = 96*w_m/700;
		layoutParams8.height = 40*h_m/1225; 	
		prior_t.setLayoutParams(layoutParams8);
		
		select_d   = (ImageButton)findViewById(R.id.e_doua);        	
		AbsoluteLayout.LayoutParams layoutParams9 = new AbsoluteLayout.LayoutParams(select_d.getLayoutParams());
		layoutParams9.x = 230*w_m/700;
		layoutParams9.y = 1100*h_m/1225;
		layoutParams9.width = 230*w_m/700;
		layoutParams9.height = 70*h_m/1225; 	
		select_d.setLayoutParams(layoutParams9);
        
        // The first record is shown before any listener exists, so the screen is never blank.
        set_text(id_dua, recno);
        
        next_t.setOnClickListener(new Button.OnClickListener() 
        {
            public void onClick(View v)
            {
            	// Asks for the next record; past the last one set_text finds no row and nothing
            	// changes. While playing, the audio jumps to start_ms, and updatePosition
            	// refreshes the bar and rearms its timer.
            	set_text(id_dua, recno +1);
            	if (mMediaPlayer != null)
            		if (mMediaPlayer.isPlaying()) 
            		{
            			mMediaPlayer.pause();
            			mMediaPlayer.seekTo(start_ms);
            			mMediaPlayer.start();
            			updatePosition();
            		}                	
            }});  
        
        prior_t.setOnClickListener(new Button.OnClickListener() 
        {
            public void onClick(View v)
            {
            	// Same as next, one record back; below record 1 there is no row, so start_ms stays
            	// and playback restarts the current record.
            	set_text(id_dua, recno -1);
            	if (mMediaPlayer != null)
            		if (mMediaPlayer.isPlaying()) 
            		{
            			mMediaPlayer.pause();
            			mMediaPlayer.seekTo(start_ms);
            			mMediaPlayer.start();
            			updatePosition();
            		}
            }});    
        
        
        select_d.setOnClickListener(new Button.OnClickListener() 
        {
            public void onClick(View v)
            {
            	SELECT_DOUA();
            }});
            
        select_d.setOnClickListener(new Button.OnClickListener() 
        {
            public void onClick(View v)
            {
            	SELECT_DOUA();
            }}); 
        
        play_d.setOnClickListener(new Button.OnClickListener() 
        {
            public void onClick(View v)
            {
            	// The file name is padded to three digits: id 7 gives "007" and id 21 gives "021",
            	// giving sd_path + "Niaz/021.mp3".
            	String fn;            	            		
            	if (id_dua < 10)            		
            		fn = "00"+String.valueOf(id_dua);
            	else if (id_dua < 100)            		
            		fn = "0" + String.valueOf(id_dua);
            	else
            		fn = String.valueOf(id_dua);
            	
            	String file_name = sd_path+"Niaz/"+fn + ".mp3";
				// Playback starts only when the file is already on storage; otherwise
				// file_exist_download may offer a download and returns false.
				if (file_exist_download(file_name, fn + ".mp3")) 
				{
					startPlaying(file_name);						
				}          	
            }});
        
        // Seek bar units are seconds, since startPlaying sets the maximum to duration/1000, so
        // progress*1000 gives the millisecond target.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
    @Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
			}// end onSTopTrackingTouch

    @Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}// end onStartTrackingTouch

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    	if(mMediaPlayer != null)
    	{
    		// setProgress from updatePosition arrives with fromUser false, so only a drag seeks
    		// and the timer does not feed back into the player.
    		if (fromUser)
    		{
            mMediaPlayer.pause();				
            mMediaPlayer.seekTo(progress * 1000);
            mMediaPlayer.start();
            updatePosition();
          }
        }// end if
      }// end onProgressChanged
		});// end anonymous innerclass

    }// end Oncreate

    @Override
    protected void onDestroy()  
    {
      super.onDestroy();
      // Pauses, then releases the player and closes the database.
      if (mMediaPlayer != null)
      { 
	      mMediaPlayer.pause();  	  
	      mMediaPlayer.release();
	      mMediaPlayer = null;
      }
      // db is opened lazily by set_text or set_text_media, so it may still be null here.
      if (db != null)
	      db.close();
    }

    private void updatePosition()
    {
    	  // Any pending tick is cancelled first, so calls from click handlers do not stack a
    	  // second one-second loop.
    	  mHandler.removeCallbacks(updatePositionRunnable);
    	  
		if (mMediaPlayer != null)
		{			
			// Divided by 1000 to match the seek bar's second units.
			int mCurrentPosition = mMediaPlayer.getCurrentPosition() / 1000;
			mSeekBar.setProgress(mCurrentPosition);
			int position = mMediaPlayer.getCurrentPosition();			
			// Shows the text whose START..END range contains the audio position, so the lines
			// follow the recitation.
			set_text_media(id_dua, position);
			
			long timestamp1 = mMediaPlayer.getCurrentPosition();
			// For example, 3,725,000 ms gives sec = 3725 % 60 = 5, min = 62 % 60 = 2 and hr = 1,
			// shown as "01:02:05".
			long sec1= timestamp1/1000 % 60;
			long min1= timestamp1/60000 % 60;
			long hr1= timestamp1/3600000 % 24;
			txt_time_curent.setText(String.format("%02d:%02d:%02d",hr1, min1, sec1));
			
			long timestamp2= mMediaPlayer.getDuration();
      long sec2= timestamp2/1000 % 60;
      long min2= timestamp2/60000 % 60;
      long hr2= timestamp2/3600000 % 24;
			txt_time_all.setText(String.format("%02d:%02d:%02d",hr2, min2, sec2));            
		}
		
	 	// The loop is rescheduled only while audio is playing; after a pause it stays stopped
	 	// until startPlaying or a click restarts it.
	 	if (mMediaPlayer != null)
      if (mMediaPlayer.isPlaying())
      {
    	  mHandler.postDelayed(updatePositionRunnable, 1000);
      }
    }// end updatePosition
	
    /**
     * Acts as a play/pause toggle. A playing player is paused. An existing paused player resumes
     * and ignores fn. Only when no player exists is fn loaded, so changing the file needs the old
     * player released first, as SELECT_DOUA does.
     */
    private void startPlaying(String fn) 
    {
    	if (mMediaPlayer != null)
    		if (mMediaPlayer.isPlaying()) 
            {
    			mMediaPlayer.pause(); 
    			return;
    		}
    	
        if (mMediaPlayer == null) 
          mMediaPlayer = new MediaPlayer();
        else 
        {        	
        	mMediaPlayer.start();
      	    mHandler.postDelayed(updatePositionRunnable,1000);        	
        	return;
        }
        try 
        {
          mMediaPlayer.setDataSource(fn);
          // prepare() is synchronous and returns once the local file is ready, so getDuration
          // below is valid.
          mMediaPlayer.prepare();
          mMediaPlayer.start();
          // For example, a duration of 185,400 ms gives a maximum of 185 seconds.
          mSeekBar.setMax(mMediaPlayer.getDuration() / 1000);
          mHandler.postDelayed(updatePositionRunnable, 1000);          
         } 
        catch (IOException e)
        {
          // An unreadable file leaves no player, so the next tap builds a new one.
          mMediaPlayer.release();
          mMediaPlayer = null;
        }
    }
    
	/**
	 * Loads one record of a prayer. recno and start_ms change only when the row exists, so next or
	 * prior past either end leaves the screen and the seek target as they are.
	 */
	public void set_text(int id_doua, int id_recno)
	{
		// The database is opened once from the app's database folder and reused until onDestroy
		// closes it.
		if (db == null)			
	  	db = SQLiteDatabase.openDatabase(getDatabasePath("Niaz001.db").getPath(), null,SQLiteDatabase.CREATE_IF_NECESSARY); 
		// Both keys are ints turned to text, and only the first row returned is used.
		Cursor cursor_tbl =  db.rawQuery("SELECT ARABIC,FARSI,START FROM tab_niaz where ID_DOUA=" + String.valueOf(id_doua) + " and RECNO=" + String.valueOf(id_recno), null);
		if (cursor_tbl.getCount() > 0) 
		{
			cursor_tbl.moveToFirst();
			recno = id_recno;
			Arabic.setText(cursor_tbl.getString(0));
			farsi.setText(cursor_tbl.getString(1));
			// start_ms is where next and prior seek while playing; seekTo takes milliseconds.
			start_ms = cursor_tbl.getInt(2);
	  }
		cursor_tbl.close();		
	}
	
	public void set_text_media(int id_doua, int pos)
	{
		if (db == null)			
	  	db = SQLiteDatabase.openDatabase(getDatabasePath("Niaz001.db").getPath(), null,SQLiteDatabase.CREATE_IF_NECESSARY); 
		// Both bounds are strict: with rows spanning 0 to 4000 and 4000 to 9000, position 4000
		// matches neither row and the previous text stays on screen.
		Cursor cursor_tbl =  db.rawQuery("SELECT ARABIC,FARSI FROM tab_niaz where ID_DOUA=" + String.valueOf(id_doua) + " and START<" + String.valueOf(pos) + " and END>" + String.valueOf(pos), null);		
		if (cursor_tbl.getCount() > 0) 
		{
			cursor_tbl.moveToFirst();
			Arabic.setText(cursor_tbl.getString(0));
			farsi.setText(cursor_tbl.getString(1));
	  }
		cursor_tbl.close();		
	}
	
	public void  SELECT_DOUA()
	{
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The title reads roughly "please choose the prayer you want".
        builder.setTitle("لطفا دعای مورد نظر را انتخاب نمایید");
        builder.setSingleChoiceItems(items, id_dua_MENU, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) 
            {
            	id_dua_MENU =  item;
            	// Reset so the new prayer begins at its first record.
            	recno = 1;
            	// Rows 0 to 12 map to ids 1 to 13 and rows 13 to 42 map to ids 21 to 50, so ids 14
            	// to 20 are never picked; row 13 gives id 21 and file "021.mp3".
            	if (id_dua_MENU > 12) 
            		id_dua = id_dua_MENU +8;
            	else 
            		id_dua = id_dua_MENU +1;

            	dialog.dismiss();
            	txt_dua.setText(items[item]);
            	set_text(id_dua, recno);
            	// The old player is stopped and released so startPlaying builds a new one with the
            	// new prayer's file instead of resuming the old audio.
            	if(mMediaPlayer != null)
            	{ 
            		mMediaPlayer.stop();  		
            		mMediaPlayer.release();
            		mMediaPlayer = null;
            	}
            	
            	String fn;
            	if (id_dua < 10)            		
            		fn = "00"+String.valueOf(id_dua);
            	else if (id_dua < 100)            		
            		fn = "0" + String.valueOf(id_dua);
            	else
            		fn = String.valueOf(id_dua);            	
            	
            	
            	String file_name = sd_path+"Niaz/"+fn + ".mp3";            
				// Plays the new prayer at once when its file is present, or offers the download
				// otherwise.
				if (file_exist_download(file_name, fn + ".mp3")) 
				{
					startPlaying(file_name);						
				}
            }
        });
        AlertDialog alert = builder.create();
        alert.show(); 
	}
	
	/**
	 * Returns true only when f_name exists. Otherwise it returns false: at once while a download
	 * runs or a prompt is open, or after opening a Yes/No prompt. Both callers pass sd_path +
	 * "Niaz/" + name together with that name, so the one-entry list built below matches index 0.
	 */
	public boolean file_exist_download(String f_name, String name_file)
	{
		File f=new File (f_name);    			        		
		if (f.exists()) 
			return true;
    
	  // url_download is non-empty from download_file until success or failure clears it.
	  if (url_download.length() > 0)
		  return false; //  download in progress wait.
  	
	  if (show_dialog)
		  return false;
		
		make_list_download(name_file);					
	  
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	  // Reset to -1 so the button loops can tell whether f_name matched an entry in the list.
	  id_download = -1;
	  
      // The message reads roughly "do you want to download this file?".
      builder.setMessage("آیا مایل به دانلود فایل مورد نظر می باشید؟")
      .setCancelable(false)        		  
      .setPositiveButton("بله", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id){
        	
        	  show_dialog = false;
        	  
        	  for (int i = 0; i < lst_file_Str.length; i++)
        	  {
        		    if (f_name.equalsIgnoreCase(sd_path + lst_file_Dir[i] + lst_file_Str[i]))
        		    {
        		    	id_download = i;
        		    	break;
        		    }        		  
        	  }
        	  // No match selects single-file mode 5000 and stores the target path; a match starts
        	  // the list download.
        	  if (id_download == -1) 
        	  {
        		  id_download = 5000;
        		  //single_page_download 
        		  f_single_download = f_name;
        	  }
        	  else
        		  download_all();
          }
      })
      .setNegativeButton("خیر", new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id){
         	  show_dialog = false;
        	  for (int i = 0; i < lst_file_Str.length; i++)
        	  {
        		    if (f_name.equalsIgnoreCase(sd_path + lst_file_Dir[i] + lst_file_Str[i]))
        		    {
        		    	id_download = i;
        		    	break;
        		    }        		  
        	  }
        	  if (id_download == -1) {
        	  }
              dialog.cancel();
          }
      });
      
      AlertDialog alert = builder.create();
      alert.show();
      // show() returns without waiting for a button, so the flag is set before either button can
      // run, and both buttons clear it.
      show_dialog = true;
      url_download = "";
	  return false;
	}
	
    /**
     * Managed dialog id: showDialog builds it through onCreateDialog the first time and calls
     * onPrepareDialog every time; removeDialog drops it, so the next download gets a fresh
     * message.
     */
    static final int PROGRESS_DIALOG = 10;
    ProgressDialog progressDialog;    
    ProgressThread progressThread;
    FileOutputStream fos;
    InputStream is; 
    
    @Override
    protected Dialog onCreateDialog(int id) {
       switch(id) {
       case PROGRESS_DIALOG:
     	  
           progressDialog = new ProgressDialog(Niaz.this);
           progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
           if (id_download == 5000) 
		        progressDialog.setMessage("Downloading..." + f_single_download);
		    else             
        	    progressDialog.setMessage("Downloading..." + lst_file_Dir[id_download] + lst_file_Str[id_download]);
           
           // The maximum is the byte count from the Content-Length header, which matches the byte
           // counter that handler_dow shows as progress.
           progressDialog.setMax(downoad_size);
           return progressDialog;
       default:
           return null;
       }
    }
    
    @Override
   protected void onPrepareDialog(int id, Dialog dialog) 
    {        
      switch(id)
      {
        case PROGRESS_DIALOG:
	       // Runs on each showDialog, so each download starts its own thread reading the is and
	       // fos fields that download_file just opened.
	       progressDialog.setProgress(0);
	       progressDialog.setCancelable(false);
	       progressThread = new ProgressThread(handler_dow);
	       progressThread.start();
         break;
        default:
      }  
    }

    private void un_lock_screen()
    {
	  }
 
	  /**
	   * Copies is to fos in 1 KB chunks off the main thread and posts a message after each chunk;
	   * the handler reads the shared downoaded_size field, not msg.arg1.
	   */
	  class ProgressThread extends Thread {
       
      Handler mHandler;
      int mState;
      int total;
 
      ProgressThread(Handler h) {
          mHandler = h;
      }
 
      public void run() 
      {
         byte[] buffer = new byte[1024];
         total = 0;
         int len1;
         try {
           while ((len1 = is.read(buffer)) != -1) 
           {							
  					 downoaded_size += len1;
  					 fos.write(buffer, 0, len1);
  									
        	   Message msg = mHandler.obtainMessage();
        	   msg.arg1 = total;
        	   mHandler.sendMessage(msg);
  					 total++;
           }				
           // The stream may end early when the connection drops; that is a failed read too.
           if (downoaded_size != downoad_size)
             throw new IOException("connection closed before the whole file arrived");
           fos.close();
           is.close();	
	       }
         catch (IOException e) 
	       {
        	try
        	{
        	  fos.close();
        	  is.close();
        	}
        	catch (IOException e1) {}
        	// -300 is the failure mark that handler_dow checks before anything else.
        	downoaded_size = -300;
        	Message msg = mHandler.obtainMessage();
 	        msg.arg1 = total;
 	        mHandler.sendMessage(msg);
 	        total++;
	       }
      }
   };
   
   
   /**
    * Set from Content-Length by download_file; -1 until the first download.
    */
   public  int downoad_size = -1;
   public  int downoaded_size = -1;
   
    final Handler handler_dow = new Handler() 
    {
      public void handleMessage(Message msg) 
      {
    	// On failure the busy flag and the dialog are cleared, a toast asks the user to connect
    	// and retry, and the read timeout doubles: 20000, then 40000, then 80000 ms.
    	if (downoaded_size == -300) {
			url_download = "";
    		removeDialog(PROGRESS_DIALOG) ;			
			Toast.makeText(getApplicationContext(), "لطفا به اینترنت متصل شوید و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
			site_path = getString(R.string.vps_server_path);
			timeout_download *= 2;
    	    return;
        }
    	  
        progressDialog.setProgress(downoaded_size);
        // The download counts as done when the bytes read equal Content-Length.
        if (downoaded_size == downoad_size)
        { 
          File from = new File(sd_path + "download.fw"); 
          File to; 
					if (id_download == 5000)          
					  to = new File(f_single_download);
					else
            to = new File(sd_path + lst_file_Dir[id_download] + lst_file_Str[id_download]); 
          // The data is written to download.fw and only renamed to its target once complete, so
          // file_exist_download does not see the target until the copy has finished.
          from.renameTo(to); 
          url_download = ""; 
          removeDialog(PROGRESS_DIALOG) ;
          // The next step runs 100 ms later from the main handler, after this message has been
          // handled.
          handler_downloader.postDelayed(h_download, 100);
        }
      }
    };
    
    
    final private Handler handler_downloader = new Handler();
     
    final private Runnable h_download = new Runnable(){
      public void run() {
    	  h_downloader();
      }
    };   
  
  /**
   * Continues a list download: while find_next_downloadd is set, it fetches the next missing file.
   * With the one-entry list, the second pass finds nothing and clears the flag.
   */
  public void h_downloader()
  {
	handler_downloader.removeCallbacks(h_download);	
      
    if (id_download == 5000) 
    	un_lock_screen();

    if (find_next_downloadd)
    {
      id_download = find_2_download(); 
      if(id_download > -1) {
        download_file("");
      }
      else
       un_lock_screen();
   }
   else
     un_lock_screen();
  }
   
  private int find_2_download()
  {
	  // Returns the index of the first list entry not on storage; when all entries are present it
	  // clears find_next_downloadd and returns -1.
	  for (int i = 0; i < lst_file_Str.length; i++)
	  {    		    
		  File chek_file = new File(sd_path + lst_file_Dir[i] + lst_file_Str[i]);
		  if (!chek_file.exists()) 
			  return i;
	  }	  
	  find_next_downloadd = false;
	  return -1;
  }
  
  public void download_all()
  {
 	 // If nothing is missing, id_download becomes -1 and download_file does nothing.
 	 id_download = find_2_download();
 	 find_next_downloadd = true;
 	 download_file("");	

  }
  
  public boolean find_next_downloadd = false;
  
  /**
   * url_download_deflt is used only in single-file mode 5000; list entries build their URL from
   * site_path. The response is written to download.fw, and a gzip-encoded body is unwrapped as it
   * is read.
   */
  public void download_file(String url_download_deflt)
  {   
   if (id_download >= 0)
   {
	if (id_download != 5000) 
	{
	 // The target folder is created in advance so the later rename into it has a place to go.
	 File dir_chek =  new File(sd_path + lst_file_Dir[id_download]);
	 if (!dir_chek.exists()) 
	   dir_chek.mkdirs();
	}
          
    try 
    {
      if (id_download == 5000)
    	  url_download = url_download_deflt; 
      else
        url_download = site_path + lst_file_Dir[id_download] + lst_file_Str[id_download]; 
      URL url = new URL(url_download);
      HttpURLConnection c = (HttpURLConnection) url.openConnection();
      c.setReadTimeout(timeout_download);
      c.setRequestMethod("GET");
      String f_download = sd_path + "download.fw";		
      File file = new File(f_download);
      // Any leftover temporary file from an earlier attempt is removed before writing.
      file.delete();
      fos = new FileOutputStream(f_download);
      if ("gzip".equals(c.getContentEncoding())) 
      {
        is = new GZIPInputStream(c.getInputStream());
      } 
      else 
      {
        is = c.getInputStream();
      }
      downoad_size = c.getContentLength();
      downoaded_size = 0;
		// A length under 100 bytes, including -1 when the header is missing, is treated as a
		// failed connection, with the same retry steps as the catch block.
		if (downoad_size < 100)
		{
			url_download = "";
			fos.close();
			is.close();
			c.disconnect();
			Toast.makeText(getApplicationContext(), R.string.connect_to_internet_and_try_again, Toast.LENGTH_LONG).show();
			site_path = getString(R.string.vps_server_path);
			timeout_download = timeout_download * 2;
		}
		else
          showDialog(PROGRESS_DIALOG);
	} 
    catch (IOException e) 
    {
      url_download = "";
	  e.printStackTrace();
	  // download.fw may already be open when the connection fails.
	  try
	  {
	    if (fos != null)
	      fos.close();
	  }
	  catch (IOException e1) {}
	  Toast.makeText(getApplicationContext(), R.string.connect_to_internet_and_try_again, Toast.LENGTH_LONG).show();
		site_path = getString(R.string.vps_server_path);
		timeout_download = timeout_download * 2;
    }
    }//download
 }
  
  public  String sd_path = "b";
  // 5000 marks a single-file download outside the download list
  static int id_download = -1;
  public int all_index = -1;
  public int indexed = -1;  
  public String[] lst_file_Str;
  public String[] lst_file_Dir; 
  
  /**
   * Read timeout in milliseconds, doubled after each failed download.
   */
  int  timeout_download  = 20000;
  /**
   * Non-empty while a download runs; file_exist_download uses it to refuse new offers.
   */
  String url_download = "";
  public String site_path = "b";  
  public String site_path_onlie = "a";
  /**
   * True while the Yes/No download prompt is on screen.
   */
  boolean show_dialog = false;
  public String f_single_download = "";  
  int start_ms = 0;
  
  /**
   * Builds a one-entry download list in the "Niaz/" folder, which the button handlers and
   * find_2_download search.
   */
  public void make_list_download(String name_file)
  {
	lst_file_Str = new String[1];
	lst_file_Dir = new String[1];
	lst_file_Dir[0] = "Niaz/";
	lst_file_Str[0] = name_file;
  }
}//calss
