/*
 * Copies the app's own assets into a shared assets directory, then opens each listed AAR once,
 * sending its jars, resources, assets and manifest package to separate destinations before aapt
 * runs over the combined result. Test AARs are unpacked after the main ones and only add classes.
 * Package names come from main AAR manifests, in order, followed by the ownPackages list.
 * Everything aapt needs must be in place before the process starts, so it runs last.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build tool run by the pom in generate-sources (plain JDK, run from source).
 * Unzips each AAR's classes.jar and libs/*.jar into target/classes (test AARs into
 * target/test-classes), extracts its res/ and assets/ (beside the app's own), then runs Debian's aapt to make
 * R.java for the app and every AAR package and the resource package Robolectric loads.
 * Arguments: --key=value each (aars, testAars, target, manifest, res, assets, framework, ownPackages).
 */
public class PrepareAndroid {
    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new LinkedHashMap<>();
        for (String a : args) {
            int eq = a.indexOf('=');
            // Every argument must have the form --key=value; the key is read after the first two
            // characters, and a repeated key keeps its last value.
            opt.put(a.substring(2, eq), a.substring(eq + 1));
        }
        Path target = Path.of(opt.get("target"));
        Path work = target.resolve("aar");
        Path assets = work.resolve("assets");
        Files.createDirectories(assets);
        // The app's assets are copied first, so an AAR asset with the same relative path replaces
        // them later.
        Path ownAssets = Path.of(opt.get("assets"));
        if (Files.isDirectory(ownAssets)) {
            try (var files = Files.walk(ownAssets)) {
                for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    Path out = assets.resolve(ownAssets.relativize(f).toString());
                    Files.createDirectories(out.getParent());
                    Files.copy(f, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        // The app's res directory stays first in the -S list, ahead of every AAR's.
        List<String> resDirs = new ArrayList<>();
        resDirs.add(opt.get("res"));
        Set<String> packages = new LinkedHashSet<>();
        // Numbering from 1 gives each AAR its own res directory, for example the second one goes
        // to target/aar/2-res.
        int n = 0;
        for (String aar : split(opt.get("aars"))) {
            n++;
            String pkg = unpack(aar, target.resolve("classes"), work.resolve(n + "-res"), assets);
            // The directory exists only if the AAR had at least one res/ entry, since copy creates
            // it on demand.
            if (Files.isDirectory(work.resolve(n + "-res"))) {
                resDirs.add(work.resolve(n + "-res").toString());
            }
            if (pkg != null) {
                packages.add(pkg);
            }
        }
        for (String aar : split(opt.get("testAars"))) {
            // Null res and assets paths skip those branches, and the returned package is
            // discarded.
            unpack(aar, target.resolve("test-classes"), null, null);
        }
        // Commas become path separators so split handles this list too; the set drops duplicates
        // and keeps first-seen order.
        for (String own : split(opt.getOrDefault("ownPackages", "").replace(',', File.pathSeparatorChar))) {
            packages.add(own);
        }
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-J", gen.toString(), "-M", opt.get("manifest")));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        cmd.addAll(List.of("-A", assets.toString(), "-I", opt.get("framework"),
                "--extra-packages", String.join(":", packages),
                "-F", target.resolve("resources.ap_").toString()));
        // A nonzero exit fails the build, and the message shows the full command for rerunning by
        // hand.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }

    /**
     * Null gives an empty list; blank items are dropped and the rest trimmed, so "a.aar: :b.aar"
     * on Unix gives [a.aar, b.aar].
     */
    private static List<String> split(String list) {
        List<String> out = new ArrayList<>();
        if (list != null) {
            for (String s : list.split(Pattern.quote(File.pathSeparator))) {
                if (!s.isBlank()) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    /** Unpacks one AAR; returns the package its manifest names. */
    private static String unpack(String aar, Path classes, Path res, Path assets) throws IOException {
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar)) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // Jars elsewhere in the AAR are ignored.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unjar(in, classes);
                    }
                } else if (res != null && name.startsWith("res/")) {
                    // Stripping the four-character prefix maps res/values/values.xml to
                    // values/values.xml under the numbered directory.
                    copy(zip, e, res.resolve(name.substring(4)));
                } else if (assets != null && name.startsWith("assets/")) {
                    copy(zip, e, assets.resolve(name.substring(7)));
                } else if (name.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    // The first package attribute found wins; a manifest with none leaves the
                    // result null and adds no package.
                    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                    if (m.find()) {
                        pkg = m.group(1);
                    }
                }
            }
        }
        return pkg;
    }

    private static void unjar(InputStream jar, Path classes) throws IOException {
        ZipInputStream in = new ZipInputStream(jar);
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
            // Jar metadata is skipped, and a class already written by an earlier jar is
            // overwritten by a later one.
            if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                continue;
            }
            Path out = classes.resolve(e.getName());
            Files.createDirectories(out.getParent());
            // Copying from the stream reads only the current entry's bytes before the next
            // getNextEntry call.
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static void copy(ZipFile zip, ZipEntry e, Path out) throws IOException {
        Files.createDirectories(out.getParent());
        try (InputStream in = zip.getInputStream(e)) {
            Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
