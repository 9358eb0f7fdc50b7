package au.com.nornenor.ijazeera;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serialising an instance also writes every Category reachable through s.
 */
public class Category implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String id;
    public String n;
    public String i;
    public String v;

    public ArrayList<Category> s;
}
