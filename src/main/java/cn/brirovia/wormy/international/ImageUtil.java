/*
 * Static helpers that decode, create, save, delete and share bitmaps through Android's
 * ContentResolver, resources and MediaStore. Decoders wrap results in SoftReference and catch
 * OutOfMemoryError by showing the no_memory toast; most return null on failure. insertImage writes
 * a PNG into a configurable folder and registers it in MediaStore. deleteImage reads a file path
 * from a MediaStore row and removes that file.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.text.format.DateFormat;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;

public class ImageUtil {
	public static final Uri IMAGE_URI=Images.Media.EXTERNAL_CONTENT_URI;
	public static final String NO_SDCARD="no_sdcard";
	/**
	 * Returns the MediaStore URI on success, Uri.parse(NO_SDCARD) when external storage is not
	 * mounted, and null if the file already exists, cannot be created, the bitmap is null, or an
	 * exception occurs. The bitmap is recycled after writing, so callers must not use it again.
	 */
	public static Uri insertImage(Context context,Bitmap temp){
		OutputStream outputStream=null;
		Uri uri=null;
		try{
			long dateTaken=System.currentTimeMillis();
			// kk is the 1 to 24 hour field, so the name holds two-digit year through seconds; two
			// saves in one second produce the same name, and the second is skipped.
			CharSequence formatData=DateFormat.format("yyMMddkkmmss",dateTaken);
			String filename="Wormy_"+formatData.toString()+".png";
			SharedPreferences pre=context.getSharedPreferences(Constant.WORMY, Activity.MODE_PRIVATE);
			// A stored path equal to SAVE_PATH_DEF, or no stored path, means the Wormy folder on
			// external storage.
			String filePath=Constant.SAVE_PATH_DEF.equals(pre.getString(Constant.SAVE_PATH, Constant.SAVE_PATH_DEF))?
				Environment.getExternalStorageDirectory().toString()+"/Wormy":pre.getString(Constant.SAVE_PATH, Constant.SAVE_PATH_DEF);
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				File dir=new File(filePath);
				if(!dir.exists()){
					dir.mkdirs();
				}
				File file=new File(filePath,filename);
				if(file.exists()){
					System.out.println("file exists");
				}else{
					if(file.createNewFile()){
						outputStream=new FileOutputStream(file);
						if(temp!=null){
							// PNG is lossless, so the quality argument of 100 is ignored.
							temp.compress(CompressFormat.PNG, 100, outputStream);
							temp.recycle();
							ContentValues values=new ContentValues(7);
							values.put(Images.Media.TITLE,filename);
							values.put(Images.Media.DISPLAY_NAME,filename);
							values.put(Images.Media.DATE_TAKEN,dateTaken);
							values.put(Images.Media.MIME_TYPE, "image/png");
							values.put(Images.Media.DATA, filePath+"/"+filename);
							uri=context.getContentResolver().insert(IMAGE_URI, values);
							// Broadcasts ACTION_MEDIA_MOUNTED for the external storage root so the
							// media scanner rescans that volume.
							context.sendBroadcast(new Intent(    
				                   Intent.ACTION_MEDIA_MOUNTED,    
				                   Uri.parse("file://"+Environment.getExternalStorageDirectory())));
						}else{
							System.out.println("bitmap is null");
						}
					}else{
						System.out.println("createNewFile wrong");
					}
					
				}
			}else{
				uri=Uri.parse(ImageUtil.NO_SDCARD);
			} 
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			try{
				if(outputStream!=null){
					outputStream.close();
				}
			}catch(Throwable e){
				
			}
		}
		return uri;
	}
	/**
	 * The decoder rounds inSampleSize down to a power of two, so 20 acts as 16: a 1600x1200 image
	 * decodes to 100x75.
	 */
	public static SoftReference<Bitmap> createFuzzyImage(Context context,Uri uri){
		Bitmap temp=null;
		try{
			Options opts=new Options();
			opts.inSampleSize=20;
			InputStream in=context.getContentResolver().openInputStream(uri);
			temp=BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return new SoftReference<Bitmap>(temp);
		}catch(FileNotFoundException e1){
			e1.printStackTrace();
		}catch(OutOfMemoryError e){
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Decodes at full size, then divides each side by scale; scale 2 halves both sides. The
	 * full-size bitmap is recycled.
	 */
	public static Bitmap createImageById(Context context,int id,float scale){
		Bitmap temp=null;
		try{
		Bitmap b=BitmapFactory.decodeResource(context.getResources(), id);
		temp=Bitmap.createScaledBitmap(b, (int)(b.getWidth()/scale), (int)(b.getHeight()/scale), true);
		b.recycle();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
	public static SoftReference<Bitmap> createImageById(Context context,int id,int inSampleSize){
		try{
		Options opts=new Options();
		opts.inSampleSize=inSampleSize;
		Bitmap temp=BitmapFactory.decodeResource(context.getResources(), id,opts);
		return new SoftReference<Bitmap>(temp);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Decodes the raw resource bytes at their stored pixel size, without the density scaling
	 * decodeResource applies.
	 */
	public static SoftReference<Bitmap> createScaledImageById(Context context,int id){
		try{
		InputStream in=context.getResources().openRawResource(id);
		Bitmap temp=BitmapFactory.decodeStream(in);
		in.close();
		return new SoftReference<Bitmap>(temp);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Only the out* fields are filled and no pixels are decoded; the options are returned even if
	 * reading fails.
	 */
	public static BitmapFactory.Options getImageBoundsByUri(Context context,Uri uri){
		Options opts=new Options();
		opts.inJustDecodeBounds=true;
		try {
			InputStream in=context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return opts;
	}
	/**
	 * Two passes: bounds first, then pixels, with the stream reopened because the first pass
	 * consumed it. Images at least 1000x2000 in either orientation get inSampleSize 2 regardless
	 * of the argument: 3000x2000 decodes to 1500x1000, while 1500x1500 decodes at full size.
	 */
	public static SoftReference<Bitmap> createImageByUri(Context context,Uri uri,int inSampleSize){
		Bitmap temp=null;
		Options opts=new Options();
		opts.inSampleSize=inSampleSize;
		opts.inJustDecodeBounds=true;
		try{
		InputStream in=context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(in, null, opts);
		in.close();
		if(opts.outWidth>=1000&&opts.outHeight>=2000||opts.outWidth>=2000&&opts.outHeight>=1000){
			opts.inSampleSize=2;
		}
		opts.inJustDecodeBounds=false;
		in=context.getContentResolver().openInputStream(uri);
		temp=BitmapFactory.decodeStream(in, null, opts);
		in.close();
		return new SoftReference<Bitmap>(temp);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Always 100x100, so non-square images are stretched; the full-size decode is recycled.
	 */
	public static SoftReference<Bitmap> createSmallImageByUri(Context context,Uri uri){
		Bitmap temp=null;
		try{
		InputStream in=context.getContentResolver().openInputStream(uri);
		Bitmap b=BitmapFactory.decodeStream(in);
		in.close();
		temp=Bitmap.createScaledBitmap(b, 100, 100, true);
		b.recycle();
		return new SoftReference<Bitmap>(temp);
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * ARGB_8888 uses 4 bytes per pixel, so 2000x1000 needs 8,000,000 bytes; null is returned on
	 * OutOfMemoryError.
	 */
	public static Bitmap createEmptyImage(Context context,int width,int height){
		Bitmap temp=null;
		try{
		temp=Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
	public static SoftReference<Bitmap> createEmptyImageSr(Context context,int width,int height){
		SoftReference<Bitmap> temp=null;
		try{
		temp=new SoftReference<Bitmap>(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		}catch(OutOfMemoryError e){
			e.printStackTrace();
			Toast.makeText(context, context.getResources().getString(R.string.no_memory), Toast.LENGTH_SHORT).show();
		}
		return temp;
	}
	/**
	 * Returns true only when the row's file existed and was deleted. The MediaStore row is not
	 * removed here; the broadcast asks for a rescan.
	 */
	public static boolean deleteImage(Context context,Uri uri){
		boolean flag=false;
		Cursor cursor=null;
		try{
		ContentResolver cr=context.getContentResolver();
		cursor=cr.query(uri, new String[]{Images.Media.DATA},null,null,null);
		if(cursor!=null&&cursor.moveToFirst()){
			String path=cursor.getString(cursor.getColumnIndexOrThrow(Images.Media.DATA));
			File file=new File(path);
			if(file.exists()){
				flag=file.delete();
				context.sendBroadcast(new Intent(    
		                   Intent.ACTION_MEDIA_MOUNTED,    
		                   Uri.parse("file://"+Environment.getExternalStorageDirectory())));
			}
		}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		return flag;
	}
	/**
	 * Declares image/jpeg as the type and opens a chooser titled with share_method.
	 */
	public static void shareImage(Context context,Uri uri){
        Intent i=new Intent(Intent.ACTION_SEND);
        i.setType("image/jpeg");
        i.putExtra(Intent.EXTRA_STREAM,uri);
        context.startActivity(Intent.createChooser(i,context.getResources().getString(R.string.share_method)));
	}
}
