package au.com.nornenor.ijazeera;

import java.util.Observable;

public final class AspectRatioModel extends Observable {

    private float ratio;

    public final float getRatio() {
        return ratio;
    }

    public final void updateRatio(float imageWidth, float imageHeight, float viewWidth, float viewHeight) {
        // View aspect divided by image aspect. A 200x100 view over a 100x100 image gives 2.0 / 1.0
        // = 2.0.
        float updatedRatio = viewWidth / viewHeight / (imageWidth / imageHeight);
        if (updatedRatio != ratio) {
            ratio = updatedRatio;
            setChanged();
        }
    }
}
