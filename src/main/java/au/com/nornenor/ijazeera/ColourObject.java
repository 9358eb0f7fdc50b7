package au.com.nornenor.ijazeera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * Unknown JSON fields are skipped, not rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ColourObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String c;

    public String n;

    public int[] v;

    public String a;

    public String p;

    /**
     * Two instances are equal when c matches. All other fields are ignored.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ColourObject)
            if (c.equals(((ColourObject) o).c))
                return true;
        return false;
    }

    /**
     * v needs at least three entries in 0..255, and values above 255 spill into the next channel.
     * The alpha is always opaque: for example, {255, 128, 0} gives 0xFFFF8000. If v is null, the
     * result is 0.
     */
    public int getColour()
    {
        if (v != null)
            return (-16777216 + (v[0] << 16) + (v[1] << 8) + v[2]);
        return 0;
    }
}
