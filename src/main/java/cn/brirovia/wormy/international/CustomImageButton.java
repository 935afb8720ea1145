/*
 * An image button with two drawable states named in layout attributes. The first styleable
 * attribute names the off image and the second the on image. Both names are resolved to drawable
 * ids at construction, and an id stays -1 when its attribute is absent. The bitmaps are held by
 * soft references and reloaded through ImageUtil once cleared. setClicked shows the on image and
 * restore shows the off image. Construction shows the off image on a transparent background.
 */
package cn.brirovia.wormy.international;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageButton;

import java.lang.ref.SoftReference;

public class CustomImageButton extends ImageButton{
	private SoftReference<Bitmap> on;
	private SoftReference<Bitmap> off;
	private int onId = -1;
	private int offId = -1;
	private Context context;
	public CustomImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray taArray = context.obtainStyledAttributes(attrs, R.styleable.CustomImageButton);  
		try{
			String offName = taArray.getString(0);
			if(offName != null)
				offId = getResources().getIdentifier(offName, "drawable", context.getPackageName()); 
			String onName = taArray.getString(1);
			if(onName != null)
				onId = getResources().getIdentifier(onName, "drawable", context.getPackageName());
		}catch(Exception e){
			e.printStackTrace();
		}
		taArray.recycle();
		setBackgroundColor(0);
		setImageBitmap(getOff());
	}
	private Bitmap getOn(){
		if(on == null || on.get() == null){
			on = ImageUtil.createImageById(context, onId, 0);
		}
		return on.get();
	}
	private Bitmap getOff(){
		if(off == null || off.get() == null){
			off = ImageUtil.createImageById(context, offId, 0);
		}
		return off.get();
	}

	public void setClicked(){
		setImageBitmap(getOn());
	}
	public void restore(){
		setImageBitmap(getOff());
	}
}
