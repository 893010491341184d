package com.dorridex.way.SoroushIman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import java.io.IOException;
import java.io.InputStream;

public class Page extends View
{

    public static String[] lst_qari={"husary","abdulbasit","ghamidi","parhizgar","shatri","balayev","walk","kabiri","hedayatfar","alikhan","abdulbasitS"};
    public rpage_data[] page_data;
    public int  qari=0;
    public int       id_tanafos_page = 0;
    short  max_pos_page = 0;
    byte  min_pos_page = 0;
    public byte  id_soreh_play = 0;
    public int id_page = 1;

    class rpage_data
    {
        short ID_NEW;
        short e_kalameh;
        int e_sound;
        short en_x;
        byte en_y;
        byte id_soreh;
        byte joze;
        byte rez;
        short s_ayeh;
        byte s_kalameh;
        int s_sound;
        short st_x;
        byte st_y;
    }

    public final Handler play_300_ms_h = new Handler();
    public final Runnable play_300_ms_run = new Runnable()
    {
        @Override
        public void run()
        {
            Page.this.play_300_ms_r();
        }
    };
    public int sehater = -1;
    private final Runnable updatesethat_line = new Runnable()
    {
        @Override
        public void run()
        {
            Page.this.sethat_line();
        }
    };
    long lst_time = 0L;
    private boolean sehat_show = false;
    int x_back = R.drawable.back1;
    int x_head = R.drawable.head1;
    private int mCurlSpeed;
    private int mUpdateRate;


    public Page(Context context)
    {
        super(context);
        init(context);
        ResetClipEdge();
    }

    public Page(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageCurlView);
        mCurlSpeed = 90;
        mUpdateRate = 55;
        a.recycle();
        ResetClipEdge();
    }


    public void load_info_ayeh(int id_ayeh)
    {
        int id_x = id_ayeh;
        try
        {


            InputStream in;
            in = getContext().getAssets().open("info.FWL");
            // Each entry in info.FWL is 3 bytes: a 16-bit little-endian length followed by a
            // one-byte count, indexed from id 1.
            in.skip((id_x-1) * 3);
            byte[] buffer_byte;
            buffer_byte = new  byte[3];
            in.read(buffer_byte);
            len_ayeh = (short) (((buffer_byte[0] & 0xFF)) | ((buffer_byte[1] & 0xFF) << 8));
            tedad_k_ayeh = (int) ((buffer_byte[2] & 0xFF));
            in.close();
        }
        catch (IOException e)
        {e.printStackTrace();}
    }


    public String tr_data_tr = "";
    public String tr_data_trn = "";
    public void load_data_tr()
    {

        try
        {

            byte[] buffer_byte_idx;

            //Get  size of  trans buffer ........

            InputStream in_idx;
            int id_x = page_data[id_tanafos_page].ID_NEW;
            in_idx = getContext().getAssets().open("tr.FW");
            in_idx.skip((id_x-1) * 8);
            buffer_byte_idx = new byte[8];
            in_idx.read(buffer_byte_idx);
            int st_tr = (0x00FF & buffer_byte_idx[0]) + ((0x00FF & buffer_byte_idx[1]) << 8) + ((0x00FF & buffer_byte_idx[2]) << 16) + (buffer_byte_idx[3] << 24);
            int size_tr = (0x00FF & buffer_byte_idx[4]) + ((0x00FF & buffer_byte_idx[5]) << 8) + ((0x00FF & buffer_byte_idx[6]) << 16) + (buffer_byte_idx[7] << 24);
            // Same relative skip as in load_data: the stream is already past this id's 8-byte
            // index entry, so this reaches absolute offset st_tr.
            int skip_len=st_tr - ((id_x-1) * 8) - 8;
            in_idx.skip(skip_len);
            byte[] read_byte = new byte[size_tr];
            in_idx.read(read_byte);
            tr_data_tr = new String(read_byte);
            in_idx.close();

        }
        catch (IOException e)
        {e.printStackTrace();}

    }


	public short  len_ayeh = 1;
	public int  tedad_k_ayeh=1;

    public void load_data()
    {

        if (!((id_page < 1) | (id_page > 604)))
        {
            //Get  size of page buffer ........

            try
            {
               
         
                byte[] buffer_byte_idx;
                InputStream in_idx;
                in_idx = getContext().getAssets().open(  ((Main) getContext()).c_pa + lst_qari[qari] + ".FWP" );
                // The index holds one 8-byte entry per page: a 4-byte little-endian data offset, a
                // 1-byte record count, a 2-byte right edge and a 1-byte left edge. Pages outside
                // 1..604 are rejected above and leave page_data unchanged.
                in_idx.skip((id_page-1) * 8);
                buffer_byte_idx = new byte[8];
                in_idx.read(buffer_byte_idx);
                int st_page = (0x00FF & buffer_byte_idx[0]) + ((0x00FF & buffer_byte_idx[1]) << 8) + ((0x00FF & buffer_byte_idx[2]) << 16) + (buffer_byte_idx[3] << 24);
                byte size_page = (byte) (buffer_byte_idx[4] );
                max_pos_page =(short) ((buffer_byte_idx[5] & 0xFF) + ((buffer_byte_idx[6] & 0xFF) << 8));
                min_pos_page =  (buffer_byte_idx[7] ) ;
                // The index entry is already consumed, so the stream sits at (id_page-1)*8+8;
                // skipping st_page minus that lands on absolute offset st_page. For example, page
                // 3 with st_page 5000 skips 5000-24 = 4976 bytes.
                int skip_len=st_page - ((id_page-1)  ) * 8 - 8;
                in_idx.skip(skip_len);
                page_data = new rpage_data[size_page];
                // Each record is 23 bytes with multi-byte fields little-endian. The top byte of
                // the 4-byte sound fields is left signed, so it sets the sign of the result.
                byte[] read_byte = new byte[23];

                for (int i = 0; i < size_page; i++)
                {
                    in_idx.read(read_byte);
                    page_data[i] = new rpage_data();
                    page_data[i].ID_NEW = (short) ((read_byte[0] & 0xFF) | ((read_byte[1] & 0xFF) << 8)) ;
                    page_data[i].id_soreh = (byte) (read_byte[2] );
                    page_data[i].s_ayeh = (short) ((read_byte[3] & 0xFF) | ((read_byte[4] & 0xFF) << 8)) ;
                    page_data[i].s_kalameh = (byte) (read_byte[5] );
                    page_data[i].joze = (byte) (read_byte[6] );
                    page_data[i].rez = (byte) (read_byte[7] );
                    page_data[i].e_kalameh = (short) (read_byte[8] & 0xFF) ;
                    page_data[i].s_sound = (int) ((read_byte[9] & 0xFF) | ((read_byte[10] & 0xFF) << 8) | ((read_byte[11] & 0xFF) << 16) | read_byte[12] << 24);
                    page_data[i].e_sound = (int) ((read_byte[13] & 0xFF) | ((read_byte[14] & 0xFF) << 8) | ((read_byte[15] & 0xFF) << 16) | read_byte[16] << 24);
                    page_data[i].st_x =  (short) ((read_byte[17] & 0xFF) | ((read_byte[18] & 0xFF) << 8)) ;
                    page_data[i].en_x = (short) ((read_byte[19] & 0xFF) | ((read_byte[20] & 0xFF) << 8)) ;
                    page_data[i].st_y = (byte) (read_byte[21] );
                    page_data[i].en_y = (byte) (read_byte[22] );
                }

                in_idx.close();

            }

            catch (IOException e) 
            {e.printStackTrace();}

            // The selected item index may point past the end of a shorter new page, so it falls
            // back to the first item.
            if (page_data.length <= id_tanafos_page)
            	id_tanafos_page = 0;
            id_soreh_play = page_data[id_tanafos_page].id_soreh;

        }

    }



    public float st_y = 0;
    public float en_y = 0;
    public float line_height = 0;
    public void prepare_to_draw_ayeh()
    {
        st_y = line_height * (page_data[id_tanafos_page].st_y - 1);
        en_y = line_height * (page_data[id_tanafos_page].en_y -1);
        if (st_y < 0) st_y = 0;
    }


    //--------------------------------------------
    @SuppressLint("NewApi")
    protected void draw_ayeh(Canvas canvas)
    {

        float len_line = 0;
        Paint my_paint = new Paint();
        my_paint.setAntiAlias(true);
        my_paint.setColor(0x332BFF00);
        prepare_to_draw_ayeh();

        // Runs once per first_start: the flag is cleared before set_scrol is called.
        if (((Main) getContext()).first_start == true)
        {
            ((Main) getContext()).first_start = false;
            ((Main) getContext()).set_scrol(1);
        }


        // The shadow offset scales with line height, so it stays proportional across screen sizes.
        my_paint.setShadowLayer((float) 1, line_height / 24, line_height / 24, Color.argb(30, 0, 0, 0));//Установили тень

        int max_pos=0;
        int min_pos=0;
        int max_x=0;
        int min_x=0;
        if (page_data[id_tanafos_page].st_y == page_data[id_tanafos_page].en_y) {
            // x values are stored on a 0..700 scale and mapped to the view width, e.g. 350 on a
            // 1080px view gives 540. A single-line item runs from en_x on the left to st_x on the
            // right.
            RectF src = new RectF( (page_data[id_tanafos_page].en_x * getWidth() / 700), st_y, (page_data[id_tanafos_page].st_x * getWidth() / 700), st_y + line_height);
            canvas.drawRoundRect(src, line_height / 5, line_height / 5, my_paint);
            len_line += Math.abs(src.left - src.right);
        }

        // A multi-line item is drawn in three parts: its first line from the left edge to st_x,
        // its last line from en_x to the right edge, and full-width lines between.
        if (page_data[id_tanafos_page].st_y < page_data[id_tanafos_page].en_y)
        {

            // per-page overrides of a line's right/left edge, applied only when c_pa is empty
            short[] lst_max_page = new short[]{2, 2, 2, 1, 255, 545, 604, 603, 1, 602, 2, 1};
            byte[] lst_max_line = new byte[]{8, 7, 9, 9, 2, 6, 14, 10, 10, 5, 11, 11};
            short[] lst_max_num = new short[]{629, 626, 619, 613, 611, 598, 577, 569, 552, 550, 478, 473};
            max_x = max_pos_page;

            short[] lst_min_page = new short[]{2, 1, 2, 1, 2, 1, 2};
            byte[] lst_min_line = new byte[]{8, 8, 7, 9, 6, 10, 10};
            short[] lst_min_num = new short[]{69, 72, 77, 82, 130, 140, 143};
            min_x = min_pos_page;

            if (((Main) getContext()).c_pa.length() == 0)
                for (byte k = 0; k < lst_min_page.length; k++)
                    if ((lst_min_page[k] == id_page) & (lst_min_line[k] == page_data[id_tanafos_page].st_y)) min_x = lst_min_num[k];

            // The left edge is kept in a byte, so it is masked to read as 0..255.
            min_pos = ((min_x & 0xFF) * getWidth() / 700);
            RectF src = new RectF(min_pos, st_y, page_data[id_tanafos_page].st_x * getWidth() / 700, st_y + line_height);
            canvas.drawRoundRect(src, line_height / 5, line_height / 5, my_paint);
            len_line += Math.abs(src.left - src.right);

            if (((Main) getContext()).c_pa.length() == 0)
                for (byte k = 0; k < lst_max_page.length; k++)
                    if ((lst_max_page[k] == id_page) & (lst_max_line[k] == page_data[id_tanafos_page].en_y)) max_x = lst_max_num[k];

            max_pos = (getWidth() * max_x / 700);
            RectF src1 = new RectF(page_data[id_tanafos_page].en_x * getWidth() / 700.0F, en_y, max_pos, en_y + line_height);
            canvas.drawRoundRect(src1, line_height / 5, line_height / 5, my_paint);
            len_line += Math.abs(src1.left-src1.right);

            for (int i = (page_data[id_tanafos_page].st_y + 1); i < page_data[id_tanafos_page].en_y; i++)
            {
                max_x = max_pos_page;
                if (((Main) getContext()).c_pa.length() == 0)
                    for (byte k = 0; k < lst_max_page.length; k++)
                        if ((lst_max_page[k] == id_page) & (lst_max_line[k] == i)) max_x = lst_max_num[k];

                min_x = min_pos_page;
                if (((Main) getContext()).c_pa.length() == 0)
                    for (byte k = 0; k < lst_min_page.length; k++)
                        if ((lst_min_page[k] == id_page) & (lst_min_line[k] == i)) min_x = lst_min_num[k];

                max_pos = (getWidth() * max_x / 700);
                min_pos = ((min_x & 0xFF) * getWidth() / 700);
                // Lines are 1-based: line i spans line_height*(i-1) to line_height*i.
                RectF src2 = new RectF(min_pos, line_height * (i - 1), max_pos, line_height * i);
                canvas.drawRoundRect(src2, line_height / 5, line_height / 5, my_paint);
                len_line += Math.abs(src2.left - src2.right);
            }
        }

        //---------------------------

        if (((Main)getContext()).name_tr_db_tr.compareTo("")!=0)
        {

            tr_data_tr =  ((Main)getContext()).get_value(page_data[id_tanafos_page].id_soreh, page_data[id_tanafos_page].s_ayeh, ((Main)getContext()).name_cu_tr,((Main)getContext()).name_tr_db_tr);

            int st_pos=0;
            int en_pos=tr_data_tr.length();
            int cnt=1;
            // s_kalameh is a 1-based word number. The loop stops at the space before that word, so
            // the slice keeps the leading space. For "a b c d" with s_kalameh 2, st_pos is 1.
            if (page_data[id_tanafos_page].s_kalameh > 1)
            {
                for (int i = 0; i < tr_data_tr.length(); i++)
                {
                    if (tr_data_tr.charAt(i) == ' ')
                        cnt++;

                    if (cnt == (page_data[id_tanafos_page].s_kalameh))
                    {
                        st_pos = i;
                        // Pushing i past the length ends the loop at the first match.
                        i += tr_data_tr.length();
                    }
                }
            }

            // en_pos stops at the e_kalameh-th space, so the slice ends after word e_kalameh. For
            // "a b c d" with e_kalameh 3, en_pos is 5, giving " b c". If there are fewer spaces,
            // the text runs to its end.
            cnt=0;
            for (int i = 0; i < tr_data_tr.length(); i++)
            {
                if (tr_data_tr.charAt(i) == ' ')
                    cnt++;

                if (cnt == (page_data[id_tanafos_page].e_kalameh ))
                {
                    en_pos = i;
                    i += tr_data_tr.length();
                }
            }

            tr_data_tr = tr_data_tr.substring(st_pos, en_pos);

            //------------------------------
            my_paint.setTextSize(line_height / 2);
            my_paint.setAntiAlias(true);

            int st_t_x=(int) (line_height / 1.5F);
            int st_t_y=st_t_x;
            int w_t = getWidth() - (getWidth() / 30)- (getWidth() / 30);
            // getTextWidths writes one width per character; the array is sized with spare room.
            float[] wi = new float[tr_data_tr.length() + 2];
            my_paint.getTextWidths(tr_data_tr, wi);

            Rect dst =new  Rect();
            my_paint.getTextBounds(tr_data_tr, 0, tr_data_tr.length(),dst);
            int h_t =( int ) (dst.height() + (line_height / 10));

            Bitmap bit_tr = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas_tr = new Canvas(bit_tr);

            Bitmap bit_tmp =  Bitmap.createBitmap(getWidth(),h_t*2, Bitmap.Config.ARGB_4444);
            Canvas canvas_tmp = new Canvas(bit_tmp);

            int x = 0;
            int is_slash;
            int is_at;
            int is_end_marker;
            int is_space;
            int is_marker;
            int next_i;

            my_paint.setColor( Color.WHITE);

            float pos_y_m = 0;
            float pos_x_m = st_t_x ;
            boolean show_it=true;
            int count_line=0;

            for (int i=0 ; i<tr_data_tr.length() ; i++)
            {

                // '/' also stops drawing, but it is not an end marker. Text after it stays hidden
                // until the next '@', '#', '$' or '%'.
                is_slash=(tr_data_tr.charAt(i)=='/')?1:0;
                is_marker=   ( (tr_data_tr.charAt(i)=='@')?1:0 )
                        |
                        ( (tr_data_tr.charAt(i)=='#')?1:0 )
                        |
                        ( (tr_data_tr.charAt(i)=='$')?1:0 )
                        |
                        is_slash;
                // color markers are not drawn; a marker after '/' resets to white
                if ((is_marker|((tr_data_tr.charAt(i)=='%')?1:0)) != 0)
                {
                    if (tr_data_tr.charAt(i)=='@') my_paint.setColor(Color.YELLOW);
                    if (tr_data_tr.charAt(i)=='#') my_paint.setColor(Color.RED);
                    if (tr_data_tr.charAt(i)=='$') my_paint.setColor(Color.GRAY);
                    if (tr_data_tr.charAt(i)=='%') my_paint.setColor(Color.CYAN);
                    if ((i>0) && tr_data_tr.charAt(i-1)=='/') my_paint.setColor(Color.WHITE);
                    show_it=false;
                }

                if (show_it)
                {
                    canvas_tmp.drawText(tr_data_tr.substring(i, i + 1), x, line_height / 2, my_paint);
                    x += wi[i];
                }

                is_at=(tr_data_tr.charAt(i)=='@')?1:0;
                is_end_marker=is_at| ((tr_data_tr.charAt(i)=='#')?1:0 )
                        |((tr_data_tr.charAt(i)=='$')?1:0);

                // Color markers are never drawn themselves, but they switch drawing back on for
                // the next character.
                if ((is_end_marker|((tr_data_tr.charAt(i)=='%')?1:0))==1)   show_it=true;

                is_space=(tr_data_tr.charAt(i)==' ')?1:0;
                next_i=i+1;
                // Each word is built in its own strip and placed only at a space or at the end of
                // the text. This way a word wraps whole rather than splitting across lines.
                if ((is_space|  ((next_i==tr_data_tr.length())?1:0))==1)
                {
                    if (x + pos_x_m > w_t) // wrap the word to the next line
                    {
                        count_line++;
                        pos_y_m +=h_t;
                        pos_x_m = st_t_x ;
                    }

                    canvas_tr.drawBitmap(bit_tmp,pos_x_m,pos_y_m , null);
                    pos_x_m +=x;
                    x=0;
                    // A fresh strip is needed because the previous word's pixels would otherwise
                    // stay under the next word.
                    bit_tmp = Bitmap.createBitmap(getWidth(),h_t*2 , Bitmap.Config.ARGB_4444);
                    canvas_tmp = new Canvas(bit_tmp);
                }
            }



            //----------------------------
            int h_r =( int ) (h_t * count_line) +st_t_y;
            float st_tr_y=en_y + line_height;
            float en_tr_y=st_tr_y + h_r;

            // The box goes below the item's last line, or above its first line when it would run
            // past the bottom of the view.
            if (en_tr_y > getHeight())
                st_tr_y=st_y - h_r;

            int w_r = getWidth() - (getWidth() / 45) - (getWidth() / 45);
            my_paint.setColor(Color.argb(235, 30, 40, 50));
            RectF src = new RectF((getWidth() / 45), st_tr_y, (getWidth() / 45) + w_r, h_r + st_tr_y);
            canvas.drawRoundRect(src, line_height / 5, line_height / 5, my_paint);

            my_paint.setColor(Color.argb(255, 173, 176, 171));
            my_paint.setStrokeWidth(2);
            my_paint.setStyle(Paint.Style.STROKE);
            RectF src1 = new RectF((getWidth() / 45), st_tr_y, (getWidth() / 45) + w_r, h_r + st_tr_y);
            canvas.drawRoundRect(src1, line_height / 5, line_height / 5, my_paint);

            my_paint.setStrokeWidth(1);
            my_paint.setStyle(Paint.Style.FILL);
            canvas.drawBitmap(bit_tr, (getWidth() / 45), st_tr_y, null);
        }

        if (((Main) getContext()).name_tr_db.compareTo("")!=0)
        {
            tr_data_trn = ((Main) getContext()).get_value(page_data[id_tanafos_page].id_soreh, (page_data[id_tanafos_page].s_ayeh), ((Main) getContext()).name_cu, ((Main) getContext()).name_tr_db);

            // The activity is recreated when the translation view is hidden, and the text is set
            // only when it changed.
            if (((Main) getContext()).trs_tx.getVisibility() != View.VISIBLE) {
                ((Main) getContext()).recreate();
            }
            if (((Main) getContext()).trs_tx.getText().toString().compareTo(tr_data_trn)!=0) {
                ((Main) getContext()).trs_tx.setText(tr_data_trn);
            }
        }

    }




    /**
     * Brings any angle into [0, 360), e.g. -30 becomes 330 and 725 becomes 5.
     */
    private float fix_angle(float angle)
    {
        while (angle >= 360)
            angle -= 360;
        while (angle < 0)
            angle += 360;
        return angle;
    }

}
