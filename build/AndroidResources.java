import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: puts the classes of every AAR dependency on the class
 * path, links src/main/res with the AARs' res through Debian's aapt into R classes (one for the app
 * and one for each library package) and the resource apk, and tells Robolectric where that apk is.
 * Usage: java build/AndroidResources.java BASEDIR TARGETDIR
 */
public class AndroidResources {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>");
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\s[^>]*?name=\"(android:[^\"]+)\"[^>]*?/>");
    static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path resRoot = target.resolve("aar-res");
        Path generated = target.resolve("generated-sources/r");
        deleteTree(resRoot);
        deleteTree(generated);
        Files.createDirectories(generated);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString(),
                "-S", resRoot.resolve("ids/res").toString()));
        Set<String> packages = new TreeSet<>();
        for (Path aar : list(target.resolve("aars/main"))) {
            Path res = resRoot.resolve(aar.getFileName().toString().replace(".aar", "")).resolve("res");
            String manifest = unpackAar(aar, classes, res);
            Matcher m = PACKAGE.matcher(manifest);
            if (m.find()) packages.add(m.group(1));
            if (Files.isDirectory(res)) {
                command.add("-S");
                command.add(res.toString());
            }
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            unpackAar(aar, testClasses, null);
        }
        writeIds(base.resolve("src/main/res"), resRoot);

        command.addAll(List.of("-I", FRAMEWORK, "-J", generated.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_").toAbsolutePath() + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_custom_package=com.melbevio.akhbar360\n");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unpacks classes.jar and libs/*.jar into classesDir and res/ into resDir; returns the manifest. */
    static String unpackAar(Path aar, Path classesDir, Path resDir) throws IOException {
        String manifest = "";
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                } else if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unpackJar(new ZipInputStream(new NonClosing(zip)), classesDir);
                } else if (resDir != null && name.startsWith("res/")) {
                    Path out = resDir.resolve(name.substring(4));
                    Files.createDirectories(out.getParent());
                    byte[] bytes = zip.readAllBytes();
                    if (name.startsWith("res/values") && name.endsWith(".xml")) {
                        bytes = fixValues(new String(bytes, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(out, bytes);
                }
            }
        }
        return manifest;
    }

    static void unpackJar(ZipInputStream jar, Path dir) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String name = e.getName();
            if (e.isDirectory() || name.startsWith("META-INF/") && !name.endsWith(".kotlin_module")) continue;
            Path out = dir.resolve(name);
            Files.createDirectories(out.getParent());
            Files.write(out, jar.readAllBytes());
        }
    }

    /** Rewrites the few constructs of newer values files that aapt v1 rejects. */
    static String fixValues(String xml) {
        xml = xml.replaceAll("<id(\\s)", "<item type=\"id\"$1").replace("</id>", "</item>");
        xml = FRACTION_DIMEN.matcher(xml).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
        Matcher styleables = STYLEABLE.matcher(xml);
        StringBuilder out = new StringBuilder();
        while (styleables.find()) {
            Set<String> seen = new HashSet<>();
            Matcher attrs = ANDROID_ATTR.matcher(styleables.group());
            StringBuilder block = new StringBuilder();
            while (attrs.find()) {
                attrs.appendReplacement(block, seen.add(attrs.group(1))
                        ? Matcher.quoteReplacement("<attr name=\"" + attrs.group(1) + "\"/>") : "");
            }
            attrs.appendTail(block);
            styleables.appendReplacement(out, Matcher.quoteReplacement(block.toString()));
        }
        styleables.appendTail(out);
        return out.toString();
    }

    /** Declares every id used anywhere up front, so that layouts may refer to ids defined later. */
    static void writeIds(Path appRes, Path resRoot) throws IOException {
        Set<String> ids = new TreeSet<>();
        for (Path root : List.of(appRes, resRoot)) {
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    Matcher m = NEW_ID.matcher(Files.readString(p));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) xml.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Path out = resRoot.resolve("ids/res/values/ids.xml");
        Files.createDirectories(out.getParent());
        Files.writeString(out, xml.append("</resources>\n"));
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(p);
        }
    }

    /** Lets a nested zip stream be read without closing the outer one. */
    static class NonClosing extends InputStream {
        final InputStream in;

        NonClosing(InputStream in) {
            this.in = in;
        }

        @Override
        public int read() throws IOException {
            return in.read();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return in.read(b, off, len);
        }
    }
}
