/*
 * A circular mask shape whose center and radius are edited by touch. Selecting it stores the touch
 * point, so move shifts the center by each drag's delta. createShape and scale change the radius
 * by how much the touch's distance from the center changes, and finish resets that tracking
 * between gestures. draw fills the circle and, when it is selected, adds a dashed frame with the
 * delete icon in its top-right corner.
 */
package cn.brirovia.wormy.international;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

public class Circle extends BaseShape {
	private static final long serialVersionUID = 1L;
	private float centerX;
	private float centerY;
    private float radius;
    private float minRadius;
    private float moveClickX;
    private float moveClickY;
    private float lastLength = 0;
    private int width;
    private int height;
    /**
     * Transient, so getPaint rebuilds it after deserialization.
     */
    private transient Paint paint;
    
	public Circle(Context context,float x,float y,int width,int height) {
		centerX = x;
		centerY = y;
		this.width = width;
		this.height = height;
		// The starting and minimum radius is a tenth of the smaller dimension, for example 480x800
		// gives 48. The integer division truncates before the result becomes a float.
		minRadius = Math.min(this.width, this.height)/10;
		radius = minRadius;
	}
	@Override
	public void setSelected(boolean isSelected, float x, float y) {
		super.setSelected(isSelected, x, y);
		// Stores the touch point as the base for the first move delta.
		moveClickX = x;
		moveClickY = y;
	}
	private Paint getPaint(Context context){
		if(paint == null){
			paint = new Paint();
			paint.setColor(context.getResources().getColor(R.color.shape));
		}
		return paint;
	}
	@Override
	public void draw(Canvas canvas,Context context) {
		canvas.drawCircle(centerX, centerY, radius, getPaint(context));
		if(isSelected){
			Paint paint = new Paint();
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setStrokeWidth(5);
		    Path path = new Path();
		    RectF rect = new RectF((centerX-radius), (centerY-radius) , (centerX+radius), (centerY+radius));
	        path.addRoundRect(rect, 15, 15, Path.Direction.CW);
		    PathEffect effects1 = new DashPathEffect(new float[]{5,5,5,5},1);   
		    paint.setPathEffect(effects1);  
	        canvas.drawPath(path,paint);
	        
	        // Puts the icon flush with the frame's right and top edges. isDelete reads these
	        // values, so it can only match after a selected draw.
	        deleteX = centerX+radius-getDelete(context).getWidth();
	        deleteY = centerY-radius;
	        canvas.drawBitmap(getDelete(context),deleteX,deleteY,null);
		}
	}
	public float getCenterX() {
		return centerX;
	}
	public float getCenterY() {
		return centerY;
	}
	public float getRadius(){
		return radius;
	}
	/**
	 * Tests the bounding square, so a touch in its corners outside the circle also counts.
	 */
	public boolean contains(float x,float y){
		return x >= (centerX - radius) && x<= (centerX + radius) && y >=(centerY - radius)&&y <= (centerY + radius);
	}
	@Override
	public void move(float x, float y) {
		// A drag from (100,100) to (110,95) shifts the center by (10,-5). Storing the new point
		// makes the next event relative to it.
		centerX+=x-moveClickX;
		centerY+=y-moveClickY;
		moveClickX = x;
		moveClickY = y;
	}
	@Override
	public void createShape(float x,float y) {
		float temp = (float)Math.sqrt((x-centerX)*(x-centerX)+(y-centerY)*(y-centerY));
		// A zero lastLength marks the first event of a gesture: it only records distance. E.g. 100
		// then 130 grows radius by 30. The radius never shrinks below minRadius.
		if(lastLength != 0)
			radius = Math.max(minRadius, radius + (temp - lastLength));
		lastLength = temp;
	}
	@Override
	public void finish(Context context) {
		lastLength = 0;
	}
	@Override
	public void scale(float x, float y) {
		// Scaling reuses the radius tracking, so finish must run between gestures to reset
		// lastLength.
		createShape(x,y);
	}
	@Override
	public Path getPath() {
		Path path = new Path();
		path.addCircle(centerX, centerY, radius, Path.Direction.CW);
		return path;
	}
}
