// Robolectric shadow of dalvik.system.DexFile (host-side stand-in, not part of the app): on the JVM there is no
// dex, so opening the APK does nothing and entries() lists the app's compiled classes instead, read from the
// class-path directory that holds com/zensatra/sdk/plugin/PluginCenter.class. Switched on with
// shadows=standin.ShadowDexFile in robolectric.properties.
package standin;

import dalvik.system.DexFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String MARKER = "com/zensatra/sdk/plugin/PluginCenter.class";

    @Implementation
    protected void __constructor__(String fileName) {
        // The APK path is not used: the classes come from the class path.
    }

    @Implementation
    protected Enumeration<String> entries() {
        List<String> names = new ArrayList<>();
        URL url = ShadowDexFile.class.getClassLoader().getResource(MARKER);
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                String path = new File(url.toURI()).getPath();
                File root = new File(path.substring(0, path.length() - MARKER.length()));
                collect(root, "", names);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        Collections.sort(names);
        return Collections.enumeration(names);
    }

    private static void collect(File dir, String pkg, List<String> into) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, pkg + f.getName() + ".", into);
            } else if (f.getName().endsWith(".class")) {
                into.add(pkg + f.getName().substring(0, f.getName().length() - ".class".length()));
            }
        }
    }
}
