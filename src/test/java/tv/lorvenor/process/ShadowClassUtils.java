package tv.lorvenor.process;

import android.content.Context;
import com.alibaba.android.arouter.utils.ClassUtils;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * ARouter's route scan on the host: on a device ClassUtils lists the classes of a package from the app's dex files;
 * under Robolectric the app's classes are class files on the class path, so they are listed there.
 */
@Implements(ClassUtils.class)
public class ShadowClassUtils {
  @Implementation
  public static Set<String> getFileNameByPackageName(Context context, String packageName)
      throws IOException, URISyntaxException {
    Set<String> names = new HashSet<>();
    Enumeration<URL> dirs = ClassUtils.class.getClassLoader().getResources(packageName.replace('.', '/'));
    while (dirs.hasMoreElements()) {
      URL dir = dirs.nextElement();
      File[] files = "file".equals(dir.getProtocol()) ? new File(dir.toURI()).listFiles() : null;
      for (File f : files == null ? new File[0] : files) {
        if (f.getName().endsWith(".class")) {
          names.add(packageName + "." + f.getName().substring(0, f.getName().length() - ".class".length()));
        }
      }
    }
    return names;
  }
}
