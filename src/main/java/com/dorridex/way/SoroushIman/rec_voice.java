/*
 * Records 16 kHz mono 16-bit PCM from the microphone into sd_path + "tmp.rec" on a background
 * thread, muting audio until it rises above a measured noise floor, then scores the utterance.
 * startRecording resets the detection state, starts the recorder and thread, and begins
 * updateFrequency's 100 ms polling on the calling thread's Handler. The loop marks st_pos and
 * en_pos from the file position. Once en_pos is set, the poller calls do_all, which stops
 * recording and passes the audio through MFCC_DTW and saveauto. It then compares the result with
 * fet.fet and finishes the activity with a result. A noisy background cancels the activity
 * instead.
 */
package com.dorridex.way.SoroushIman;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class rec_voice {
    private static final int RECORDER_SAMPLERATE = 16000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    private AudioRecord recorder = null;
    public Voicer activity_1;
    public String sd_path;
    public Panel_Record panel_rec;
    private Thread recordingThread = null;
    private volatile boolean isRecording = false;
    public int id_serach=0;
    public int id_joze=0;
    public float mic_sen=1;
    public int id_language=0;
    public int rec_mod=0;

	int ph = 1;
    public int count_big=0;
	public int st=0;
	public int st_pos=0;
	public int en_pos=0;
	public int cnt_zero=0;
	public int cnt_big=0;
    public volatile boolean finish_touch=false;
    public int frm_cnt=0;
    public int max_in_frm=0;
    public boolean noisy_place=false;
    public boolean can_wr=false;
	protected short lst_show[]=new short[10];

	public void startRecording() {
		// The buffer is the platform minimum for this format. lst_show is sized to half of it, one
		// slot per 2-byte sample.
		bufferSize = AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING, bufferSize);
        frm_cnt=0;
        max_in_frm=0;
		count_big=0;
		st_pos=0;
		cnt_zero=0;
		can_wr=false;
        recorder.startRecording();
        isRecording = true;
        recordingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    writeAudioDataToFile();
                }
            },"AudioRecorder Thread");
        lst_show=new short[bufferSize/2];
        recordingThread.setPriority(Thread.MAX_PRIORITY);
        recordingThread.start();
		updateFrequency() ;
    }

	private int bufferSize = 0;

	private void writeAudioDataToFile() {
		byte data[] = new byte[bufferSize];
		byte data_wr[] = new byte[bufferSize];
		int read = 0;
		String filename = sd_path + "tmp.rec";
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		panel_rec.prosses=false;
		short data_frm[] =new short[160];

		if (null != os) {
			while (isRecording) {
				read = recorder.read(data, 0, bufferSize);
 				int k=0;
				int x_id=0;
				// With ph = 1, x_div = 250/1*128 = 32000 and x_plus = 1/2 = 0, so display values
				// are sample/32000, in -1..1.
				int x_div=250/ph*128 ;
				int x_plus=ph/2;
				boolean end_f;
				short max = (short) -9999;
				short min = (short) 9999;
				int j=0;
				for (int i = 0; i < bufferSize; i += 2) {
					// Little-endian reassembly: the shifted high byte keeps its sign, and the low
					// byte is masked to 0..255 so it does not.
					data_frm[j] = (short) (data[i + 1] << 8 | (data[i]&0xff));
					// Maps a sample to 0..511, e.g. -32768/128+256 = 0 and 32767/128+256 = 255+256
					// = 511. The min and max of these give a frame's peak-to-peak range.
					short level=(short) ((data_frm[j])/128+256);
					if (min>level) min=level;
					if (max<level) max=level;
					if (x_id<lst_show.length) lst_show[x_id]=(short) (data_frm[j]/ x_div+x_plus);
					x_id++;
					j++;
					end_f=false;

					// a frame ends every 160 samples or at the end of the buffer
					if ((j%160) == 0) end_f=true;
					if ((i+2>=bufferSize)) end_f=true;
					if (end_f){
						// Peak-to-peak range in level units, e.g. levels 200..330 give c_s = 130.
						int c_s=Math.abs(max-min);
						panel_rec.max_voic= c_s;
                        // frames 13..39 measure the background noise level
                        if ((frm_cnt>12)&(frm_cnt<40)){
                            // max_in_frm keeps the loudest of those frames as the noise floor.
                            // Above 470 the place is flagged noisy, which updateFrequency turns
                            // into a cancel.
                            if (c_s>max_in_frm) max_in_frm=c_s;
                            if (max_in_frm>470) noisy_place=true;
                        }
						// Nothing is written during the first 40 frames, and a run of more than 20
						// quiet frames turns writing off until a loud frame sets can_wr again
						// below.
						if (frm_cnt<40|cnt_zero>20) can_wr=false;
						for (int h=0;h<j;h++){
							// Samples are zeroed, not dropped, when the frame is not louder than
							// the floor, during calibration, or while writing is off. The file
							// therefore grows by a full buffer on every pass.
							if (((max_in_frm>c_s))|(frm_cnt<40)|(can_wr==false)) data_frm[h]=0;
                            data_wr[k] =(byte) (data_frm[h] & 0xff);
                            data_wr[k+1] =(byte) (data_frm[h]>>8 & 0xff);
							k=k+2;
						}
						j=0;
						panel_rec.ready_record=frm_cnt>40;
                        // While writing is off and fewer than 5 loud frames were counted, the
                        // count restarts, so brief bursts do not build toward the 20 needed to
                        // mark a start.
                        if ((can_wr==false)&(count_big<5)) count_big=0;
					    // Speech starts once a frame beats the floor by more than 40, e.g. a floor
					    // of 200 needs c_s of 241 or more.
					    if ((frm_cnt>40)&(max_in_frm+40<c_s)) can_wr=true;
						if (can_wr) count_big++;
						// A zeroed c_s makes the next test count the frame as quiet. So a frame is
						// quiet when writing is off or it lies within 50 of the floor; a louder
						// frame resets the quiet run.
						if ((max_in_frm+50>c_s)|(can_wr==false)) c_s=0;
						if (max_in_frm+50>c_s) {
							cnt_zero++;
						} else {
							cnt_zero=0;
						}
						frm_cnt++;
                        
                        max = (short) -9999;
                        min = (short) 9999;
					}
				}
				if (can_wr==false) for (int l=0;l<lst_show.length;l++){
					   lst_show[l]=(short) (x_plus) ;
				}
				// Start mark: after more than 20 loud frames, st_pos is the file offset minus
				// 330*32 = 10560 bytes (0.33 s at 32000 bytes/s), never below 10560.
				if ((st_pos==0)&(count_big>20)&can_wr){
                    try {
						st_pos=(int) (os.getChannel().position());
						st_pos=st_pos-(330*32);
						if (st_pos<(330*32)) st_pos=330*32;
						panel_rec.is_recording=true;
					} catch (IOException e) {
						e.printStackTrace();
					}
                }
				// End mark: after more than 100 quiet frames following a start, or whenever
				// finish_touch is true. In that case it is overwritten on each pass, and it is
				// taken before this buffer is written.
				if (((en_pos==0)&((cnt_zero>100)&(st_pos>0)))|finish_touch) {
					try {
						en_pos=(int) (os.getChannel().position());
					}	 catch (IOException e) {
						e.printStackTrace();
					}
                }
                // Skipped only when read reports ERROR_INVALID_OPERATION.
                if (AudioRecord.ERROR_INVALID_OPERATION != read) {
					try {
						os.write(data_wr);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
           	}

			try {
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	

	public void updateFrequency() {
		if (isRecording) {
			// Reschedules itself every 100 ms while isRecording is true, so polling stops once
			// do_all calls stopRecording.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateFrequency();
				}
			},100);
            // A noise floor above the limit shows a message and ends the activity as cancelled.
            if (noisy_place){
                Toast.makeText(activity_1, "\u0644\u0637\u0641\u0627 \u0642\u0628\u0644 \u0627\u0632 \u0642\u0631\u0627\u0626\u062a \u0633\u06a9\u0648\u062a \u0631\u0627 \u0631\u0639\u0627\u06cc\u062a \u0641\u0631\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show();
                activity_1.setResult(Activity.RESULT_CANCELED,activity_1.getIntent() );
                activity_1.finish();
            }
			// en_pos > 0 means the loop found the end of speech. do_all then runs on this
			// Handler's thread, not on the recording thread.
			if (en_pos>0) {
				panel_rec.prosses=true;
				do_all();
			}
		}
}
	/**
	 * isRecording is cleared first so the recording loop exits, and the recording thread is waited
	 * for, so it never reads a released recorder and tmp.rec is whole and closed. A second call
	 * does nothing, because recorder is then null.
	 */
	public void stopRecording() {
		if (null != recorder) {
			isRecording = false;
			try {
				recordingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			recorder.stop();
			recorder.release();
			recorder = null;
			recordingThread = null;
		}
	}
	/**
	 * Maps a similarity to 0..99. For example, 50 gives (int) ((50 - 20) * 2.8F) = 83, and 60 gives
	 * 111, clamped to 99. Values below about 20.36 give 0.
	 */
	private int calculate_emtiaz(double mf0,int size){
        float x_dt=20;
        float x_zarb=2.8F;
        mf0=mf0-x_dt;
        mf0=(int)(mf0*x_zarb);
        if (mf0<1) mf0=0;
        if (mf0>99) mf0=99;
	    return (int) mf0;
    }
	private void do_all(){
		String f_in=sd_path+"tmp.rec";
		// Recording must stop first so tmp.rec is closed before it is read. st_pos picks where the
		// saved user.wav starts.
		stopRecording();
		Bundle b1 = new Bundle();
        b1.putInt("result_ahang", -12);
		MFCC_DTW mfcc=new MFCC_DTW();
        
		mfcc.save_for_play(f_in, sd_path+"user.wav", st_pos);
		String f_in_noise=sd_path+"user.wav";
		String f_out_noise=sd_path+"new_my_play_new_noise.wav";
		String f_out_no_s=sd_path+"fw.rec";
        // throws if saveauto did not return a number
        Integer.valueOf(activity_1.saveauto(f_in_noise,f_out_noise,f_out_no_s));
        // Intermediate files are removed; fw.rec is kept because the feature step below reads it.
        new File(sd_path+"tmp.rec").delete();
        new File(sd_path+"new_my_play_new_noise.wav").delete();
        mfcc.div_num_frm=1;
        mfcc.do_mfcc_2(sd_path+"fw.rec");
        File ffet=new File(sd_path+"fet.fet");
        // A missing fet.fet ends the activity as cancelled with a message. Otherwise the 0..99
        // score goes back under result_sehat with result code 220, alongside result_ahang = -12.
        if (!(ffet.exists())){
            Toast.makeText(activity_1, "\u0644\u0637\u0641\u0627 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0634\u0648\u06cc\u062f \u0648 \u062f\u0648\u0628\u0627\u0631\u0647 \u0627\u0645\u062a\u062d\u0627\u0646 \u06a9\u0646\u06cc\u062f", Toast.LENGTH_LONG).show();
            activity_1.setResult(Activity.RESULT_CANCELED,activity_1.getIntent() );
            activity_1.finish();
        }else
        {
            mfcc.load_from_file(sd_path+"fet.fet",2,-1);
            // mf0 = 100 - 100 * distance, e.g. a distance of 0.3 gives 70, which calculate_emtiaz
            // maps to (70-20)*2.8 = 140, clamped to 99.
            double mf0=100F-100F*mfcc.DTW_fast_new_2(1,MFCC_DTW.N_COF);

            b1.putInt("result_sehat", calculate_emtiaz(mf0, mfcc.RefSize));
            activity_1.getIntent().putExtras(b1);
            activity_1.setResult(220,activity_1.getIntent() );
            activity_1.finish();
        }
	}
	
}
