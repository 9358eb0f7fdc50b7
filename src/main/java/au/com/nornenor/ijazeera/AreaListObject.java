/*
 * Serializable record for one named area with a colour name and an int colour value; isManual is a
 * plain flag with no accessor, read and set through the public field.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;

public final class AreaListObject implements Serializable
{
    private static final long serialVersionUID = -8853509772213508291L;

    public String colourName;

    public int colourValue;

    public String name;

    public boolean isManual;

    public final String getColourName()
    {
        return colourName;
    }

    public final int getColourValue()
    {
        return colourValue;
    }

    public final String getName()
    {
        return name;
    }

    public final void setColourName(String colourName)
    {
        this.colourName = colourName;
    }

    public final void setColourValue(int colourValue)
    {
        this.colourValue = colourValue;
    }

    public final void setName(String name)
    {
        this.name = name;
    }

}
