/*
 * Serializable node whose array s holds nested Region instances.
 */
package au.com.nornenor.ijazeera;

import java.io.Serializable;

public class Region implements Serializable
{

    private static final long serialVersionUID = 1L;

    public int id;

    public String n;

    public Region[] s;
}
