/*
 * Represents a freehand polygon built point by point. The constructor and createShape extend the
 * live path and record each point as an x,y pair in pointList. finish closes the path and switches
 * the paint from a black stroke to a filled shape color. move and scale apply each step to the
 * live path at once and also fold it into desMatrix, whose nine values are copied into
 * matrixValue. When the transient path is gone, getPath rebuilds it from pointList and replays
 * matrixValue. The cached bounds r drive hit testing, the selection frame, the delete button
 * position and the scaling pivot, and setSelected must run before move or scale to set their
 * anchor point and reference distance.
 */
package cn.brirovia.wormy.international;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;

import java.util.ArrayList;

public class IrregularShape extends BaseShape {

    private static final long serialVersionUID = 1L;

    /**
     * Set once by finish; it decides fill or stroke when the paint is lazily recreated.
     */
    private boolean isFinished = false;

    /**
     * The distance from the touch point to the bounds center at the previous scale step, kept
     * nonzero so temp / lastLength never divides by zero.
     */
    private float lastLength = 0;

    private transient Path path;

    /**
     * The last touch position; move translates by the difference from it and then updates it.
     */
    private float startX;

    private float startY;

    private transient RectF r;

    private transient Matrix matrix;

    private transient Paint paint;

    // the matrix values holding the whole change of the path
    private float[] matrixValue;

    // the accumulated transform, rebuilt from matrixValue
    private transient Matrix desMatrix;

    // the point list points to create path
    private ArrayList<Float> pointList = new ArrayList<Float>();
    /**
     * @param width pic width
     * @param height pic height
     */
    public IrregularShape(Context context, float firstx, float firsty, int width, int height) {
        path = new Path();
        path.moveTo(firstx, firsty);
        pointList.add(firstx);
        pointList.add(firsty);
    }

    /**
     * create shape points
     * 
     * @see cn.brirovia.wormy.international.BaseShape#createShape(float, float)
     */
    @Override
    public void createShape(float x, float y) {
        // Each point both extends the drawn path and is stored as an x,y pair so the path can be
        // rebuilt later.
        getPath().lineTo(x, y);
        pointList.add(x);
        pointList.add(y);
    }

    @Override
    public Path getPath() {
        if (path == null) {
            path = new Path();
            // Points are stored flat as x,y pairs, so the loop steps by two and the size - 1 bound
            // skips a trailing unpaired value; for example [10,20,30,40] gives moveTo(10,20) then
            // lineTo(30,40).
            for (int i = 0; i < pointList.size() - 1; i = i + 2) {
                if (i == 0) {
                    path.moveTo(pointList.get(i), pointList.get(i + 1));
                } else {
                    path.lineTo(pointList.get(i), pointList.get(i + 1));
                }
            }
            path.close();
            // pointList holds untransformed coordinates, so the accumulated moves and scales are
            // replayed from matrixValue; desMatrix is rebuilt here too, so later move or scale
            // calls keep composing onto it.
            if (matrixValue != null) {
                desMatrix = new Matrix();
                desMatrix.setValues(matrixValue);
                path.transform(desMatrix);
            }
        }
        return path;
    }

    private RectF getRectF() {
        // Bounds are computed once and cached; move, scale and finish refresh them explicitly with
        // computeBounds after changing the path.
        if (r == null) {
            r = new RectF();
            getPath().computeBounds(r, true);
        }

        return r;
    }

    /**
     * get the transform matrix
     */
    private Matrix getMatrix() {
        if (matrix == null) {
            matrix = new Matrix();
        }

        return matrix;
    }

    @Override
    public void finish(Context context) {
        // The guard makes finish run only once, and the paint is changed in place, so an already
        // created stroke paint becomes a fill.
        if (!isFinished) {
            getPath().close();
            getPath().computeBounds(getRectF(), true);
            isFinished = true;
            getPaint(context).setColor(context.getResources().getColor(R.color.shape));
            getPaint(context).setStyle(Style.FILL);
        }
    }

    /**
     * the paint for shape
     */
    private Paint getPaint(Context context) {
        if (paint == null) {
            paint = new Paint();
            paint.setStyle(isFinished ? Style.FILL : Style.STROKE);
            paint.setStrokeWidth(2);
            paint.setColor(isFinished ? context.getResources().getColor(R.color.shape)
                    : Color.BLACK);
        }

        return paint;
    }

    @Override
    public void draw(Canvas canvas, Context context) {
        // draw shape
        canvas.drawPath(getPath(), getPaint(context));
        // draw select frame
        if (isSelected) {
            // The selection frame is a dashed rounded rectangle around the cached bounds, with the
            // delete bitmap in its top-right corner, whose position is kept in deleteX and
            // deleteY.
            Paint p = new Paint();
            p.setStyle(Style.STROKE);
            p.setStrokeWidth(5);
            Path path = new Path();
            path.addRoundRect(getRectF(), 15, 15, Path.Direction.CW);
            PathEffect effects = new DashPathEffect(new float[] {
                    5, 5, 5, 5
            }, 1);
            p.setPathEffect(effects);
            canvas.drawPath(path, p);
            // draw delete button
            deleteX = getRectF().right - getDelete(context).getWidth();
            deleteY = getRectF().top;
            canvas.drawBitmap(getDelete(context), deleteX, deleteY, null);
        }
    }

    @Override
    public boolean contains(float x, float y) {
        // Hit testing uses the bounding rectangle rather than the polygon, so a point in a concave
        // notch still counts as inside.
        return getRectF().contains(x, y);
    }

    @Override
    public void move(float x, float y) {
        // Only the delta since the previous touch is applied to the live path, while desMatrix
        // accumulates it with postTranslate; for example startX 100 and x 130 shift the path 30 to
        // the right and add 30 to the stored translation.
        getMatrix().reset();
        getMatrix().setTranslate(x - startX, y - startY);
        if (desMatrix == null) {
            desMatrix = new Matrix();
            desMatrix.setTranslate(x - startX, y - startY);
        } else {
            desMatrix.postTranslate(x - startX, y - startY);
        }
        if (matrixValue == null) {
            matrixValue = new float[9];
        }
        desMatrix.getValues(matrixValue);

        getPath().transform(getMatrix());
        getPath().computeBounds(getRectF(), true);

        // The new position becomes the origin for the next delta.
        startX = x;
        startY = y;
    }

    @Override
    public void setSelected(boolean isSelected, float x, float y) {
        super.setSelected(isSelected, x, y);
        if (isSelected) {
            startX = x;
            startY = y;
            // The reference distance for scaling is the touch point's distance from the bounds
            // center; a zero distance becomes 1 so scale never divides by zero.
            lastLength = (float) Math.sqrt((startX - getRectF().centerX())
                    * (startX - getRectF().centerX()) + (startY - getRectF().centerY())
                    * (startY - getRectF().centerY()));
            lastLength = lastLength == 0 ? 1 : lastLength;
        }
    }

    @Override
    public void scale(float x, float y) {
        // The factor is the current touch-to-center distance over the previous one, applied about
        // the bounds center; for example 50 then 75 gives 1.5. The bounds are recomputed
        // afterwards, so the next step works on the scaled shape.
        float temp = (float) Math.sqrt((x - getRectF().centerX()) * (x - getRectF().centerX())
                + (y - getRectF().centerY()) * (y - getRectF().centerY()));
        getMatrix().reset();
        getMatrix()
                .setScale(temp / lastLength, temp / lastLength, getRectF().centerX(),
                        getRectF().centerY());
        if (desMatrix == null) {
            desMatrix = new Matrix();
            desMatrix.setScale(temp / lastLength, temp / lastLength, getRectF().centerX(),
                    getRectF().centerY());
        } else {
            desMatrix.postScale(temp / lastLength, temp / lastLength, getRectF().centerX(),
                    getRectF().centerY());
        }
        if (matrixValue == null) {
            matrixValue = new float[9];
        }
        desMatrix.getValues(matrixValue);

        getPath().transform(getMatrix());
        getPath().computeBounds(getRectF(), true);
        // Storing the new distance makes each call an incremental step whose factors multiply: 50,
        // then 75, then 100 applies 1.5 and then about 1.333, 2 in total.
        lastLength = temp;
        lastLength = lastLength == 0 ? 1 : lastLength;
    }
}
