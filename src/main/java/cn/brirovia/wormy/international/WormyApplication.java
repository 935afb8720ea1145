/*
 * Application-wide holder shared by the activities: an edited flag, the list of saved states, a
 * path, a scale factor and a lazily built delete bitmap sized by that scale.
 */
package cn.brirovia.wormy.international;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Path;

import java.util.ArrayList;

/**
 * application for global variable
 * 
 */

public class WormyApplication extends Application {

    /** the delete bitmap on shape */
    private Bitmap delete;

    /** all states */
    private ArrayList<State> stateList = new ArrayList<State>();
    
    private boolean isEdited = false;
    
    private Path path;
    
    /**
     * The scale passed to ImageUtil when the delete bitmap is built; a change takes effect only
     * through reGetDelete or before the first getDelete.
     */
    public float scale = 1.0f;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void setEdited(boolean isEdited) {
        this.isEdited = isEdited;
    }

    public boolean isEdited() {
        return isEdited;
    }
    
    /**
     * get the delete pic
     */
    public Bitmap getDelete() {
        if (delete == null) {
            delete = ImageUtil.createImageById(getApplicationContext(), R.drawable.delete, scale);
        }

        return delete;
    }
    
    /**
     * Recycles the old bitmap before building a new one, so callers must not keep drawing a
     * reference returned earlier.
     */
    public void reGetDelete() {
        if (delete != null) {
            delete.recycle();
            delete = null;
        }
        delete = ImageUtil.createImageById(getApplicationContext(), R.drawable.delete, scale);
    }

    /**
     * get state list
     */
    public ArrayList<State> getStateList() {
        // Returns the live list, so callers add and remove states on it directly.
        return stateList;
    }

    /**
     * set path
     */
    public void setPath(Path path) {
        this.path = path;
    }
    
    public Path getPath() {
        return path;
    }
}
