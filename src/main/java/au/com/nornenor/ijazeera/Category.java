/*
 * Serializable category node filled from JSON by Jackson, with key n going to name and key s to a
 * nested list of Category, so categories form a tree.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;
import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

public class Category implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String id;
    @JsonProperty("n")
    public String name;
    public String i;
    public String v;

    @JsonProperty("s")
    public ArrayList<Category> subcategories;
}
