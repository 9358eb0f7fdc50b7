package au.com.nornenor.ijazeera;

import java.util.Observable;

public final class AspectRatioModel extends Observable {

    private float ratio;

    public final float getRatio() {
        return ratio;
    }

    public final void updateRatio(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
        // Image aspect divided by view aspect. A 200x100 image in a 100x100 view gives 2.0 / 1.0
        // = 2.0.
        float updatedRatio = imageWidth / imageHeight / (viewWidth / viewHeight);
        if (updatedRatio != ratio) {
            ratio = updatedRatio;
            setChanged();
        }
    }
}
