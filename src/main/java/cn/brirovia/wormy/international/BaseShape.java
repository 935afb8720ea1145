/*
 * Defines the shape contract the editor uses to draw, hit-test, move, resize, close and outline a
 * shape. Selection state and the delete icon's corner are shared with subclasses: a subclass's
 * draw stores deleteX and deleteY, and isDelete tests a touch against that box using the icon's
 * size. The icon bitmap is transient, so it is fetched again from the application after
 * deserialization.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;

import java.io.Serializable;

public abstract class BaseShape implements Serializable{
	private static final long serialVersionUID = 1L;
	protected boolean isSelected = false;
	/**
	 * Both stay -1 until a subclass draws the shape while it is selected.
	 */
	protected float deleteX = -1;
	protected float deleteY = -1;
	public void setSelected(boolean isSelected,float x,float y) {
		this.isSelected = isSelected;
	}
	public boolean isSelected(){
		return isSelected;
	}
	public abstract void draw(Canvas canvas,Context context);
	public abstract boolean contains(float x,float y);
	public abstract void move(float x,float y);
	public abstract void createShape(float x,float y);
	public abstract void finish(Context context);
	public abstract void scale(float x,float y);
	public abstract Path getPath();
	private transient Bitmap delete;
	/**
	 * The context must be an Activity, because the icon is taken from its application object.
	 */
	public Bitmap getDelete(Context context){
		// WormyApplication.reGetDelete recycles the icon when the view is resized: fetch the new one.
		if(delete == null || delete.isRecycled()){
			WormyApplication wa = (WormyApplication) ((Activity) context).getApplication();
			delete = wa.getDelete();
		}
		return delete;
		
	}
	public boolean isDelete(float x,float y,Context context){
		return isSelected&&x >= deleteX&&x <= deleteX+getDelete(context).getWidth()&&y >= deleteY&&y <= deleteY+getDelete(context).getHeight();
	}
}
