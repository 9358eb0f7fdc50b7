/*
 * Accepts file names that end in a dot plus the given extension, with case counted. With "png",
 * "a.png" passes, but "a.PNG" and "apng" do not.
 */
package au.com.nornenor.ijazeera;

import java.io.File;
import java.io.FilenameFilter;

public final class ExtensionFilter implements FilenameFilter {

   private String suffix;

   public ExtensionFilter(String extension) {
       suffix = "." + extension;
   }

   @Override
   public final boolean accept(File dir, final String name) {
       return name.endsWith(suffix);
   }
}
