/*
 * Serializable node with a list c of further ProdTree nodes, so instances nest into a tree.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class ProdTree implements Serializable
{
    private static final long serialVersionUID = 1L;
    public String n;
    public int id;
    public int t;
    public ArrayList<HashMap<String, String>> img;
    public ArrayList<ProdTree> c;
}
