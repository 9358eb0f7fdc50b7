package au.com.nornenor.ijazeera;

import java.util.Observable;

/**
 * Setters mark the model changed only when the value differs. Observers hear of it only when
 * notifyObservers is called.
 */
public final class ScaleModel extends Observable {

    private float fitScale, panOffset, zoomLevel;

    public final float getFitScale() {
        return fitScale;
    }

    public final float getPanOffset() {
        return panOffset;
    }

    public final float getZoomLevel() {
        return zoomLevel;
    }

    public final void setFitScale(float updatedScale) {
        if (updatedScale != fitScale) {
            fitScale = updatedScale;
            setChanged();
        }
    }

    public final void setPanOffset(float updatedOffset) {
        if (updatedOffset != panOffset) {
            panOffset = updatedOffset;
            setChanged();
        }
    }

    public final void setZoomLevel(float updatedLevel) {
        if (updatedLevel != zoomLevel) {
            zoomLevel = updatedLevel;
            setChanged();
        }
    }

    /**
     * The result never exceeds fitScale. With fitScale 2 and delta 1.5, 3 is capped to 2.
     */
    public final float clampedZoomIn(float zoomDelta) {
        float updatedLevel = zoomDelta * fitScale;
        return Math.min(fitScale, updatedLevel);
    }

    /**
     * With fitScale 2 and delta 4 this gives 0.5, which stays below the cap.
     */
    public final float clampedZoomOut(float zoomDelta) {
        float updatedLevel = fitScale / zoomDelta;
        return Math.min(fitScale, updatedLevel);
    }
}
