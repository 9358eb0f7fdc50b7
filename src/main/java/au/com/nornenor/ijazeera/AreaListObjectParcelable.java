/*
 * Wraps an AreaListObject so it can pass through a Parcel, and converts whole lists to and from
 * Parcelable arrays. writeToParcel writes name, colour name and colour value, and the private
 * Parcel constructor reads them back in that same order, so the two must change together. isManual
 * is not written, so a rebuilt area always has it false.
 */
package au.com.nornenor.ijazeera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AreaListObjectParcelable implements Parcelable
{

    public static final Parcelable.Creator<AreaListObjectParcelable> CREATOR = new Parcelable.Creator()
    {
        public final Object createFromParcel(Parcel source)
        {
            return new AreaListObjectParcelable(source);
        }

        public final Object[] newArray(int size)
        {
            return new AreaListObjectParcelable[size];
        }
    };

    public AreaListObject area;

    public AreaListObjectParcelable()
    {
        area = new AreaListObject();
    }

    private AreaListObjectParcelable(Parcel in)
    {
        area = new AreaListObject();
        area.name = in.readString();
        area.colourName = in.readString();
        area.colourValue = in.readInt();
    }

    public AreaListObjectParcelable(AreaListObject area)
    {
        this.area = area;
    }

    /**
     * Each element must be an AreaListObjectParcelable or the cast throws ClassCastException; the
     * wrapped objects are returned, not copies.
     */
    public static final ArrayList<AreaListObject> toAreaObjects(Parcelable[] parcelables)
    {
        ArrayList<AreaListObject> areaList = new ArrayList<AreaListObject>();

        for (Parcelable p : parcelables)
        {
            areaList.add(((AreaListObjectParcelable) p).area);
        }

        return areaList;
    }

    /**
     * Wraps each area in list order without copying it.
     */
    public static final Parcelable[] toParcelables(ArrayList<AreaListObject> areaList)
    {
        Parcelable[] parcelables = new AreaListObjectParcelable[areaList.size()];

        for (int i = 0; i < areaList.size(); i++)
        {
            parcelables[i] = new AreaListObjectParcelable(areaList.get(i));
        }

        return parcelables;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(area.name);
        dest.writeString(area.colourName);
        dest.writeInt(area.colourValue);
    }
}
