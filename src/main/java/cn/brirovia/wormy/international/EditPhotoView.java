/*
 * Displays a photo loaded from a content URI and lets touches pan and pinch-zoom it, or add,
 * resize, move and delete circles and freehand shapes drawn over it, with undo and redo.
 * onTouchEvent sends each event to one handler chosen by type. Each handler that finishes a
 * gesture calls addState, which serializes matrixValue, shapeList and type into the application's
 * shared state list. preState and nextState restore neighbouring snapshots from that list. onDraw
 * repaints the photo and every shape onto an offscreen copy bitmap, then draws that copy through
 * matrix. onSizeChanged loads the photo through photoUri and records the first snapshot, so the
 * URI has to be set before the view is laid out.
 */
package cn.brirovia.wormy.international;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class EditPhotoView extends View {
	private String photoUri=null;
	/**
	 * Soft references that getPhoto and getCopy rebuild when cleared; copy is a scratch bitmap the
	 * same size as photo, repainted on every draw.
	 */
	private SoftReference<Bitmap>photo,copy;
	/**
	 * Maps photo pixels to view pixels; matrixValue mirrors it after every change and is what
	 * transformX, transformY and the snapshots read.
	 */
	private Matrix matrix=new Matrix();
	private ArrayList<BaseShape>shapeList=new ArrayList<BaseShape>();
	private Point startPoint=new Point(),midPoint;
	/**
	 * Touch mode read by onTouchEvent, one of Constant's: NORMAL pan and zoom, ADD_CIRCLE add circle,
	 * EDIT_CIRCLE resize circle, MOVE move circle, DRAW freehand shape.
	 */
	private int type=Constant.NORMAL;
	private float oldDistance=0;
	private float[]matrixValue=new float[9];
	/**
	 * Shape being created or currently selected, or null when there is none.
	 */
	private BaseShape shape;
	private WormyApplication wa;
	/**
	 * Position of the current snapshot in wa's state list; -1 until onSizeChanged records the
	 * first one.
	 */
	private int stateIndex=-1;
	private StateChangeListener stateChangeListener;
	public EditPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		midPoint=new Point();
		wa=(WormyApplication)((Activity)getContext()).getApplication();
	}
	public void setPhotoUri(String photoUri){
		this.photoUri=photoUri;
	}
	public String getPhotoUri(){
		return this.photoUri;
	}
	public void setStateChangeListener(StateChangeListener stateChangeListener){
		this.stateChangeListener=stateChangeListener;
	}
	public int getType(){
		return this.type;
	}
	public void setType(int type){
		this.type=type;
	}
	/**
	 * Allocates an empty bitmap sized like the photo when the cached one is gone; on failure the
	 * exception is printed and null is returned.
	 */
	private Bitmap getCopy(){
		Bitmap temp=null;
		try{
		if(copy!=null&&copy.get()!=null){
			temp=copy.get();
		}else{
			copy=ImageUtil.createEmptyImageSr(getContext(),getPhoto().getWidth(), getPhoto().getHeight());
			temp=copy.get();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return temp;
	}
	/**
	 * Passes an inSampleSize of 0, but ImageUtil switches to 2 for large images, so photo pixels
	 * may be half the source size.
	 */
	private Bitmap getPhoto(){
		Bitmap temp=null;
		if(photo!=null&&photo.get()!=null){
			temp=photo.get();
		}else{
			photo=ImageUtil.createImageByUri(getContext(), Uri.parse(photoUri), 0);
			temp=photo.get();
		}
		return temp;
	}
	/**
	 * Merges every shape's path, in list order, into a fresh Path.
	 */
	public Path getPath(){
		Path path=new Path();
		for(int i=0;i<shapeList.size();i++){
		path.addPath(shapeList.get(i).getPath());
		}
		return path;
	}
	/**
	 * Drops redo entries past stateIndex, then appends a snapshot. i is reset to stateIndex+1 each
	 * pass, so the same slot is removed until the list ends there. Example: size 5 and stateIndex
	 * 2 removes index 3 twice, appends at 3, and stateIndex becomes 3.
	 */
	private void addState(){
		try{
		if(stateIndex!=wa.getStateList().size()-1){
			for(int i=stateIndex+1;i<=wa.getStateList().size()-1;i=stateIndex+1){
				wa.getStateList().remove(i);
			}
		}
		wa.getStateList().add(new State(Util.objectToBytes(matrixValue),Util.objectToBytes(shapeList),type));
		stateIndex++;
		}catch(Exception e){e.printStackTrace();}
	}
	/**
	 * Requires stateIndex>0, so the first snapshot from onSizeChanged can never be stepped past;
	 * the selection is cleared because the restored shapes are new objects.
	 */
	public void preState(){
		try{
		if(stateIndex>0){
			State s=wa.getStateList().get(stateIndex-1);
			matrixValue=(float[])Util.bytesToObject(s.matrixValue);
			matrix.setValues(matrixValue);
			shapeList=(ArrayList<BaseShape>)Util.bytesToObject(s.shapeList);
			shape=null;
			type=s.type;
			stateChangeListener.stateChanged();
			stateIndex--;
			invalidate();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Mirror of preState, moving one snapshot forward while one exists.
	 */
	public void nextState(){
		try{
		if(stateIndex<wa.getStateList().size()-1){
			State s=wa.getStateList().get(stateIndex+1);
			matrixValue=(float[])Util.bytesToObject(s.matrixValue);
			matrix.setValues(matrixValue);
			shapeList=(ArrayList<BaseShape>)Util.bytesToObject(s.shapeList);
			shape=null;
			type=s.type;
			stateChangeListener.stateChanged();
			stateIndex++;
			invalidate();
		}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		Bitmap b=getPhoto();
		if(b!=null){
			float scaleX=(float)w/b.getWidth();
			float scaleY=(float)h/b.getHeight();
			float translateX=(w-b.getWidth())>>1,translateY=(h-b.getHeight())>>1;
			matrix.setTranslate(translateX,translateY);
			float scale=Math.min(scaleX, scaleY);
			matrix.postScale(scale,scale,w/2,h/2);
			matrix.getValues(matrixValue);
			wa.scale=scale;
			wa.reGetDelete();
			this.addState();
		}
		
	}
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		try{
		// The photo is redrawn over copy first, which erases last frame's shapes before the
		// current ones are painted.
		Canvas c=new Canvas(getCopy());
		c.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		c.drawBitmap(getPhoto(),0,0,null);
		for(int i=0;i<shapeList.size();i++){
			shapeList.get(i).draw(c,getContext());
		}
		canvas.drawBitmap(getCopy(),matrix,null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Records the empty list as its own snapshot, so the clear can be undone.
	 */
	public void clear(){
		shapeList.clear();
		addState();
		wa.setEdited(true);
		invalidate();
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		switch(type){
		case Constant.NORMAL:
			scaleAndMove(event);
			break;
		case Constant.ADD_CIRCLE:
			addCircle(event);
			break;
		case Constant.EDIT_CIRCLE:
			editCircle(event);
			break;
		case Constant.MOVE:
			move(event);
			break;
		case Constant.DRAW:
			customDraw(event);
			break;
			
		}
    return true;
	}
	/**
	 * Inverts the matrix for scale plus translate only, using MSCALE_X [0] for both axes because
	 * scaling is uniform. With the values above, a touch at (540,960) maps to (1080,720), the
	 * photo centre.
	 */
	private float transformX(float x){
		return (x-matrixValue[2])/matrixValue[0];
	}
	private float transformY(float y){
		return (y-matrixValue[5])/matrixValue[0];
	}
	private void scaleAndMove(MotionEvent event){
		
		switch(event.getAction()&MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
			 startPoint.set((int)event.getX(), (int)event.getY());
			 break;
		case MotionEvent.ACTION_UP:
			 // Resetting oldDistance means the next single-finger move only measures distance and does
			 // not pan, which avoids a jump after a pinch.
			 oldDistance=0;
			 addState();
			 wa.setEdited(true);
			 break;
		// Stops the remaining finger from panning by the gap to the stale startPoint.
		case MotionEvent.ACTION_POINTER_UP:oldDistance=0;break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pinch baseline: finger spread and midpoint at the second finger's touch; the
			// midpoint stays the pivot for the whole pinch.
			oldDistance=(float) Math.sqrt((event.getX(0)-event.getX(1))*(event.getX(0)-event.getX(1))
					 +(event.getY(0)-event.getY(1))*(event.getY(0)-event.getY(1)));
			midPoint.x=(int) ((event.getX(0)+event.getX(1))/2);
	        midPoint.y=(int) ((event.getY(0)+event.getY(1))/2);
			break;
		case MotionEvent.ACTION_MOVE:
			 if(event.getPointerCount()==1){
				 if(oldDistance==0){
					 oldDistance=(float) Math.sqrt((startPoint.x-event.getX())*(startPoint.x-event.getX())
							 +(startPoint.y-event.getY())*(startPoint.y-event.getY()));
				 }else{
					    matrix.postTranslate(event.getX()-startPoint.x,event.getY()-startPoint.y);
					    matrix.getValues(matrixValue);
				 }
				 startPoint.set((int)event.getX(), (int)event.getY());
			 }else if(event.getPointerCount()==2){
				 float scaleTemp=0;
				 // Ratio of current spread to last spread; storing the product back in oldDistance
				 // makes each move scale only by the change. Example: 200 to 220 px gives 1.1,
				 // then oldDistance is 220.
				 scaleTemp=(float)(Math.sqrt((event.getX(0)-event.getX(1))*(event.getX(0)-event.getX(1))
						 +(event.getY(0)-event.getY(1))*(event.getY(0)-event.getY(1)))/oldDistance);
				 matrix.postScale(scaleTemp,scaleTemp, midPoint.x,midPoint.y);
				 oldDistance*=scaleTemp;
				 matrix.getValues(matrixValue);
			 }break;
		}
		invalidate();
	}
	/**
	 * getAction is compared whole, so a second finger's down or up matches no branch. The circle
	 * joins shapeList on down so it is drawn while dragging.
	 */
	private void addCircle(MotionEvent event){
		 try{
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			startPoint.set((int)event.getX(), (int)event.getY());
			shape=new Circle(getContext(),transformX(event.getX()),transformY(event.getY()),
					getPhoto().getWidth(), getPhoto().getHeight());
			shape.createShape(transformX(event.getX()), transformY(event.getY()));
			shapeList.add(shape);
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			// Moves under 5 screen pixels on both axes are ignored and do not advance startPoint,
			// so small motions accumulate.
			if(Math.abs(event.getX()-startPoint.x)>=5
					||Math.abs(event.getY()-startPoint.y)>=5){
			shape.createShape(transformX(event.getX()), transformY(event.getY()));
			startPoint.set((int)event.getX(), (int)event.getY());
			}
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			shape.finish(getContext());
			shape=null;
			addState();
			wa.setEdited(true);
		 }
		}catch(Exception e){
			e.printStackTrace();
		}
		invalidate();
	}
	/**
	 * Does nothing when there are no shapes. On up, every shape gets finish, but a snapshot is
	 * taken only if a selected shape remains; a deletion made in checkCircle was already recorded
	 * and leaves shape null.
	 */
	private void editCircle(MotionEvent event){
		if(shapeList.size()!=0){
		if(event.getAction()==MotionEvent.ACTION_DOWN){
	            startPoint.set((int)event.getX(), (int)event.getY());
	            checkCircle(event);
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
            if(shape!=null&&(Math.abs(event.getX()-startPoint.x)>=5||Math.abs(event.getY()-startPoint.y)>=5)){
		        shape.scale(transformX(event.getX()), transformY(event.getY()));
		        startPoint.set((int)event.getX(), (int)event.getY());
            }
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			for(int i=0;i<shapeList.size();i++){
			shapeList.get(i).finish(getContext());
			}
			if(shape!=null&&shape.isSelected()){
			addState();
			wa.setEdited(true);
			}
		}
		invalidate();
		}
	}
	/**
	 * Like editCircle without the 5-pixel threshold; move receives absolute photo coordinates on
	 * every event.
	 */
	private void move(MotionEvent event){
		if(shapeList.size()!=0){
		if(event.getAction()==MotionEvent.ACTION_DOWN){
	            checkCircle(event);
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
            if(shape!=null){
		        shape.move(transformX(event.getX()), transformY(event.getY()));
            }
		}else if(event.getAction()==MotionEvent.ACTION_UP){
			for(int i=0;i<shapeList.size();i++){
			shapeList.get(i).finish(getContext());
			}
			if(shape!=null&&shape.isSelected()){
			addState();
			wa.setEdited(true);
			}
		}
		invalidate();
		}
	}
	private void checkCircle(MotionEvent event){
		  // A second touch inside the shape that is already selected keeps it selected, and may
		  // delete it if isDelete reports a hit; a deletion is recorded at once and leaves nothing
		  // selected.
		  if(shape!=null&&shape.contains(transformX(event.getX()), transformY(event.getY()))&&shape.isSelected()){
	        	shape.setSelected(true,transformX(event.getX()), transformY(event.getY()));
	        	if(shape.isDelete(transformX(event.getX()), transformY(event.getY()),getContext())){
	        	shapeList.remove(shape);
	        	addState();
	        	wa.setEdited(true);
	        	shape=null;
}
	        }else{
	        	if(shape!=null){
	        	shape.setSelected(false,transformX(event.getX()), transformY(event.getY()));
	        	}
	            for(int i=shapeList.size()-1;i>=0;i--){
	            	shape=shapeList.get(i);
	            	if(shape.contains(transformX(event.getX()), transformY(event.getY()))){
	            		shape.setSelected(true,transformX(event.getX()), transformY(event.getY()));
	            		break;
	            	}else{
	            		shape.setSelected(false,transformX(event.getX()), transformY(event.getY()));
	            		shape=null;
	            	}
	            }
	        }
	}
	/**
	 * Unlike addCircle, every move point is added with no threshold, so the outline follows the
	 * finger exactly.
	 */
	private void customDraw(MotionEvent event){
		 try{
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					 startPoint.set((int)event.getX(), (int)event.getY());
					 shape=new IrregularShape(getContext(),transformX(event.getX()),transformY(event.getY()),
							 getPhoto().getWidth(), getPhoto().getHeight());
					 shape.createShape(transformX(event.getX()), transformY(event.getY()));
					 shapeList.add(shape);
				}else if(event.getAction()==MotionEvent.ACTION_MOVE){
					 shape.createShape(transformX(event.getX()), transformY(event.getY()));
					 startPoint.set((int)event.getX(), (int)event.getY());
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					shape.finish(getContext());
					shape=null;
					addState();
					wa.setEdited(true);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			invalidate();
	}
	/**
	 * Recycles both bitmaps and drops the references, so a later draw reloads them through
	 * getPhoto and getCopy; System.gc only requests a collection.
	 */
	public void releaseRes(){
		if(photo!=null&&photo.get()!=null&&!photo.get().isRecycled()){
			photo.get().recycle();
			photo=null;
		}
		if(copy!=null&&copy.get()!=null&&!copy.get().isRecycled()){
			copy.get().recycle();
			copy=null;
		}
		System.gc();
	}
	/**
	 * Called by preState and nextState after a snapshot has replaced type and the shapes.
	 */
	public interface StateChangeListener{
		 void stateChanged();
	}
}
