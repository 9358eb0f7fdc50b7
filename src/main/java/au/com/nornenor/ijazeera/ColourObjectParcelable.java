/*
 * Carries a ColourObject through a Parcel and converts lists of colours to and from Parcelable
 * arrays. writeToParcel writes code, name, rgb, a and p, and the private Parcel constructor reads
 * them in that same order, so the two must change together.
 */
package au.com.nornenor.ijazeera;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ColourObjectParcelable implements Parcelable
{

    public static final Parcelable.Creator<ColourObjectParcelable> CREATOR = new Parcelable.Creator()
    {
        public final Object createFromParcel(Parcel source)
        {
            return new ColourObjectParcelable(source);
        }

        public final Object[] newArray(int size)
        {
            return new ColourObjectParcelable[size];
        }
    };

    public ColourObject colour;

    public ColourObjectParcelable()
    {
        colour = new ColourObject();
    }

    private ColourObjectParcelable(Parcel in)
    {
        colour = new ColourObject();
        colour.code = in.readString();
        colour.name = in.readString();
        // createIntArray pairs with writeIntArray, so a null rgb comes back as null.
        colour.rgb = in.createIntArray();
        colour.a = in.readString();
        colour.p = in.readString();
    }

    public ColourObjectParcelable(ColourObject colour)
    {
        this.colour = colour;
    }

    /**
     * Every element must be a ColourObjectParcelable or the cast fails; the wrapped objects
     * themselves are returned.
     */
    public static final ArrayList<ColourObject> toColourObjects(Parcelable[] parcelables)
    {
        ArrayList<ColourObject> colours = new ArrayList<ColourObject>();

        for (Parcelable p : parcelables)
        {
            colours.add(((ColourObjectParcelable) p).colour);
        }

        return colours;
    }

    /**
     * Wraps each colour in list order, sharing rather than copying the objects.
     */
    public static final Parcelable[] toParcelables(ArrayList<ColourObject> colours)
    {
        Parcelable[] parcelables = new ColourObjectParcelable[colours.size()];

        for (int i = 0; i < colours.size(); i++)
        {
            parcelables[i] = new ColourObjectParcelable(colours.get(i));
        }

        return parcelables;
    }

    public final int describeContents()
    {
        return 0;
    }

    public final void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(colour.code);
        dest.writeString(colour.name);
        dest.writeIntArray(colour.rgb);
        dest.writeString(colour.a);
        dest.writeString(colour.p);
    }
}
