package com.dorridex.way.SoroushIman;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.File;

public class Page extends View{
	
	private Bitmap back_tazhib,head_tazhib;
	public float st_y=0,line_height=0;
	int last_load_page=-1;
	private Bitmap bak_page=null,bak_invert=null;
	float st_x=0;
	
	// Loads the image of page id_load, draws it over the background together with
	// the header ornaments and labels, and builds a half-size mirrored copy.
	private void save_page_pic(int id_load){
		
		// Start from the background so that every early return still leaves something drawable.
		bak_page=back_tazhib;
		bak_invert=back_tazhib;

		if(this.getWidth()>=10)
		{		
			// Resolution tier by view width: under 270 gives 1, under 475 gives 2, under 850 gives
			// 3, otherwise 4. A width of 480 selects tier 3.
			int fa=4;
			if(this.getWidth()<270){fa=1;}
			else if (this.getWidth()<475){fa=2;}
			else if (this.getWidth()<850){fa=3;}		
			String file_name=((Main)getContext()).c_pa + "pages_"+String.valueOf(fa)+ ".FWI";
			
			
			file_name=((Main)getContext()).sd_path + "sys/" + file_name;
			
			int load_on_line_id=0;
			
			File f1 = new File(file_name);
			if(f1.exists()) {
				// The local file is indexed from zero (id_load-1), while the online load below
				// takes id_load itself.
				if(!((Main)getContext()).load_file_single_file(file_name, ((Main)getContext()).sd_path  + "page.led" ,id_load-1))
						{
							return;
						}
				// Set only on a successful local load, not after an online load.
				last_load_page=id_load;
			}
			else{
				final String filename = ((Main)getContext()).sd_path  + "page.led";
				load_on_line_id =((Main)getContext()).load_online(filename, "tab_"+((Main)getContext()).c_pa+"page", (id_load),fa,"");
				// A negative id means the page is not available yet, so a download is queued and
				// the view keeps the plain background.
				if(load_on_line_id<0){
					((Main)getContext()).thr_dlr.add_2_download
					(((Main)getContext()).site_path+"online/"+((Main)getContext()).c_pa+"page" + "_" +String.valueOf(fa)	+ "/"+String.valueOf(id_load)+".led",
						filename, "tab_"+((Main)getContext()).c_pa+"page",id_load,fa,1);
					return;
				}
				
		}
		

	
		if (this.getWidth()<50 || this.getHeight()<50){
			return;
		}
		
		try{
		
		
		
		BitmapFactory.Options options=new BitmapFactory.Options();
	    options.inJustDecodeBounds = false;
		
		final Bitmap bitmapOrg =BitmapFactory.decodeFile(((Main)getContext()).sd_path  + "page.led", options);
		
		File f = new File(((Main)getContext()).sd_path  + "page.led");
		
		// The temporary file is removed once decoded. If decoding failed, bitmapOrg is null and
		// the catch below handles it.
		f.delete();
		
		    int width = bitmapOrg.getWidth();
		    int height = bitmapOrg.getHeight();
		    // Width and height are scaled separately, so the page is stretched to fill the view
		    // exactly.
		    float scaleWidth = ((float) this.getWidth()) / width;
		    float scaleHeight = ((float) this.getHeight()) / height;

		    Matrix matrix = new Matrix();
		    matrix.postScale(scaleWidth, scaleHeight);
		
    
		final Bitmap b1=Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
		bitmapOrg.recycle();
		bak_page =Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.RGB_565);
		final Canvas mCanvas = new Canvas(bak_page);

		Rect rec_Destinat=new Rect();
		Rect rec_Source=new Rect();
		
		
		rec_Source.top=0;
		rec_Source.left=0;
		rec_Source.bottom=back_tazhib.getHeight();
		rec_Source.right=back_tazhib.getWidth();
		rec_Destinat.top=0;
		rec_Destinat.left=0;
		rec_Destinat.bottom=bak_page.getHeight();
		rec_Destinat.right=bak_page.getWidth();
		
		mCanvas.drawBitmap(back_tazhib,rec_Source ,rec_Destinat,null);
	
		
		rec_Source.top=0;
		rec_Source.left=0;
		rec_Source.bottom=b1.getHeight();
		rec_Source.right=b1.getWidth();
		
	
		mCanvas.drawBitmap(b1,rec_Source ,rec_Destinat,null);
		
		b1.recycle();
		
		short[] n_page_head={1,2,50,76,106,128,151,177,187,207, 221,235,249,255,262,267, 282,293,305,312,322,331,341,349,359,366,
				376,385,396,404, 411,	414,  417,428,434,440,445,452,458,467,477,483,
				489,	496,  	498,  	502,  	506,511,  515,  	518,	520,523,525,528,531,534,537,
				542,545,548,	551,	553,554,555,557,560,562,564,566,568,570,572,574,575,577,578,580,582,583,584,586,587,587,
				589,590,591,591,592,593,594,595,595,596,596,597,597,598,598,599,599,600,600,601,601,601,602,602,602,603,603,603,604,604,604};
		
		byte[] n_line_head={4,4,1,15,6,1,1,1,1,15,7,9,1,3,1,7,
				1,10,1,5,1,15,15,15,11,15,15,8,8,10,1,15,
				15,1,8,4,15,15,4,3,1,1,5,1,15,7,15,1,7,1,
				12,8,15,10,5,7,11,1,7,15,7,1,7,15,15,1,1,6,
				10,9,5,1,1,8,6,10,7,1,8,15,2,1,12,3,2,1,10,5,3,
				6,2,11,6,13,3,9,4,9,6,12,4,11,1,5,11,1,6,12,1,6,11,1,5,10};

		
		
		short[] cn_page_head={1,2,50,76,106,128,151,177,187,207, 221,235,249,255,262,267, 282,293,305,312,322,331,341,349,359,366,
				376,385,396,404, 411,	414,  417,428,434,440,445,452,458,467,477,483,
				489,	496,  	498,  	502, 506,511,  515,  	518,	520,523,525,528,531,534,537,
				542,545,548,	551,	553,554,555,557,560,562,564,566,568,570,572,574,575,577,578,580,582,583,584,586,586,587,
				589,590,590,591,592,593,594,594,595,596,596,597,597,598,598,599,599,600,600,601,601,601,602,602,602,603,603,603,604,604,604};
		
		byte[] cn_line_head={4,4,1,15,6,1,1,1,1,15,7,9,1,3,1,7,
				1,10,1,5,1,15,15,15,11,15,15,8,8,10,1,15,
				15,1,8,4,15,15,4,3,1,1,5,1,15,7,15,1,7,1,
				12,8,15,9,5,7,11,1,7,15,7,1,7,15,15,1,1,6,
				9,9,5,1,1,8,6,9,7,1,8,15,1,		15,11,2,1,	15,8,3,1,4,15,9,4,		
				11,1,7,1,6,3,10,2,10,1,5,11,1,6,12,1,6,11,1,5,10};

		
		
		
		// A non-empty c_pa switches to the alternate header tables.
		if(((Main)getContext()).c_pa.length()!=0)
		{
			n_page_head=cn_page_head;
			n_line_head=cn_line_head;
		}
		Paint mPaint=new Paint();

		// Both tables must hold at least 114 entries. A page can appear more than once, and each
		// match draws its own header.
		for(int i=0;i<114;i++){
			if(n_page_head[i]==id_load){
				// These locals shadow the st_x and st_y fields, which stay unchanged.
				float st_x=(this.getWidth()-head_tazhib.getWidth())/2.0F;
				float st_y=(n_line_head[i]-1)*line_height;
				
				mCanvas.drawBitmap(head_tazhib,st_x,st_y,null);
				mPaint.setTypeface(((Main)getContext()).face);
				mPaint.setTextSize(line_height);
				
				String txt;
				int x=i+65;
				// Index 108 would give code 173; it is drawn as 245 instead.
				if(x==173){
					x=205+40;
				}
				txt=String.valueOf((char)x)+ String.valueOf('@');

				Rect rect = new Rect();
				mPaint.getTextBounds(txt, 0, txt.length(), rect);
				mPaint.setAntiAlias(true);
				mCanvas.drawText(txt, this.getWidth()/2-(mPaint.measureText(txt)/2),st_y + (line_height-rect.bottom )   ,mPaint);
			}
		}
		
		
		
		// A half-size copy, mirrored horizontally below by the -1 x-scale.
		bak_invert =	Bitmap.createBitmap(bak_page.getWidth()/2, bak_page.getHeight() / 2, Bitmap.Config.RGB_565);
		Canvas canvas_b2 = new Canvas(bak_invert);
		
		 rec_Source=new Rect();
		 rec_Destinat=new Rect();
		
		rec_Source.top=0;
		rec_Source.left=0;
		rec_Source.bottom=bak_page.getHeight();
		rec_Source.right=bak_page.getWidth();
		 rec_Destinat.top=0;
		 rec_Destinat.left=0;
		 rec_Destinat.bottom=bak_invert.getHeight();
		 rec_Destinat.right=bak_invert.getWidth();
		canvas_b2.drawBitmap(bak_page,rec_Source ,rec_Destinat,null);
		
		 Matrix matrix1 = new Matrix();
		 matrix1.preScale(-1, 1);
		bak_invert=Bitmap.createBitmap(bak_invert, 0, 0, bak_invert.getWidth(), bak_invert.getHeight(), matrix1, true);
		
		
		}catch(Exception e){
			// Only a page that came from an online load (id above zero) has its online entry
			// removed.
			if(load_on_line_id>0){((Main)getContext()).del_on_line("tab_"+((Main)getContext()).c_pa+"page" , load_on_line_id);
			}
		}
	}
	}
	
}
