/*
 * Serializable colour entry filled from JSON by Jackson, which skips unknown keys: c goes to code,
 * n to name and v to the rgb triple.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ColourObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    @JsonProperty("c")
    public String code;

    @JsonProperty("n")
    public String name;

    @JsonProperty("v")
    public int[] rgb;

    public String a;

    public String p;

    /**
     * Colours are equal when their codes match; other fields are ignored.
     */
    public boolean equals(Object o)
    {
        if (o instanceof ColourObject)
            if (code.equals(((ColourObject) o).code))
                return true;
        return false;
    }

    /**
     * Packs rgb into an opaque ARGB int, so {255, 128, 0} gives 0xFFFF8000; with no rgb it returns
     * 0.
     */
    public int getColour()
    {
        if (rgb != null)
            return (-16777216 + (rgb[0] << 16) + (rgb[1] << 8) + rgb[2]);
        return 0;
    }
}
