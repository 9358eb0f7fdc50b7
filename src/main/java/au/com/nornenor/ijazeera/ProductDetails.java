/*
 * Serializable product record of public fields, including a map m and a list img of maps with
 * object values.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetails implements Serializable
{

    private static final long serialVersionUID = 1L;

    public HashMap<String, Object> m;

    public String t_id;
    
    public String n;

    public String pn;

    public ArrayList<HashMap<String, Object>> img;

    public String d;

}
