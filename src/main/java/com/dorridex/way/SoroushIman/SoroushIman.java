/*
 * Launcher activity that gates the app behind a registration bound to this device, then offers a
 * menu for the reader, Niaz, help, serial info, language choice and a download manager. On start
 * it applies the saved locale from the "twr" preferences and shows either the menu or a
 * full-screen registration dialog; a successful register request stores reg_id, dev_id and
 * registered, then relaunches the activity. Downloads work on two parallel arrays, lst_file_Dir
 * and lst_file_Str, which are filled by start_download_page, make_list_mp3_download or the part
 * picker. search_2_download checks which of those files are missing under sd_path, and
 * download_all fetches them one at a time from site_path on worker threads, posting all UI work
 * through ApplicationContext's handler. Buttons that touch storage or audio call checkPermissions
 * first, and the nested TouchView maps taps on a scaled image to the same menu actions.
 */
package com.dorridex.way.SoroushIman;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoroushIman extends Activity {

    /**
     * Asset name of the bundled database. copyDatabase copies the asset with this name to DB_PATH
     * + DB_NAME, so the source and target file names always match.
     */
    public static String DB_NAME = "Niaz001.db";
    /**
     * All four are requested together under request code 5 by checkPermissions.
     * onRequestPermissionsResult relies on this count and order when it checks grantResults[0] to
     * grantResults[3].
     */
    public static String[] ALL_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};
    /**
     * Settings.Secure.ANDROID_ID read in onCreate. It is compared with the stored dev_id to decide
     * whether the registration still holds, and it is sent as device_id when registering.
     */
    private String deviceId;
    /**
     * Kept in a field so that onPause can dismiss it. It stays null until
     * StartServiceTask.onPreExecute creates it.
     */
    private ProgressDialog prg_di_conect;
    private View quranBtn;
    private View helpBtn;
    private View serialNumberBtn;
    private View downloadBtn;
    private View settingsBtn;
    private View selectLanguageBtn;
    private View niazBtn;
    /**
     * performRegister swaps this dialog's content view, so showRegistrationDialog must have
     * created it before any register request runs.
     */
    private Dialog regDialog;

    /**
     * Dismisses the connecting dialog only when it exists and is showing, so a dialog is never
     * left attached to a paused window.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (prg_di_conect != null)
            if (prg_di_conect.isShowing()) prg_di_conect.dismiss();
    }

    /**
     * Prepares storage paths, locale and the database, then chooses between the menu and the
     * registration dialog.
     */
    @Override
    @SuppressLint("HardwareIds")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen and portrait are set before any content view, so both the menu and the
        // registration dialog open with them.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // sd_path is the existing base folder when find_exist_path returns a non-empty string;
        // otherwise creat_path makes it. Every local download path is built by appending directly
        // to sd_path, with no separator added.
        fnd_path pathFinder = new fnd_path();
        sd_path = pathFinder.find_exist_path(getString(R.string.base_path));
        if (sd_path.length() < 1)
            sd_path = pathFinder.creat_path(getString(R.string.base_path));
        // Remote base for downloads. Every download failure resets it to this same value.
        site_path = getString(R.string.vps_server_path);
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", 0);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the locale back, which stores the default "fa" on first launch, so later reads of
        // LOCALE always find a value.
        editor.putString("LOCALE", prefs.getString("LOCALE", "fa")).commit();

        // The language is applied before any layout is inflated, so both the menu and the
        // registration dialog use its strings.
        Locale locale = new Locale(prefs.getString("LOCALE", "fa"));
        setLocale(locale);
        // the main screen opens only for a registration made with the current device ID
        if (prefs.getBoolean("registered", false)
                && prefs.getString("dev_id", "UNKNOWN").equals(deviceId)
                && prefs.contains("reg_id")) {
            // The menu views are looked up and wired only in this branch; on the registration path
            // these fields stay null.
            setContentView(R.layout.activity_soroush_iman);

            quranBtn = findViewById(R.id.quranBtn);
            helpBtn = findViewById(R.id.helpBtn);
            serialNumberBtn = findViewById(R.id.serialNumberBtn);
            downloadBtn = findViewById(R.id.downloadBtn);
            settingsBtn = findViewById(R.id.settingsBtn);
            selectLanguageBtn = findViewById(R.id.selectLanguageBtn);
            niazBtn = findViewById(R.id.niazBtn);

            // Reader, Niaz and download act only when checkPermissions returns true. The first tap
            // without grants only requests them, so the user taps again after granting.
            quranBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkPermissions()) {
                        openQuran();
                    }
                }
            });

            niazBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkPermissions()) {
                        openNiaz();
                    }
                }
            });

            helpBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openHelp();
                }
            });

            serialNumberBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openSerialNumber();
                }
            });

            downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkPermissions()) {
                        openDownloadDialog();
                    }
                }
            });

            selectLanguageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLanguage();
                }
            });

            long launch_count = 1104;
            // Every registered launch resets for_reg to "nO"; show_register_2 is what sets it to
            // "YeS".
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putString("for_reg", "nO");
            editor1.commit();

            if (launch_count != 1104) {
                show_register_2();
            }

            try {
                // DB_PATH becomes the database folder plus "/", so DB_PATH + DB_NAME equals the
                // path getDatabasePath gives. A failed copy only prints a stack trace, and the
                // menu still shows.
                DB_PATH = getDatabasePath(DB_NAME).getParent() + "/";
                copyDatabase();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else
            showRegistrationDialog();
    }

    /**
     * Base folder for downloaded files, set in onCreate.
     */
    String sd_path;
    /**
     * Parallel arrays of equal length that describe one download batch. Index i names folder
     * lst_file_Dir[i] and file lst_file_Str[i], joined the same way under sd_path locally and
     * under site_path remotely. Each batch builder replaces both arrays at once.
     */
    String[] lst_file_Str, lst_file_Dir;
    /**
     * url_download holds the URL of the current transfer and is cleared to "" on failure;
     * site_path is the remote base it is built from.
     */
    String url_download, site_path;
    /**
     * onCreate replaces this with the real database folder before copyDatabase reads it.
     */
    public String DB_PATH = "data";


    /**
     * Returns true below Android M, where permissions are granted at install. From M on it checks
     * all four permissions; if any is missing it requests the whole set under code 5 and returns
     * false at once, without waiting for the answer, so the caller skips its action this time.
     */
    private boolean checkPermissions() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean all_permission = true;
            for (String permission : SoroushIman.ALL_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(SoroushIman.this, permission) != PackageManager.PERMISSION_GRANTED)
                    all_permission = false;
            }

            if (!all_permission) {
                requestPermissions(SoroushIman.ALL_PERMISSIONS, 5);
                result = false;
            }
        }
        return result;
    }

    /**
     * Shows twelve download choices. A choice builds the file list for that content and hands it
     * to search_2_download, either directly for page images or after a range dialog for parts and
     * recitations.
     */
    public void openDownloadDialog() {

        final String items[] = {getString(R.string.download_colorful_pages),
                getString(R.string.download_uthman_taha_pages),
                getString(R.string.download_voice_recognition_files),
                getString(R.string.download_husary_voice),
                getString(R.string.download_abdolbasit_voices),
                getString(R.string.download_parhizgar_voices),
                getString(R.string.download_balayev_voices),
                getString(R.string.download_walk_voices),
                getString(R.string.download_kabiri_voices),
                getString(R.string.download_hedayatfar_voices),
                getString(R.string.download_alikhan_voices),
                getString(R.string.download_abdulbasit2_voices)
                };


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.downloades);
        builder.setItems(items, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int item) {
                // Menu positions map to item codes with two gaps. Positions 0 to 4 stay as they
                // are, 5 becomes 6, and 6 and above shift by two. Traced: 5 → 6 (6 is not > 6),
                // giving reciter 6 - 3 = 3; 6 → 7 → 8, reciter 5; 11 → 12 → 13, reciter 10.
                // Reciter indices 2 and 4 of Page.lst_qari are never offered.
                if (item > 4) item++;
                if (item > 6) item++;

                String cpage;
                // Codes 0 and 1 are page-image sets. Code 0 prefixes the names with "c"
                // (cpages_N.FWI), and code 1 uses no prefix.
                if (item < 2) {
                    cpage = (item == 0) ? "c" : "";
                    start_download_page(cpage);
                }
                // Code 2 asks for a part range from 1 to 30 and lists the files Part_A<n>.FWF in
                // sys/.
                if (item == 2) {
                    final Dialog dialog1 = new Dialog(SoroushIman.this);
                    dialog1.setTitle(R.string.download_sys_from_upto);
                    dialog1.setContentView(R.layout.download_f_t);
                    final TextView l_start_from = (TextView) dialog1.findViewById(R.id.l_start_from);
                    final TextView l_End_To = (TextView) dialog1.findViewById(R.id.l_End_To);

                    final Button bstdown = (Button) dialog1.findViewById(R.id.B_start_download);
                    final NumberPicker from_n = (NumberPicker) dialog1.findViewById(R.id.from_n);
                    final NumberPicker to_n = (NumberPicker) dialog1.findViewById(R.id.to_n);
                    // The picker bounds are set directly, before changeCurrent, so the starting
                    // values 1 and 30 fall inside the range.
                    from_n.mEnd = 30;
                    from_n.mStart = 1;
                    to_n.mEnd = 30;
                    to_n.mStart = 1;
                    l_start_from.setText(R.string.start_part);
                    l_End_To.setText(R.string.end_part);

                    from_n.setSpeed(50);
                    to_n.setSpeed(50);
                    from_n.changeCurrent(1);
                    to_n.changeCurrent(30);
                    bstdown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A reversed range does nothing and leaves the dialog open. Example:
                            // from 3 to 5 gives cnt = 3 and the files Part_A3.FWF, Part_A4.FWF and
                            // Part_A5.FWF.
                            if (to_n.mCurrent >= from_n.mCurrent) {
                                dialog1.dismiss();
                                final int cnt = to_n.mCurrent - from_n.mCurrent + 1;
                                lst_file_Str = new String[cnt];
                                lst_file_Dir = new String[cnt];
                                for (int i = 0; i < cnt; i++) {
                                    lst_file_Dir[i] = "sys/";
                                    lst_file_Str[i] = "Part_A" + (from_n.mCurrent + i) + ".FWF";
                                }
                                search_2_download();
                            }
                        }
                    });
                    dialog1.show();
                }
                // Codes 3 and up are recitations. id_qari = code - 3 indexes Page.lst_qari_fa for
                // the title and Page.lst_qari for the folder, over a sura range from 1 to 114.
                if (item > 2) {
                    final int id_qari = item - 3;
                    final Dialog dialog1 = new Dialog(SoroushIman.this);
                    dialog1.setTitle(String.format(Locale.US, getString(R.string.download_begin), Page.lst_qari_fa[id_qari]));
                    dialog1.setContentView(R.layout.download_f_t);
                    final TextView l_start_from = (TextView) dialog1.findViewById(R.id.l_start_from);
                    final TextView l_End_To = (TextView) dialog1.findViewById(R.id.l_End_To);

                    final Button bstdown = (Button) dialog1.findViewById(R.id.B_start_download);
                    final NumberPicker from_n = (NumberPicker) dialog1.findViewById(R.id.from_n);
                    final NumberPicker to_n = (NumberPicker) dialog1.findViewById(R.id.to_n);
                    from_n.mEnd = 114;
                    from_n.mStart = 1;
                    to_n.mEnd = 114;
                    to_n.mStart = 1;
                    l_start_from.setText(R.string.first_sura);
                    l_End_To.setText(R.string.last_sura);

                    from_n.setSpeed(50);
                    to_n.setSpeed(50);
                    from_n.changeCurrent(1);
                    to_n.changeCurrent(114);
                    bstdown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (to_n.mCurrent >= from_n.mCurrent) {
                                dialog1.dismiss();
                                // The list must be built before search_2_download runs, because
                                // that method reads the shared arrays.
                                make_list_mp3_download(id_qari, from_n.mCurrent, to_n.mCurrent);
                                search_2_download();
                            }
                        }
                    });
                    dialog1.show();

                }

                // Closes the choice menu; a range dialog shown above stays open independently.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Picks page-image sets by screen size in pixels and queues them. Several flags can be true at
     * once, so one device can get more than one set. Example 720 x 1280: p4 is true because the
     * height is ≥ 850; p3 is true because the width 720 lies in [270, 850); p2 is false because
     * neither side is below 475; p1 is false. The list is pages_3.FWI and pages_4.FWI.
     */
    public void start_download_page(String cpage) {
        int lst_cnt = 0;
        final Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        boolean p1 = false, p2 = false, p3 = false, p4 = false;
        p4 = (display.getHeight() >= 850) | (display.getWidth() >= 850);
        p3 = (display.getHeight() < 850) & (display.getHeight() >= 270);
        // & binds tighter than |, so each p3 and p2 update reads as (height test) OR (width in
        // range).
        p3 = p3 | (display.getWidth() < 850) & (display.getWidth() >= 270);

        p2 = (display.getHeight() < 475) & (display.getHeight() >= 270);
        p2 = p2 | (display.getWidth() < 475) & (display.getWidth() >= 270);

        p1 = (display.getHeight() < 270) | (display.getWidth() < 270);

        // The first pass counts the true flags to size the arrays. The second pass fills them in
        // the order p1 to p4, reusing lst_cnt as the write index.
        lst_cnt += (p1) ? 1 : 0;
        lst_cnt += (p2) ? 1 : 0;
        lst_cnt += (p3) ? 1 : 0;
        lst_cnt += (p4) ? 1 : 0;

        lst_file_Str = new String[lst_cnt];
        lst_file_Dir = new String[lst_cnt];
        lst_cnt = 0;
        if (p1) {
            lst_file_Dir[lst_cnt] = "sys/";
            lst_file_Str[lst_cnt] = cpage + "pages_1.FWI";
            lst_cnt++;
        }
        if (p2) {
            lst_file_Dir[lst_cnt] = "sys/";
            lst_file_Str[lst_cnt] = cpage + "pages_2.FWI";
            lst_cnt++;
        }
        if (p3) {
            lst_file_Dir[lst_cnt] = "sys/";
            lst_file_Str[lst_cnt] = cpage + "pages_3.FWI";
            lst_cnt++;
        }
        if (p4) {
            lst_file_Dir[lst_cnt] = "sys/";
            lst_file_Str[lst_cnt] = cpage + "pages_4.FWI";
            lst_cnt++;
        }
        search_2_download();
    }


    /**
     * Counts files of the current list that are absent under sd_path. With none missing it shows
     * an already-downloaded notice and returns false; otherwise it starts download_all and returns
     * true. An empty list counts as nothing missing.
     */
    public boolean search_2_download() {
        File f_file;
        int missing = 0;
        boolean started;
        for (int i = 0; i < lst_file_Str.length; i++) {
            f_file = new File(sd_path + lst_file_Dir[i] + lst_file_Str[i]);
            if (!f_file.exists()) missing++;        // download file

        }

        if (missing == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SoroushIman.this);
            builder.setTitle(R.string.app_name);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(R.string.already_downloaded)
                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            started = false;
        } else {
            started = true;
            download_all();
        }
        return started;
    }


    /**
     * Builds the list for suras st to en of one reciter: folder Page.lst_qari[id_qari] + "/" and
     * files <n>.mp3. Example: st = 2 and en = 4 give 2.mp3, 3.mp3 and 4.mp3. Callers pass en ≥ st.
     */
    public void make_list_mp3_download(int id_qari, int st, int en) {
        lst_file_Str = new String[en - st + 1];
        lst_file_Dir = new String[en - st + 1];
        for (int i = 0; i <= en - st; i++) {
            lst_file_Dir[i] = Page.lst_qari[id_qari] + "/";
            lst_file_Str[i] = String.valueOf(st + i) + ".mp3";
        }
    }

    /**
     * Shared by the download thread and the posted runnables: it is created when a transfer
     * starts, updated per chunk and dismissed at the end.
     */
    ProgressDialog progressDialog;
    /**
     * Index of the file being fetched, or -1 when nothing is missing. download_file treats 5000 as
     * a separate case that takes its URL argument instead of the list.
     */
    int id_download;
    /**
     * Set true when a pass starts and false by find_2_download once no file is missing.
     */
    boolean find_next_downloadd;

    /**
     * Finds the next missing file and downloads it on a new thread. After each success
     * download_file calls download_all again, so a batch proceeds one file at a time, each on a
     * fresh thread. The chain stops when find_2_download returns -1 and download_file returns at
     * once; a failure also ends it.
     */
    public void download_all() {
        id_download = find_2_download();
        find_next_downloadd = true;


        new Thread(new Runnable() {

            public void run() {

                download_file("");

            }
        }).start();
    }

    /**
     * Read timeout in milliseconds for each transfer. Every failure doubles it, so after two
     * failures the next try waits up to 80000 ms; nothing in this class sets it back.
     */
    int timeout_download = 20000;

    /**
     * Downloads the file at index id_download into the temporary file download.fw under sd_path,
     * then renames it to its folder and name. It runs on a worker thread, so every dialog and
     * toast is posted through ApplicationContext's handler.
     */
    public void download_file(final String url_download_deflt) {

        // -1 means nothing is left, which is how the chain started by download_all ends.
        if (id_download < 0) return;
        final File dir_chek;

        // The target folder is created before the transfer so that the final rename has a place to
        // go.
        if (id_download != 5000) {
            dir_chek = new File(sd_path + lst_file_Dir[id_download]);
            if (!dir_chek.exists()) dir_chek.mkdirs();
        }

        int downoaded_size = 0;
        final int downoad_size;
        FileOutputStream fos;
        InputStream is;
        byte[] buffer;
        try {
            // Example of a list URL: site_path + "sys/" + "Part_A3.FWF".
            if (id_download == 5000) url_download = url_download_deflt;
            else url_download = site_path + lst_file_Dir[id_download] + lst_file_Str[id_download];
            URL url = new URL(url_download);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            c.setReadTimeout(timeout_download);
            c.setRequestMethod("GET");
            c.connect();
            String f_download = sd_path + "download.fw";
            File file = new File(f_download);
            // Any temporary file left from an earlier transfer is removed first. The chain is
            // sequential, so only one transfer uses download.fw at a time.
            file.delete();
            fos = new FileOutputStream(f_download);
            is = c.getInputStream();
            // getContentLength returns -1 when the server sends no length. That case is handled
            // like a short reply: anything under 100 bytes is treated as a failed connection, and
            // the batch stops.
            downoad_size = c.getContentLength();

            if (downoad_size < 100) {
                url_download = "";
                ApplicationContext.getInstanse().mHandler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), R.string.connect_to_internet_and_try_again, Toast.LENGTH_LONG).show();
                    }
                });

                fos.close();
                is.close();
                c.disconnect();
                site_path = getString(R.string.vps_server_path);
                timeout_download = timeout_download * 2;
                return;
            }

            // A final copy of the index for the posted runnable.
            final int id_shown = id_download;
            ApplicationContext.getInstanse().mHandler.post(new Runnable() {
                public void run() {

                    progressDialog = new ProgressDialog(SoroushIman.this);
                    if (id_shown != 5000)
                        progressDialog.setMessage(getString(R.string.downloading_file)
                                + lst_file_Dir[id_shown]
                                + lst_file_Str[id_shown]);
                    else {
                        String f_single_download = sd_path + lst_file_Dir[id_download] + lst_file_Str[id_download];
                        progressDialog.setMessage(getString(R.string.downloading_file)
                                + f_single_download);
                    }

                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // The maximum is the content length, so the bar is full exactly when the
                    // length check after the loop passes.
                    progressDialog.setMax(downoad_size);
                    progressDialog.show();
                }
            });

            // Reads in chunks of up to 1024 bytes, and each chunk posts one progress update.
            buffer = new byte[1024];
        } catch (IOException e) {
            url_download = "";
            e.printStackTrace();
            ApplicationContext.getInstanse().mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.connect_to_internet_and_try_again, Toast.LENGTH_LONG).show();
                }
            });
            site_path = getString(R.string.vps_server_path);
            timeout_download = timeout_download * 2;
            return;
        }

        try {
            int len1;
            while ((len1 = is.read(buffer)) != -1) {
                downoaded_size += len1;

                fos.write(buffer, 0, len1);

                // A new final copy per chunk, because the runnable may run after downoaded_size
                // has grown further.
                final int finalDownoaded_size = downoaded_size;
                ApplicationContext.getInstanse().mHandler.post(new Runnable() {
                    public void run() {
                        progressDialog.setProgress(finalDownoaded_size);
                    }
                });
            }
            // the stream may end early when the connection drops; that is a broken transfer too
            if (downoaded_size != downoad_size) throw new IOException("connection closed at " + downoaded_size + " of " + downoad_size);

            fos.close();
            is.close();

            // The file takes its final name only after a complete transfer, so search_2_download
            // and find_2_download never count a partial file as present.
            File from = new File(sd_path + "download.fw");
            File to = new File(sd_path + lst_file_Dir[id_download] + lst_file_Str[id_download]);
            from.renameTo(to);


            ApplicationContext.getInstanse().mHandler.post(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                }
            });


            // Starts the next missing file on a new thread, and this thread then ends.
            download_all();
        } catch (IOException e) {
            // a transfer broken while reading closes its streams, drops its part file and dialog and is reported
            url_download = "";
            e.printStackTrace();
            try {
                fos.close();
                is.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            new File(sd_path + "download.fw").delete();
            ApplicationContext.getInstanse().mHandler.post(new Runnable() {
                public void run() {
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), R.string.connect_to_internet_and_try_again, Toast.LENGTH_LONG).show();
                }
            });
            site_path = getString(R.string.vps_server_path);
            timeout_download = timeout_download * 2;
        }
    }


    /**
     * Returns the first index whose file is absent under sd_path. Files already on disk are
     * skipped, so an interrupted batch resumes where it stopped.
     */
    private int find_2_download() {
        File f_file;
        for (int i = 0; i < lst_file_Str.length; i++) {
            f_file = new File(sd_path + lst_file_Dir[i] + lst_file_Str[i]);
            if (!f_file.exists()) return i;        // download file

        }
        find_next_downloadd = false;
        return -1;
    }


    /**
     * Full-screen dialog with phone and serial fields, shown when no valid registration exists.
     * Cancelling it, for example with Back, closes every activity of the task, so the app cannot
     * be used unregistered. A touch outside the dialog does not cancel it.
     */
    public void showRegistrationDialog() {
        regDialog = new Dialog(this);
        regDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        regDialog.setCancelable(true);
        regDialog.setCanceledOnTouchOutside(false);
        regDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActivityCompat.finishAffinity(SoroushIman.this);
            }
        });
        regDialog.setContentView(R.layout.activity_register);

        final View btnSubmit = regDialog.findViewById(R.id.btnSubmit);
        final EditText txtPhoneNumber = (EditText) regDialog.findViewById(R.id.txtPhoneNumber);
        final EditText txtSerialNumber = (EditText) regDialog.findViewById(R.id.txtSerialNumber);
        // The text is read at click time and passed to performRegister, which replaces the layout.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    performRegister((txtPhoneNumber.getText().toString()), txtSerialNumber.getText().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Tints the drawable, and both field layouts then get this same instance.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.cbg);
        drawable.setColorFilter(new PorterDuffColorFilter(0xFFF1E7D0, PorterDuff.Mode.SRC_ATOP));

        View snLayout = regDialog.findViewById(R.id.snLayout);
        View pnLayout = regDialog.findViewById(R.id.pnLayout);

        // setBackground exists from API 16, but the test is > 16, so API 16 itself takes the older
        // setBackgroundDrawable path.
        if (Build.VERSION.SDK_INT > 16) {
            snLayout.setBackground(drawable);
            pnLayout.setBackground(drawable);
        } else {
            snLayout.setBackgroundDrawable(drawable);
            pnLayout.setBackgroundDrawable(drawable);
        }

        // A transparent window background and MATCH_PARENT size let the layout fill the whole
        // screen.
        Window dialogWindow = regDialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogWindow.getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
        }

        regDialog.show();
    }

    /**
     * Posts device_id, active_code and additional_info (a one-element array holding phone_number)
     * as JSON to the licensing endpoint. It first re-inflates the dialog layout, which yields
     * fresh fields and a submit button with no listener. No second request can be sent until the
     * response or error handler attaches a retry listener that reads the new fields.
     */
    public void performRegister(final String phoneNumber, final String serialNumber) throws JSONException {
        RequestQueue queue = Volley.newRequestQueue(this);
        String url = "http://licensing.example/api/licensing/register";
        regDialog.setContentView(R.layout.activity_register);
        final EditText txtPhoneNumber = (EditText) regDialog.findViewById(R.id.txtPhoneNumber);
        final EditText txtSerialNumber = (EditText) regDialog.findViewById(R.id.txtSerialNumber);
        final TextView btnSubmit = (TextView) regDialog.findViewById(R.id.btnSubmit);
        // Busy label shown while the request runs.
        btnSubmit.setText("در حال اجرا...");

        JSONObject phone_info = new JSONObject();
        phone_info.put("phone_number", phoneNumber);
        JSONArray additional_info = new JSONArray();
        additional_info.put(phone_info);
        JSONObject request_body = new JSONObject();
        request_body.put("device_id", String.valueOf(deviceId));
        request_body.put("active_code", serialNumber);
        request_body.put("additional_info", additional_info);


        JsonObjectRequest stringRequest = new JsonObjectRequest(Request.Method.POST, url,
                request_body, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
                try {
                    // is_activated must be present; a missing key throws JSONException, which is
                    // reported as a connection error.
                    if ((Boolean) response.get("is_activated")) {
                        performSuccessfulVerify(phoneNumber, serialNumber);
                    } else {
                        Toast.makeText(SoroushIman.this, serialNumber + " اشتباه است! لطفا شماره سریال خود را چک کنید!", Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SoroushIman.this, "خطا در اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
                }

                // Whatever the result, the button gets its label back and a listener that reads
                // the re-inflated fields.
                btnSubmit.setText("تایید");
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            performRegister(txtPhoneNumber.getText().toString(), txtSerialNumber.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                // An HTTP 404 is shown as a wrong activation serial. Any other failure, including
                // a timeout or no response at all, is shown as a connection error.
                if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                    Toast.makeText(SoroushIman.this, "سریال فعالسازی اشتباه است", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(SoroushIman.this, "خطا در اتصال به اینترنت!", Toast.LENGTH_SHORT).show();
                }

                btnSubmit.setText("تایید");
                btnSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            performRegister(txtPhoneNumber.getText().toString(), txtSerialNumber.getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        // 10000 ms timeout, one retry and backoff multiplier 1, so the retry also waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1));
        queue.add(stringRequest);
    }

    /**
     * Stores the three values onCreate checks: reg_id, dev_id and registered = true. commit writes
     * them synchronously before the relaunch is scheduled.
     */
    private void performSuccessfulVerify(String phoneNumber, String serialNumber) {

        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("reg_id", serialNumber);
        editor.putString("dev_id", deviceId);
        editor.putBoolean("registered", true);
        editor.commit();

        Toast.makeText(SoroushIman.this, serialNumber + " با موفقیت ثبت شد.", Toast.LENGTH_SHORT).show();

        // After 2000 ms the activity finishes and restarts with its own intent, so onCreate runs
        // again and now shows the menu.
        ApplicationContext.getInstanse().mHandler.postDelayed(new Runnable() {
            public void run() {
                SoroushIman.this.finish();
                startActivity(getIntent());
            }
        }, 2000);

    }

    /**
     * Numeric serial prompt that cannot be cancelled. It accepts only input of exactly 14
     * characters. That input is stored as ss1 in both the twr preferences and the activity's own
     * preferences, for_reg is set to "YeS", and show_score_2 is called.
     */
    public void show_register_2() {
        final EditText input;
        startSearch(null, false, null, false);
        input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        AlertDialog.Builder builder = new AlertDialog.Builder(SoroushIman.this);
        builder.setView(input);
        String s = getString(R.string.enter_serial_number);
        s += getString(R.string.more_info);
        s += getString(R.string.site_name);
        builder.setTitle(s);
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // swallow the search key
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        // An empty listener is set so the positive button exists; the real listener is attached
        // after show.
        builder.setPositiveButton(R.string.registration, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.show();

        // Replacing the button's listener after show bypasses the dialog's automatic dismiss, so
        // invalid input keeps the dialog open.
        final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean wantToCloseDialog = false;
                if (input.getText().toString().length() == 14) {
                    SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", 0);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("ss1", input.getText().toString());
                    editor.putString("for_reg", "YeS");
                    editor.commit();
                    SharedPreferences settings = getPreferences(MODE_WORLD_WRITEABLE);
                    SharedPreferences.Editor editor2 = settings.edit();
                    editor2.putString("ss1", input.getText().toString());
                    editor2.commit();
                    show_score_2();
                }
                if (wantToCloseDialog)
                    dialog.dismiss();
            }
        });
    }


    /**
     * Starts IMService through StartServiceTask, which shows a connecting dialog first.
     */
    public void show_score_2() {
        try {
            Log.v("XMPP", "Connecting...");
            Intent intentService = new Intent(this, IMService.class);
            new StartServiceTask().execute(intentService);
        } catch (Exception e) {
            Toast.makeText(this, "2131165349" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Copies the asset database to DB_PATH only when the file is absent, so an existing database
     * is never overwritten. Bytes are copied in 1024-byte chunks while read returns more than
     * zero.
     */
    private void copyDatabase() throws IOException {
        File f = new File(DB_PATH + DB_NAME);
        if (!f.exists()) {
            File directory = new File(DB_PATH);
            directory.mkdirs();
            directory.createNewFile();

            // Open your local db as the input stream
            InputStream myInput = getBaseContext().getAssets().open(DB_NAME);

            // Open the empty db as the output stream
            String outFileName = DB_PATH + DB_NAME;
            OutputStream myOutput = new FileOutputStream(outFileName);

            // transfer bytes from the input to the output
            byte[] buffer = new byte[1024];
            int length;
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            // Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();
        }
    }

    /**
     * Each of the three buttons stores its language code as LOCALE, applies it and restarts the
     * activity. onCreate then reads the stored value, so the choice persists across launches.
     */
    private void selectLanguage() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.select_lang_dialog);
        dialog.setTitle(R.string.select_language);

        View enBtn = dialog.findViewById(R.id.enBtn);
        View arBtn = dialog.findViewById(R.id.arBtn);
        View faBtn = dialog.findViewById(R.id.faBtn);

        enBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = new Locale("en");
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LOCALE", "en").commit();
                setLocale(locale);
                // finish followed by startActivity(getIntent()) relaunches the activity, so every
                // layout is inflated again with the new language.
                SoroushIman.this.finish();
                startActivity(getIntent());
                dialog.dismiss();
            }
        });
        arBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = new Locale("ar");
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LOCALE", "ar").commit();
                setLocale(locale);
                SoroushIman.this.finish();
                startActivity(getIntent());
                dialog.dismiss();
            }
        });
        faBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Locale locale = new Locale("fa");
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("LOCALE", "fa").commit();
                setLocale(locale);
                SoroushIman.this.finish();
                startActivity(getIntent());
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Changes the locale in this activity's Resources configuration in place, so strings fetched
     * afterwards use it.
     */
    private void setLocale(Locale locale) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = locale;
        res.updateConfiguration(conf, dm);
    }

    /**
     * Only informs the user. The action that triggered the request does not resume, since
     * checkPermissions already returned false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The length check covers a request cancelled before answering, which can deliver empty
        // arrays.
        if (requestCode == 5 && grantResults.length >= 4 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED && grantResults[3] == PackageManager.PERMISSION_GRANTED)
            Toast.makeText(this, "Permission granted.", Toast.LENGTH_SHORT).show();
    }


    /**
     * Shows the stored serial and compares ver_show with the first line of a remote text file. The
     * read happens inside this method, on the calling thread, with 9000 ms connect and read
     * timeouts.
     */
    private void openSerialNumber() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SoroushIman.this);
        builder.setTitle(getString(R.string.app_registration_serial_number) + ver_show);
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("twr", 0);
        String ver_in = ver_show;
        String ok_tit = getString(R.string.confirm);

        try {


            HttpURLConnection c = (HttpURLConnection) new URL("http://updates.example/va.txt").openConnection();
            c.setReadTimeout(9000);
            c.setConnectTimeout(9000);
            c.setRequestMethod("GET");
            c.connect();

            InputStream in = c.getInputStream();
            String tm = "", UTF8 = "utf8";
            int BUFFER_SIZE = 8 * 1024;
            BufferedReader br = new BufferedReader(new InputStreamReader(in, UTF8), BUFFER_SIZE);
            tm = br.readLine();
            // On a failed or empty read, ver_in keeps ver_show, so no update is offered.
            if (tm != null) ver_in = tm;
            br.close();
            in.close();
            c.disconnect();
        } catch (Exception e) {
            Toast.makeText(this, R.string.connect_to_internet_and_retry, Toast.LENGTH_LONG).show();
        }

        boolean show_site = false;
        // Any difference counts as an update, not only a newer version. The button label then
        // names the remote version, and a click opens the site path from resources.
        if (ver_in.compareTo(ver_show) != 0) {
            ok_tit = getString(R.string.update_to_version_no) + ver_in;
            show_site = true;
        }
        builder.setIcon(R.mipmap.ic_launcher);
        final boolean finalShow_site = show_site;
        // Shows reg_id, or "1" when none is stored.
        builder.setMessage(prefs.getString("reg_id", "1"))
                .setNeutralButton(ok_tit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (finalShow_site) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.site_path)));
                            startActivity(browserIntent);
                        }

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Starts Niaz for a result with request code 1, the same code openQuran uses.
     */
    private void openNiaz() {
        Intent intent = new Intent(this, Niaz.class);
        intent.putExtras(new Bundle());
        startActivityForResult(intent, 1);
    }

    private void openQuran() {
        Intent intent = new Intent(this, Main.class);
        intent.putExtras(new Bundle());
        startActivityForResult(intent, 1);
    }

    /**
     * Asks HelpActivity for its index.html page through the requested_page_key extra.
     */
    private void openHelp() {
        /**************** start help activity *****************/
        Intent sr = new Intent(this, HelpActivity.class);
        sr.putExtra("requested_page_key", "index.html");
        startActivity(sr);

    }

    /**
     * Tap rectangle given in a 700 x 1225 reference image and scaled to display pixels. Example on
     * 1080 x 1920: (0, 738)-(350, 808) becomes x from 0 to 540 and y from about 1156.7 to 1266.4.
     */
    class Tclik_rect {
        float s_x, s_y, e_x, e_y;

        public Tclik_rect(float ss_x, float ss_y, float ee_x, float ee_y, float d_w, float d_h, float i_w, float i_h) {
            s_x = ss_x * d_w / i_w;
            s_y = ss_y * d_h / i_h;
            e_x = ee_x * d_w / i_w;
            e_y = ee_y * d_h / i_h;
        }
    }

    /**
     * Image-based menu. It draws page1.jpg stretched to the display, highlights the pressed
     * rectangle from page2.jpg, and on release runs the action of the rectangle under the finger.
     */
    class TouchView extends View {
        boolean down = false;
        Canvas drawCanvas;
        /**
         * The four tap areas in vertical order; each area's index is the action chosen in
         * do_click.
         */
        Tclik_rect[] clik_rect = new Tclik_rect[4];
        int input_lan = 0;
        /**
         * X and Y start at -100, off screen, so no rectangle matches before the first touch. When
         * mod > 0, onDraw draws <mod>.jpg instead of the menu.
         */
        int X = -100, Y = -100, mod = 0;
        float d_w;
        float d_h;

        /**
         * Sizes come from the default display rather than the view, so the scaling assumes the
         * view covers the whole screen.
         */
        public TouchView(Context context) {
            super(context);
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            d_w = (float) (display.getWidth());
            d_h = (float) (display.getHeight());
            clik_rect[0] = new Tclik_rect(0, 738, 350, 808, d_w, d_h, 700, 1225);
            clik_rect[1] = new Tclik_rect(0, 814, 350, 891, d_w, d_h, 700, 1225);
            clik_rect[2] = new Tclik_rect(0, 890, 350, 968, d_w, d_h, 700, 1225);
            clik_rect[3] = new Tclik_rect(0, 970, 350, 1047, d_w, d_h, 700, 1225);
        }

        public void load_pic_data() {
        }

        /**
         * Returns true for every event so the view keeps receiving the gesture. The action uses
         * the release point, so a finger moved off a rectangle before lifting triggers nothing.
         */
        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    X = (int) ev.getX();
                    Y = (int) ev.getY();
                    down = true;
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                    X = (int) ev.getX();
                    Y = (int) ev.getY();
                    down = false;
                    invalidate();
                    // invalidate comes before do_click, so the highlight is cleared when the view
                    // next draws.
                    do_click();
                    break;
            }
            return true;
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int x;
            if (mod > 0) {
                try {

                    Bitmap tmp_back1 = BitmapFactory.decodeStream(getAssets().open(String.valueOf(mod) + ".jpg"));
                    Matrix matrix1 = new Matrix();
                    // The image is stretched to exactly d_w x d_h, ignoring its aspect ratio. The
                    // unscaled bitmap is recycled right away and the scaled one after drawing.
                    matrix1.postScale(d_w / tmp_back1.getWidth(), d_h / tmp_back1.getHeight());
                    Bitmap bak_main_help = Bitmap.createBitmap(tmp_back1, 0, 0, tmp_back1.getWidth(), tmp_back1.getHeight(), matrix1, false);

                    tmp_back1.recycle();
                    canvas.drawBitmap(bak_main_help, 0, 0, null);
                    bak_main_help.recycle();

                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {

                try {
                    Bitmap back1 = BitmapFactory.decodeStream(getAssets().open("page1.jpg"));
                    Matrix matrix1 = new Matrix();
                    matrix1.postScale(d_w / back1.getWidth(), d_h / back1.getHeight());
                    Bitmap bak_main = Bitmap.createBitmap(back1, 0, 0, back1.getWidth(), back1.getHeight(), matrix1, false);
                    back1.recycle();
                    canvas.drawBitmap(bak_main, 0, 0, null);
                    bak_main.recycle();

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // While pressed, the part of the scaled page2.jpg inside the hit rectangle is
                // drawn over page1 at the same coordinates, which gives the pressed look.
                if (down) {
                    Rect src = new Rect();
                    x = do_find();
                    if (x >= 0) {
                        src.top = (int) clik_rect[x].s_y;
                        src.left = (int) clik_rect[x].s_x;
                        src.bottom = (int) clik_rect[x].e_y;
                        src.right = (int) clik_rect[x].e_x;
                        try {
                            Bitmap back1 = BitmapFactory.decodeStream(getAssets().open("page2.jpg"));
                            Matrix matrix1 = new Matrix();
                            matrix1.postScale(d_w / back1.getWidth(), d_h / back1.getHeight());
                            Bitmap bak_down = Bitmap.createBitmap(back1, 0, 0, back1.getWidth(), back1.getHeight(), matrix1, false);
                            back1.recycle();
                            canvas.drawBitmap(bak_down, src, src, null);
                            bak_down.recycle();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }

        /**
         * Comparisons are strict, so a point exactly on an edge matches no rectangle. The first
         * match in index order wins.
         */
        public int do_find() {
            for (int i = 0; i < clik_rect.length; i++) {
                if (clik_rect[i].s_x < X & clik_rect[i].s_y < Y & clik_rect[i].e_x > X & clik_rect[i].e_y > Y) return i;
            }
            return -1;
        }

        /**
         * Index 0 opens the reader only after checkPermissions; the other actions open without it.
         */
        public void do_click() {
            int x = do_find();
            if (x == 0)
                if (checkPermissions()) {
                    openQuran();
                }
            if (x == 1)
                openNiaz();
            if (x == 2)
                openHelp();
            if (x == 3) {
                openSerialNumber();
            }
        }

    }

    /**
     * ver_show is shown in the serial dialog's title and compared with the remote value in
     * openSerialNumber.
     */
    public String ver_sys = "50";
    public String ver_show = "4.4.0";

    /**
     * Class for starting the IMService within an AsyncTask
     */
    private class StartServiceTask extends AsyncTask<Intent, Void, String> {

        /**
         * Runs before the background step, so the connecting dialog is up before startService is
         * called. It stays up until onPause dismisses it, because onPostExecute does nothing.
         */
        @Override
        protected void onPreExecute() {

            prg_di_conect = new ProgressDialog(SoroushIman.this);
            prg_di_conect.setMessage(getString(R.string.connectiong_to_server));
            prg_di_conect.show();
        }

        /**
         * Attaches an empty Bundle to the intent and starts the service; the result is always
         * null.
         */
        @Override
        protected String doInBackground(Intent... args) {
            Log.v("XMPP", "background connection work");
            Bundle b = new Bundle();
            args[0].putExtras(b);
            startService(args[0]);
            return null;
        }


        @Override
        protected void onPostExecute(String result) {
        }
    }


}
