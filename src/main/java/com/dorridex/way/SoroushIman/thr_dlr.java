/*
 * Downloads queued files one at a time over HTTP into a shared temporary file and hands each
 * finished file to the Main activity. add_2_download appends a request and starts the chain when
 * idle. prepare_download copies the head request into the instance fields, skipping any request
 * for which load_online returns above zero. Download_tr connects on the calling thread, then
 * streams the body on its own thread. After a complete download, save_online stores the file and a
 * Handler post runs the follow-up for the item's kind, which calls prepare_download again; any
 * failure clears the whole queue.
 */
package com.dorridex.way.SoroushIman;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class thr_dlr {
    /**
     * Pending requests in order; index 0 is the one being downloaded and stays there until a later
     * prepare_download finds it stored and removes it.
     */
    public ArrayList<tlst_thr_dlr> lst_thr_dlr;
    /**
     * Copies of the head request's fields, read by Download_tr and the follow-up after the list
     * may have changed.
     */
    private String site_file, sd_file,tab_name;
    private int id_save, tag, kind;
    private Download_tr Download_tr;
    private URL url;
    /**
     * Opened by the Download_tr constructor and then read by its worker thread, so only one
     * download may use it at a time.
     */
    private HttpURLConnection connection;
    private Context context;
    /**
     * Content length of the current response; -555 until the first connection.
     */
    private int chk_site;
    // True from the end of a download until its follow-up runs; the follow-up starts the next item.
    private volatile boolean wait_chek = false;
    /**
     * Created with no Looper argument, so follow-ups run on the looper of the thread that built
     * this object.
     */
    private final Handler start_chek_download = new Handler();
  private final Runnable pstart_chek_download = new Runnable() {
            @Override
            public void run() {
                pstart_chek_download();
            }
  };

    public thr_dlr(Context mContext){
        super();
        lst_thr_dlr = new ArrayList<tlst_thr_dlr>();
        site_file="";
        sd_file="";
        tab_name="";
        id_save=0;
        tag=0;
        kind=0;
        chk_site=-555;
        context=mContext;
    }
    public void download() {
        Download_tr = new Download_tr("download");
    }
    // Runs the follow-up action for the finished item, then starts the next queued download
    private void pstart_chek_download(){
        // Drops any second pending post so the follow-up and the next download start once.
        start_chek_download.removeCallbacks(pstart_chek_download);
        wait_chek = false;
        if(kind==1) {
            ((Main)context).pv.reload_bak(id_save);
        }
        // A surah that lands after the page has gone starts no playback on its released player.
        if(kind==2 && !((Main)context).isDestroyed()){
            ((Main)context).pv.download_next_mp3(id_save);
        }
        // The body was saved from the tmp file before this rename moves it to the request's local
        // path.
        if(kind==3){
           File from=new File(((Main)context).sd_path+"tmp");
            File to=new File(sd_file);
            from.renameTo(to);
        }
        prepare_download();
    }
    public void add_2_download(String site_file,String sd_file,String tab_name,int id_save,int tag,int kind){
        tlst_thr_dlr tmp_lst_thr_dlr=new tlst_thr_dlr();
        tmp_lst_thr_dlr.site_file=site_file;
        tmp_lst_thr_dlr.sd_file=sd_file;
        tmp_lst_thr_dlr.tab_name = tab_name;
        tmp_lst_thr_dlr.id_save=id_save;
        tmp_lst_thr_dlr.tag=tag;
        tmp_lst_thr_dlr.kind=kind;
        synchronized (lst_thr_dlr) {
            lst_thr_dlr.add(tmp_lst_thr_dlr);
        }
        // Starts the queue only when no download thread is alive and no follow-up is pending;
        // otherwise the new item waits for the running chain.
        if(wait_chek){
            return;
        }
        // Idle means no Download_tr yet, a failed connect that started no thread, or a thread that
        // has finished.
        if(Download_tr==null){
            prepare_download();
        }else {
            if (Download_tr.thread == null) {
                prepare_download();
            } else {
                if (!Download_tr.thread.isAlive()) {
                    prepare_download();
                }
            }
        }
    }
    public void prepare_download(){
        // On an empty queue nothing starts and the chain stops until the next add_2_download.
        if(lst_thr_dlr.size()>=1){
            site_file=lst_thr_dlr.get(0).site_file;
            sd_file=lst_thr_dlr.get(0).sd_file;
            tab_name = lst_thr_dlr.get(0).tab_name;
            id_save=lst_thr_dlr.get(0).id_save;
            tag=lst_thr_dlr.get(0).tag;
            kind=lst_thr_dlr.get(0).kind;
            // Skip items that are already stored locally
            if(((Main) context).load_online("",tab_name,id_save,tag,"")>0){
                lst_thr_dlr.remove(0);
                prepare_download();
            }else{
                download();
            }
        }
    }

    /**
     * The constructor blocks the calling thread while connecting; only run() executes on the new
     * thread.
     */
    class Download_tr implements Runnable {
        String name;
        Thread thread;
        Download_tr(String thteadname) {
           try {
               name = thteadname;
               try {
                   url = new URL(site_file);
                   connection = (HttpURLConnection) url.openConnection();
                   // Connect may take at most 500 ms and each read at most 3000 ms before an
                   // exception aborts the download.
                   connection.setReadTimeout(3000);
                   connection.setConnectTimeout(500);
                   connection.setRequestMethod("GET");
                   connection.connect();
                   chk_site = connection.getContentLength();
               } catch (UnknownHostException e) {
                   // Clearing drops every queued request, not only the failed one, so later items
                   // must be added again.
                   lst_thr_dlr.clear();
                   Toast.makeText(context, "لطفا به اینترنت متصل شوید و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
                   ((Main) context).site_path = context.getString(R.string.vps_server_path);
                   return;
               } catch (Exception e) {
                   lst_thr_dlr.clear();
                   Toast.makeText(context, "مشکل در دریافت", Toast.LENGTH_LONG).show();
                   ((Main) context).site_path = context.getString(R.string.vps_server_path);
                   return;
               }
               // An unknown length of -1 or a length of 0 starts no thread; it fails like the
               // errors above.
               if (chk_site >= 1) {
                        ((Main) context).mLockScreenRotation();
                        thread = new Thread(this, name);
                        thread.start();
                }else{
                   connection.disconnect();
                   lst_thr_dlr.clear();
                   Toast.makeText(context, "مشکل در دریافت", Toast.LENGTH_LONG).show();
                   ((Main) context).site_path = context.getString(R.string.vps_server_path);
               }
           }catch (Exception e){
               lst_thr_dlr.clear();
               Toast.makeText(context,"مشکل در دریافت فایل",Toast.LENGTH_LONG).show();
               ((Main) context).site_path = context.getString(R.string.vps_server_path);
           }
        }
        @Override
        public void run() {
          try{
                File fdel = new File(((Main) context).sd_path + "tmp");
                if (fdel.exists()) {
                    fdel.delete();
                }
                // Every download reuses the same tmp path, which is safe only because downloads
                // run one at a time.
                FileOutputStream os = new FileOutputStream(((Main) context).sd_path + "tmp");
                InputStream in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                int len1 = 0;
                while ((len1 = in.read(buffer)) != -1) {
                    os.write(buffer, 0, len1);
                }
              // The file counts as complete only if its size matches the reported content length
              boolean ok_save=false;
                // For example, a reported length of 5000 with 4096 bytes written gives ok_save
                // false, and the queue is cleared without saving.
                if(os.getChannel().size()==chk_site){ok_save=true;}
                os.close();
                in.close();
                connection.disconnect();
              if(ok_save) {
                  ((Main) context).save_online(((Main) context).sd_path + "tmp", tab_name, id_save, tag);
                  // Set before the post so an add_2_download in the 100 ms gap, when this thread
                  // may already be dead, does not start a second chain.
                  wait_chek = true;
                  start_chek_download.postDelayed(pstart_chek_download, 100);
              }else{
                  synchronized (lst_thr_dlr) {
                      lst_thr_dlr.clear();
                  }
              }
              ((Main) context).un_lock_screen();
          }catch (Exception e){
              synchronized (lst_thr_dlr) {
                  lst_thr_dlr.clear();
              }
              ((Main) context).un_lock_screen();
              ((Main) context).runOnUiThread(new Runnable() {
                  public void run() {
                      Toast.makeText(context, "لطفا به اینترنت متصل شوید و دوباره امتحان کنید", Toast.LENGTH_LONG).show();
                  }
              });
              ((Main) context).site_path = context.getString(R.string.vps_server_path);
          }
        }
    }
}
