/*
 * Serializable pair of an int value and a colour index, with an empty constructor and one that
 * sets both fields.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;

public class PercentageSection implements Serializable
{
    private static final long serialVersionUID = 1L;

    public int value;
    public int colouridx;

    public PercentageSection()
    {}

    public PercentageSection(int value, int colouridx)
    {
        this.value = value;
        this.colouridx = colouridx;
    }
}
