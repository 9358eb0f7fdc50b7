/*
 * Serializable saved scheme holding colours, percentage sections, areas, a name, folder and file
 * strings and a hasImg flag.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;
import java.util.ArrayList;

public class SavedScheme implements Serializable
{

    private static final long serialVersionUID = 1L;

    public ArrayList<ColourObject> colours;

    public String folder;

    public String file;

    public String name;

    public ArrayList<PercentageSection> percentages;

    public ArrayList<AreaListObject> areas;

    public boolean hasImg;

    // Getters

    public final ArrayList<ColourObject> getColours()
    {
        // The stored list itself is returned, so changes made through it alter this scheme.
        return colours;
    }

    public final String getName()
    {
        return name;
    }

    /**
     * Returns a fresh array in list order, or an empty array when no list is set; the section
     * objects themselves are shared.
     */
    public final PercentageSection[] getPercentages()
    {
        PercentageSection[] p;

        if (percentages != null)
        {
            p = new PercentageSection[percentages.size()];
            for (int i = 0; i < percentages.size(); i++)
            {
                p[i] = percentages.get(i);
            }
        }
        else
            p = new PercentageSection[0];

        return p;
    }

    // Setters

    public final void setColours(ArrayList<ColourObject> colours)
    {
        this.colours = colours;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

    /**
     * Replaces the list with a new one filled from the array in order; a null array throws
     * NullPointerException.
     */
    public final void setPercentages(PercentageSection[] percentages)
    {
        this.percentages = new ArrayList<PercentageSection>();

        for (PercentageSection p : percentages)
        {
            this.percentages.add(p);
        }
    }

}
