package com.dorridex.way.SoroushIman;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.File;

public class Page extends View
{
	public float st_y = 0;
	public float line_height = 0;
	
	int last_load_bak_bak = -1;
	private Bitmap bak_bak_page = null;
	private Bitmap back_tazhib;
	private Bitmap head_tazhib;
	
	float st_x = 0;
	
	/**
	 * Builds the half-size cached image for page id_load (1-based) and stores it in bak_bak_page.
	 * If the page pack file is absent, it only requests the page and leaves the plain background
	 * in place.
	 */
	private void save_page_pic_bak_bak(int id_load)
	{
		// Set the background as a fallback first, so every early return or swallowed exception
		// still leaves a usable bitmap and records which page was requested.
		bak_bak_page = back_tazhib;
		last_load_bak_bak = id_load;
		
		// Too narrow to pick a size bucket; the fallback background stays.
		if ( getWidth() < 10 ) return;
		int cod_size_page = 4;
		// Size buckets by view width: under 270 gives 1, under 475 gives 2, under 850 gives 3,
		// otherwise 4. A width of 480, for example, selects 3.
		if ( getWidth() < 270 ) cod_size_page = 1;
		else if ( getWidth() < 475 ) cod_size_page = 2;
		else if ( getWidth() < 850 ) cod_size_page = 3;
		// The pack name combines the c_pa prefix with the size bucket, so each prefix and width
		// class reads its own file under sys/.
		String file_name = ((Main) getContext()).c_pa + "pages_" + String.valueOf(cod_size_page) + ".FWI";
		
		file_name = ((Main) getContext()).sd_path + "sys/" + file_name;
		File f = new File( file_name );
		if ( f.exists() )
		{
			// Entries are addressed from zero, hence id_load - 1. The extracted entry is written
			// to page.led.
			if ( ((Main) getContext()).load_file_single_file( file_name , ((Main) getContext()).sd_path + "page.led" , id_load - 1 ) )
			{
				// Rejects views too small for the halved cache. This check runs after extraction,
				// so a tiny view returns with the background still set.
				if ( getWidth() < 50 || getHeight() < 50 ) return;
				try
				{
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = false;
					Bitmap bitmapOrg = BitmapFactory.decodeFile( ((Main) getContext()).sd_path + "page.led" , opts);
					// The temporary file is removed right after decoding, so each call extracts
					// its own copy.
					new File( ((Main) getContext()).sd_path + "page.led" ).delete();
					
					// The cache is half the view size in each direction, and every later
					// coordinate is halved to match.
					bak_bak_page = Bitmap.createBitmap ( getWidth()/2, getHeight()/2, Bitmap.Config.RGB_565 );
					Canvas mCanvas = new Canvas( bak_bak_page );
					Rect src = new Rect();
					src.top = 0;
					src.left = 0;
					src.bottom = back_tazhib.getHeight();
					src.right = back_tazhib.getWidth();
					Rect des = new Rect();
					des.top = 0;
					des.left = 0;
					des.bottom = bak_bak_page.getHeight();
					des.right = bak_bak_page.getWidth();
					// The background is stretched over the whole cache first. The page image is
					// then drawn over the same rectangle, so reversing the order would hide the
					// page.
					mCanvas.drawBitmap( back_tazhib, src, des, null );
					
					src.top = 0;
					src.left = 0;
					src.bottom = bitmapOrg.getHeight();
					src.right = bitmapOrg.getWidth();
					mCanvas.drawBitmap( bitmapOrg, src, des, null );
					// Released once drawn; the pixels now live only in the cache.
					bitmapOrg.recycle();
					
					
					// This table and n_line_head are parallel arrays of 114 entries, and index i
					// in one pairs with index i in the other. Values never decrease, and some
					// repeat, so one page can match several entries.
					short n_page_head[] = new short[114];
					n_page_head[0] = 1;
					n_page_head[1] = 2;
					n_page_head[2] = 50;
					n_page_head[3] = 76;
					n_page_head[4] = 106;
					n_page_head[5] = 128;
					n_page_head[6] = 151;
					n_page_head[7] = 177;
					n_page_head[8] = 187;
					n_page_head[9] = 207;
					n_page_head[10] = 221;
					n_page_head[11] = 235;
					n_page_head[12] = 249;
					n_page_head[13] = 255;
					n_page_head[14] = 262;
					n_page_head[15] = 267;
					n_page_head[16] = 282;
					n_page_head[17] = 293;
					n_page_head[18] = 305;
					n_page_head[19] = 312;
					n_page_head[20] = 322;
					n_page_head[21] = 331;
					n_page_head[22] = 341;
					n_page_head[23] = 349;
					n_page_head[24] = 359;
					n_page_head[25] = 366;
					n_page_head[26] = 376;
					n_page_head[27] = 385;
					n_page_head[28] = 396;
					n_page_head[29] = 404;
					n_page_head[30] = 411;
					n_page_head[31] = 414;
					n_page_head[32] = 417;
					n_page_head[33] = 428;
					n_page_head[34] = 434;
					n_page_head[35] = 440;
					n_page_head[36] = 445;
					n_page_head[37] = 452;
					n_page_head[38] = 458;
					n_page_head[39] = 467;
					n_page_head[40] = 477;
					n_page_head[41] = 483;
					n_page_head[42] = 489;
					n_page_head[43] = 496;
					n_page_head[44] = 498;
					n_page_head[45] = 502;
					n_page_head[46] = 506;
					n_page_head[47] = 511;
					n_page_head[48] = 515;
					n_page_head[49] = 518;
					n_page_head[50] = 520;
					n_page_head[51] = 523;
					n_page_head[52] = 525;
					n_page_head[53] = 528;
					n_page_head[54] = 531;
					n_page_head[55] = 534;
					n_page_head[56] = 537;
					n_page_head[57] = 542;
					n_page_head[58] = 545;
					n_page_head[59] = 548;
					n_page_head[60] = 551;
					n_page_head[61] = 553;
					n_page_head[62] = 554;
					n_page_head[63] = 555;
					n_page_head[64] = 557;
					n_page_head[65] = 560;
					n_page_head[66] = 562;
					n_page_head[67] = 564;
					n_page_head[68] = 566;
					n_page_head[69] = 568;
					n_page_head[70] = 570;
					n_page_head[71] = 572;
					n_page_head[72] = 574;
					n_page_head[73] = 575;
					n_page_head[74] = 577;
					n_page_head[75] = 578;
					n_page_head[76] = 580;
					n_page_head[77] = 582;
					n_page_head[78] = 583;
					n_page_head[79] = 584;
					n_page_head[80] = 586;
					n_page_head[81] = 587;
					n_page_head[82] = 587;
					n_page_head[83] = 589;
					n_page_head[84] = 590;
					n_page_head[85] = 591;
					n_page_head[86] = 591;
					n_page_head[87] = 592;
					n_page_head[88] = 593;
					n_page_head[89] = 594;
					n_page_head[90] = 595;
					n_page_head[91] = 595;
					n_page_head[92] = 596;
					n_page_head[93] = 596;
					n_page_head[94] = 597;
					n_page_head[95] = 597;
					n_page_head[96] = 598;
					n_page_head[97] = 598;
					n_page_head[98] = 599;
					n_page_head[99] = 599;
					n_page_head[100] = 600;
					n_page_head[101] = 600;
					n_page_head[102] = 601;
					n_page_head[103] = 601;
					n_page_head[104] = 601;
					n_page_head[105] = 602;
					n_page_head[106] = 602;
					n_page_head[107] = 602;
					n_page_head[108] = 603;
					n_page_head[109] = 603;
					n_page_head[110] = 603;
					n_page_head[111] = 604;
					n_page_head[112] = 604;
					n_page_head[113] = 604;
					byte n_line_head[] = new byte[114];
					n_line_head[0] = 4;
					n_line_head[1] = 4;
					n_line_head[2] = 1;
					n_line_head[3] = 15;
					n_line_head[4] = 6;
					n_line_head[5] = 1;
					n_line_head[6] = 1;
					n_line_head[7] = 1;
					n_line_head[8] = 1;
					n_line_head[9] = 15;
					n_line_head[10] = 7;
					n_line_head[11] = 9;
					n_line_head[12] = 1;
					n_line_head[13] = 3;
					n_line_head[14] = 1;
					n_line_head[15] = 7;
					n_line_head[16] = 1;
					n_line_head[17] = 10;
					n_line_head[18] = 1;
					n_line_head[19] = 5;
					n_line_head[20] = 1;
					n_line_head[21] = 15;
					n_line_head[22] = 15;
					n_line_head[23] = 15;
					n_line_head[24] = 11;
					n_line_head[25] = 15;
					n_line_head[26] = 15;
					n_line_head[27] = 8;
					n_line_head[28] = 8;
					n_line_head[29] = 10;
					n_line_head[30] = 1;
					n_line_head[31] = 15;
					n_line_head[32] = 15;
					n_line_head[33] = 1;
					n_line_head[34] = 8;
					n_line_head[35] = 4;
					n_line_head[36] = 15;
					n_line_head[37] = 15;
					n_line_head[38] = 4;
					n_line_head[39] = 3;
					n_line_head[40] = 1;
					n_line_head[41] = 1;
					n_line_head[42] = 5;
					n_line_head[43] = 1;
					n_line_head[44] = 15;
					n_line_head[45] = 7;
					n_line_head[46] = 15;
					n_line_head[47] = 1;
					n_line_head[48] = 7;
					n_line_head[49] = 1;
					n_line_head[50] = 12;
					n_line_head[51] = 8;
					n_line_head[52] = 15;
					n_line_head[53] = 10;
					n_line_head[54] = 5;
					n_line_head[55] = 7;
					n_line_head[56] = 11;
					n_line_head[57] = 1;
					n_line_head[58] = 7;
					n_line_head[59] = 15;
					n_line_head[60] = 7;
					n_line_head[61] = 1;
					n_line_head[62] = 7;
					n_line_head[63] = 15;
					n_line_head[64] = 15;
					n_line_head[65] = 1;
					n_line_head[66] = 1;
					n_line_head[67] = 6;
					n_line_head[68] = 10;
					n_line_head[69] = 9;
					n_line_head[70] = 5;
					n_line_head[71] = 1;
					n_line_head[72] = 1;
					n_line_head[73] = 8;
					n_line_head[74] = 6;
					n_line_head[75] = 10;
					n_line_head[76] = 7;
					n_line_head[77] = 1;
					n_line_head[78] = 8;
					n_line_head[79] = 15;
					n_line_head[80] = 2;
					n_line_head[81] = 1;
					n_line_head[82] = 12;
					n_line_head[83] = 3;
					n_line_head[84] = 2;
					n_line_head[85] = 1;
					n_line_head[86] = 10;
					n_line_head[87] = 5;
					n_line_head[88] = 3;
					n_line_head[89] = 6;
					n_line_head[90] = 2;
					n_line_head[91] = 11;
					n_line_head[92] = 6;
					n_line_head[93] = 13;
					n_line_head[94] = 3;
					n_line_head[95] = 9;
					n_line_head[96] = 4;
					n_line_head[97] = 9;
					n_line_head[98] = 6;
					n_line_head[99] = 12;
					n_line_head[100] = 4;
					n_line_head[101] = 11;
					n_line_head[102] = 1;
					n_line_head[103] = 5;
					n_line_head[104] = 11;
					n_line_head[105] = 1;
					n_line_head[106] = 6;
					n_line_head[107] = 12;
					n_line_head[108] = 1;
					n_line_head[109] = 6;
					n_line_head[110] = 11;
					n_line_head[111] = 1;
					n_line_head[112] = 5;
					n_line_head[113] = 10;
					
					
					// This alternate pair replaces the default pair whenever c_pa is non-empty.
					// Its page and line values differ from the default in several later entries,
					// so edit each pair as a unit.
					short cn_page_head[] = new short[114];
					cn_page_head[0] = 1;
					cn_page_head[1] = 2;
					cn_page_head[2] = 50;
					cn_page_head[3] = 76;
					cn_page_head[4] = 106;
					cn_page_head[5] = 128;
					cn_page_head[6] = 151;
					cn_page_head[7] = 177;
					cn_page_head[8] = 187;
					cn_page_head[9] = 207;
					cn_page_head[10] = 221;
					cn_page_head[11] = 235;
					cn_page_head[12] = 249;
					cn_page_head[13] = 255;
					cn_page_head[14] = 262;
					cn_page_head[15] = 267;
					cn_page_head[16] = 282;
					cn_page_head[17] = 293;
					cn_page_head[18] = 305;
					cn_page_head[19] = 312;
					cn_page_head[20] = 322;
					cn_page_head[21] = 331;
					cn_page_head[22] = 341;
					cn_page_head[23] = 349;
					cn_page_head[24] = 359;
					cn_page_head[25] = 366;
					cn_page_head[26] = 376;
					cn_page_head[27] = 385;
					cn_page_head[28] = 396;
					cn_page_head[29] = 404;
					cn_page_head[30] = 411;
					cn_page_head[31] = 414;
					cn_page_head[32] = 417;
					cn_page_head[33] = 428;
					cn_page_head[34] = 434;
					cn_page_head[35] = 440;
					cn_page_head[36] = 445;
					cn_page_head[37] = 452;
					cn_page_head[38] = 458;
					cn_page_head[39] = 467;
					cn_page_head[40] = 477;
					cn_page_head[41] = 483;
					cn_page_head[42] = 489;
					cn_page_head[43] = 496;
					cn_page_head[44] = 498;
					cn_page_head[45] = 502;
					cn_page_head[46] = 506;
					cn_page_head[47] = 511;
					cn_page_head[48] = 515;
					cn_page_head[49] = 518;
					cn_page_head[50] = 520;
					cn_page_head[51] = 523;
					cn_page_head[52] = 525;
					cn_page_head[53] = 528;
					cn_page_head[54] = 531;
					cn_page_head[55] = 534;
					cn_page_head[56] = 537;
					cn_page_head[57] = 542;
					cn_page_head[58] = 545;
					cn_page_head[59] = 548;
					cn_page_head[60] = 551;
					cn_page_head[61] = 553;
					cn_page_head[62] = 554;
					cn_page_head[63] = 555;
					cn_page_head[64] = 557;
					cn_page_head[65] = 560;
					cn_page_head[66] = 562;
					cn_page_head[67] = 564;
					cn_page_head[68] = 566;
					cn_page_head[69] = 568;
					cn_page_head[70] = 570;
					cn_page_head[71] = 572;
					cn_page_head[72] = 574;
					cn_page_head[73] = 575;
					cn_page_head[74] = 577;
					cn_page_head[75] = 578;
					cn_page_head[76] = 580;
					cn_page_head[77] = 582;
					cn_page_head[78] = 583;
					cn_page_head[79] = 584;
					cn_page_head[80] = 586;
					cn_page_head[81] = 586;
					cn_page_head[82] = 587;
					cn_page_head[83] = 589;
					cn_page_head[84] = 590;
					cn_page_head[85] = 590;
					cn_page_head[86] = 591;
					cn_page_head[87] = 592;
					cn_page_head[88] = 593;
					cn_page_head[89] = 594;
					cn_page_head[90] = 594;
					cn_page_head[91] = 595;
					cn_page_head[92] = 596;
					cn_page_head[93] = 596;
					cn_page_head[94] = 597;
					cn_page_head[95] = 597;
					cn_page_head[96] = 598;
					cn_page_head[97] = 598;
					cn_page_head[98] = 599;
					cn_page_head[99] = 599;
					cn_page_head[100] = 600;
					cn_page_head[101] = 600;
					cn_page_head[102] = 601;
					cn_page_head[103] = 601;
					cn_page_head[104] = 601;
					cn_page_head[105] = 602;
					cn_page_head[106] = 602;
					cn_page_head[107] = 602;
					cn_page_head[108] = 603;
					cn_page_head[109] = 603;
					cn_page_head[110] = 603;
					cn_page_head[111] = 604;
					cn_page_head[112] = 604;
					cn_page_head[113] = 604;
					byte cn_line_head[] = new byte[114];
					cn_line_head[0] = 4;
					cn_line_head[1] = 4;
					cn_line_head[2] = 1;
					cn_line_head[3] = 15;
					cn_line_head[4] = 6;
					cn_line_head[5] = 1;
					cn_line_head[6] = 1;
					cn_line_head[7] = 1;
					cn_line_head[8] = 1;
					cn_line_head[9] = 15;
					cn_line_head[10] = 7;
					cn_line_head[11] = 9;
					cn_line_head[12] = 1;
					cn_line_head[13] = 3;
					cn_line_head[14] = 1;
					cn_line_head[15] = 7;
					cn_line_head[16] = 1;
					cn_line_head[17] = 10;
					cn_line_head[18] = 1;
					cn_line_head[19] = 5;
					cn_line_head[20] = 1;
					cn_line_head[21] = 15;
					cn_line_head[22] = 15;
					cn_line_head[23] = 15;
					cn_line_head[24] = 11;
					cn_line_head[25] = 15;
					cn_line_head[26] = 15;
					cn_line_head[27] = 8;
					cn_line_head[28] = 8;
					cn_line_head[29] = 10;
					cn_line_head[30] = 1;
					cn_line_head[31] = 15;
					cn_line_head[32] = 15;
					cn_line_head[33] = 1;
					cn_line_head[34] = 8;
					cn_line_head[35] = 4;
					cn_line_head[36] = 15;
					cn_line_head[37] = 15;
					cn_line_head[38] = 4;
					cn_line_head[39] = 3;
					cn_line_head[40] = 1;
					cn_line_head[41] = 1;
					cn_line_head[42] = 5;
					cn_line_head[43] = 1;
					cn_line_head[44] = 15;
					cn_line_head[45] = 7;
					cn_line_head[46] = 15;
					cn_line_head[47] = 1;
					cn_line_head[48] = 7;
					cn_line_head[49] = 1;
					cn_line_head[50] = 12;
					cn_line_head[51] = 8;
					cn_line_head[52] = 15;
					cn_line_head[53] = 9;
					cn_line_head[54] = 5;
					cn_line_head[55] = 7;
					cn_line_head[56] = 11;
					cn_line_head[57] = 1;
					cn_line_head[58] = 7;
					cn_line_head[59] = 15;
					cn_line_head[60] = 7;
					cn_line_head[61] = 1;
					cn_line_head[62] = 7;
					cn_line_head[63] = 15;
					cn_line_head[64] = 15;
					cn_line_head[65] = 1;
					cn_line_head[66] = 1;
					cn_line_head[67] = 6;
					cn_line_head[68] = 9;
					cn_line_head[69] = 9;
					cn_line_head[70] = 5;
					cn_line_head[71] = 1;
					cn_line_head[72] = 1;
					cn_line_head[73] = 8;
					cn_line_head[74] = 6;
					cn_line_head[75] = 9;
					cn_line_head[76] = 7;
					cn_line_head[77] = 1;
					cn_line_head[78] = 8;
					cn_line_head[79] = 15;
					cn_line_head[80] = 1;
					cn_line_head[81] = 15;
					cn_line_head[82] = 11;
					cn_line_head[83] = 2;
					cn_line_head[84] = 1;
					cn_line_head[85] = 15;
					cn_line_head[86] = 8;
					cn_line_head[87] = 3;
					cn_line_head[88] = 1;
					cn_line_head[89] = 4;
					cn_line_head[90] = 15;
					cn_line_head[91] = 9;
					cn_line_head[92] = 4;
					cn_line_head[93] = 11;
					cn_line_head[94] = 1;
					cn_line_head[95] = 7;
					cn_line_head[96] = 1;
					cn_line_head[97] = 6;
					cn_line_head[98] = 3;
					cn_line_head[99] = 10;
					cn_line_head[100] = 2;
					cn_line_head[101] = 10;
					cn_line_head[102] = 1;
					cn_line_head[103] = 5;
					cn_line_head[104] = 11;
					cn_line_head[105] = 1;
					cn_line_head[106] = 6;
					cn_line_head[107] = 12;
					cn_line_head[108] = 1;
					cn_line_head[109] = 6;
					cn_line_head[110] = 11;
					cn_line_head[111] = 1;
					cn_line_head[112] = 5;
					cn_line_head[113] = 10;
					
					if ( ((Main) getContext()).c_pa.length() != 0 )
					{
						n_page_head = cn_page_head;
						n_line_head = cn_line_head;
					}
					
					Paint mPaint = new Paint ();
					// There is no break, so every index matching id_load draws its own header on
					// the same page.
					for( int i=0;i<(int)114;i++ )
					{
						if( n_page_head[i] == id_load )
						{
							// These locals shadow the st_x and st_y fields, so the fields are
							// never changed here. The header is centred horizontally at full
							// scale, and the result is halved below.
							float st_x = (getWidth() - head_tazhib.getWidth())/2.0F;
							float st_y = (n_line_head[i]-1)*line_height;
							
							st_x /= 2;
							st_y /= 2;
							
							src.top = 0;
							src.left = 0;
							src.bottom = head_tazhib.getHeight();
							src.right = head_tazhib.getWidth();
							des.top = (int)st_y;
							des.left = (int)st_x;
							// The destination is half the header's own size, keeping it in
							// proportion with the halved cache.
							des.bottom = (int)((int)st_y + head_tazhib.getHeight()/2.0);
							des.right = (int)((int)st_x + head_tazhib.getWidth()/2.0);
							mCanvas.drawBitmap( head_tazhib, src, des, null );
							
							mPaint.setTypeface( ((Main) getContext()).face );
							// Half of line_height, matching the cache scale.
							mPaint.setTextSize( line_height/2.0F );
							
							// The label character is the index offset by 65, so index 0 gives 65.
							// Index 108 gives 173, which is swapped for 245.
							int x = (i+65);
							if ( x == 173 ) x = 245;
							
							String label_text = String.valueOf((char)x) + String.valueOf('@');
							Rect dst  = new Rect();
							mPaint.getTextBounds( label_text , 0, label_text.length(), dst);
							mPaint.setAntiAlias( true );
							// getWidth()/4 is the horizontal centre of the half-width cache. The
							// baseline sits half a line below the header top, raised by the text's
							// bottom extent so the glyphs stay inside that half line.
							mCanvas.drawText( label_text, (float)(getWidth()/4.0 - mPaint.measureText(label_text)/2.0f), (float)( st_y + line_height/2.0 - dst.bottom), mPaint);
							
						}
					}
				}catch(Exception e){}
			}
		}
		else
		{
			// This runs when the pack file is absent. Nothing is drawn in this call, so
			// bak_bak_page stays the background.
			String filename = ((Main) getContext()).sd_path + "page.led";
			// A negative status queues a download of the same page, in the same size bucket and
			// with the same c_pa prefix, to the same page.led path.
			int st = ((Main) getContext()).load_online( filename , "tab_" + ((Main) getContext()).c_pa + "page" , id_load, cod_size_page, "" );
			if ( st < 0 ) ((Main) getContext()).thr_dlr.add_2_download( ((Main) getContext()).site_path + "online/" + ((Main) getContext()).c_pa + "page_" + String.valueOf(cod_size_page) + "/" + String.valueOf(id_load) + ".led" ,  filename , "tab_" + ((Main) getContext()).c_pa + "page" , id_load, cod_size_page , 1 );
		}
	}
}
