package au.com.nornenor.ijazeera;

import java.util.Observable;

/**
 * Setters mark the model changed only when the value differs. Observers hear of it only when
 * notifyObservers is called.
 */
public final class ScaleModel extends Observable {

    private float zoom, panY, panX;

    public final float getZoom() {
        return zoom;
    }

    public final float getPanY() {
        return panY;
    }

    public final float getPanX() {
        return panX;
    }

    public final void setZoom(float updatedZoom) {
        if (updatedZoom != zoom) {
            zoom = updatedZoom;
            setChanged();
        }
    }

    public final void setPanY(float updatedPanY) {
        if (updatedPanY != panY) {
            panY = updatedPanY;
            setChanged();
        }
    }

    public final void setPanX(float updatedPanX) {
        if (updatedPanX != panX) {
            panX = updatedPanX;
            setChanged();
        }
    }

    /**
     * The result never exceeds zoom. With zoom 2 and aspect quotient 1.5, 3 is capped to 2.
     */
    public final float getZoomX(float aspectQuotient) {
        float zoomX = aspectQuotient * zoom;
        return Math.min(zoom, zoomX);
    }

    /**
     * With zoom 2 and aspect quotient 4 this gives 0.5, which stays below the cap.
     */
    public final float getZoomY(float aspectQuotient) {
        float zoomY = zoom / aspectQuotient;
        return Math.min(zoom, zoomY);
    }
}
