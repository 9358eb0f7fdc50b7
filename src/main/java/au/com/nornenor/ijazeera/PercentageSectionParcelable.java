/*
 * Carries a PercentageSection through a Parcel as two ints, value then colouridx, which the
 * private Parcel constructor reads back in the same order, and converts section arrays to and from
 * Parcelable arrays.
 */
package au.com.nornenor.ijazeera;

import android.os.Parcel;
import android.os.Parcelable;

public class PercentageSectionParcelable implements Parcelable
{

    public static final Parcelable.Creator<PercentageSectionParcelable> CREATOR = new Parcelable.Creator()
    {
        public final Object createFromParcel(Parcel source)
        {
            return new PercentageSectionParcelable(source);
        }

        public final Object[] newArray(int size)
        {
            return new PercentageSectionParcelable[size];
        }
    };

    public PercentageSection section;

    public PercentageSectionParcelable()
    {
        section = new PercentageSection();
    }

    private PercentageSectionParcelable(Parcel in)
    {
        section = new PercentageSection();
        section.value = in.readInt();
        section.colouridx = in.readInt();
    }

    public PercentageSectionParcelable(PercentageSection section)
    {
        this.section = section;
    }

    /**
     * A null array gives an empty Parcelable array rather than null; sections are wrapped, not
     * copied.
     */
    public static final Parcelable[] toParcelables(PercentageSection[] sections)
    {
        Parcelable[] parcelables;

        if (sections != null)
        {
            parcelables = new PercentageSectionParcelable[sections.length];
            for (int i = 0; i < sections.length; i++)
            {
                parcelables[i] = new PercentageSectionParcelable(sections[i]);
            }
        }
        else
        {
            parcelables = new PercentageSectionParcelable[0];
        }

        return parcelables;
    }

    /**
     * A null array here throws NullPointerException, and every element must be a
     * PercentageSectionParcelable or the cast fails.
     */
    public static final PercentageSection[] toSections(Parcelable[] parcelables)
    {
        PercentageSection[] sections = new PercentageSection[parcelables.length];

        for (int i = 0; i < parcelables.length; i++)
        {
            sections[i] = ((PercentageSectionParcelable) parcelables[i]).section;
        }

        return sections;
    }

    public int describeContents()
    {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(section.value);
        dest.writeInt(section.colouridx);
    }
}
