/*
 * Makes AAR dependencies buildable with aapt v1 and then runs aapt. main returns early when the
 * saved inputs stamp still matches. Otherwise it unpacks jars and copies each AAR's res tree into
 * ANDROID_DIR/res/<name>, then edits those copies in two passes: the first collects macros and
 * @+id names from every AAR and the app, and the second applies the rewrites that depend on them.
 * All ids are declared in one generated values folder before aapt runs. The static log and current
 * are shared by every rewrite, so count can tally changes per AAR.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.*;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Android build step for Maven (JDK only), run from the project root in generate-sources:
 *   java build-tools/AndroidRes.java ANDROID_DIR R_DIR CLASSES_DIR TEST_CLASSES_DIR
 * ANDROID_DIR holds aars-compile.txt and aars-test.txt (from dependency:build-classpath, dependents first).
 * Unpacks each AAR's classes.jar and libs/*.jar into CLASSES_DIR (test-only AARs into TEST_CLASSES_DIR),
 * rewrites the AARs' resources into what aapt v1 (API 29 framework) can compile, and runs aapt:
 * R sources into R_DIR (one R per AAR package), all resources into ANDROID_DIR/resources.ap_.
 */
public class AndroidRes {
    /**
     * Passed to aapt with -I, so android: resources and attributes resolve against this APK.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Matches an id declaration such as @+id/title and captures title; dots are allowed in the
     * name.
     */
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([\\w.]+)");
    /**
     * Captures a macro's name and body lazily and across lines (DOTALL), so two macros in one file
     * match separately; the leading \s* makes a dropped definition take its indentation with it.
     */
    static final Pattern MACRO_DEF = Pattern.compile("\\s*<macro name=\"([\\w.]+)\">(.*?)</macro>", Pattern.DOTALL);
    static final Pattern MACRO_REF = Pattern.compile("@macro/([\\w.]+)");
    /**
     * Matches both <id name="x"/> and <id name="x"></id>, which pass 2 turns into the <item
     * type="id"> form.
     */
    static final Pattern ID_TAG = Pattern.compile("<id name=\"([\\w.]+)\"\\s*(/>|>\\s*</id>)");
    /**
     * Matches a dimen whose value ends in %, e.g. <dimen name="w">50%</dimen>, which becomes a
     * fraction item.
     */
    static final Pattern PERCENT_DIMEN = Pattern.compile("<dimen name=\"([\\w.]+)\">([-\\d.]+%)</dimen>");
    /**
     * Matches an android: attr that carries a format, in either attribute order; exactly one of
     * the two groups is set, holding the name="..." text, and the rewrite keeps only that. For
     * example, <attr format="color" name="android:textColor" becomes <attr
     * name="android:textColor", with the rest of the tag untouched.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+format=\"[\\w|]+\"\\s+(name=\"android:\\w+\")|<attr\\s+(name=\"android:\\w+\")\\s+format=\"[\\w|]+\"");
    /**
     * Captures the API level of a qualifier folder, e.g. layout-sw600dp-v13 gives 13 and
     * values-v31-land gives 31.
     */
    static final Pattern HIGH_API_DIR = Pattern.compile(".*-v(\\d+)(-.*)?");

    /**
     * Change counts keyed by "<aar folder>: <change>"; the TreeMap prints them sorted by AAR and
     * then by change.
     */
    static final Map<String, Integer> log = new TreeMap<>();
    /**
     * The AAR res folder being processed; count prefixes every key with it, so it must be set
     * before that AAR's files are touched.
     */
    static String current = "";

    public static void main(String[] args) throws Exception {
        Path android = Paths.get(args[0]), rDir = Paths.get(args[1]), classes = Paths.get(args[2]), testClasses = Paths.get(args[3]);
        List<Path> aars = readList(android.resolve("aars-compile.txt"));
        List<Path> testAars = readList(android.resolve("aars-test.txt"));
        // A test-only AAR is one that is not also on the compile list; an AAR on both lists is
        // unpacked once, into CLASSES_DIR.
        testAars.removeAll(aars);
        Path appRes = Paths.get("src/main/res"), stampFile = android.resolve("inputs.txt"), apk = android.resolve("resources.ap_");
        // The stamp also covers this build-tools folder, so editing the script forces a rerun.
        String stamp = inputsStamp(aars, testAars, List.of(appRes, Paths.get("src/main/assets"),
                Paths.get("src/main/AndroidManifest.xml"), Paths.get("build-tools")));
        // Work is skipped only when every output exists and the saved stamp equals the new one; a
        // missing apk, R folder or classes folder forces a full run.
        if (Stream.of(apk, rDir, classes, stampFile).allMatch(Files::exists) && Files.readString(stampFile).equals(stamp)) {
            System.out.println("[aapt] resources and AAR classes up to date");
            return;
        }
        // The stamp is removed before any work and written again only after aapt succeeds, so an
        // interrupted or failed run is never taken as up to date.
        Files.deleteIfExists(stampFile);
        // A null res makes unpack ignore res/ entries, so test AARs contribute classes only.
        for (Path aar : testAars) unpack(aar, testClasses, null);

        Path resRoot = android.resolve("res");
        // The res copies and R sources are rebuilt from nothing, so files from a removed AAR or
        // from earlier rewrites cannot linger.
        deleteTree(resRoot);
        deleteTree(rDir);
        Files.createDirectories(rDir);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (Path aar : aars) {
            // Each AAR's resources go into a folder named after the file without .aar, e.g.
            // foo.aar goes to res/foo; that name also prefixes its change-log keys.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = resRoot.resolve(name);
            Map<String, byte[]> meta = unpack(aar, classes, res);
            // An AAR without res entries never creates its folder, so it gets no -S argument.
            if (Files.isDirectory(res)) resDirs.add(res);
            String rTxt = new String(meta.getOrDefault("R.txt", new byte[0]), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([\\w.]+)\"").matcher(new String(meta.get("AndroidManifest.xml"), StandardCharsets.UTF_8));
            // A package joins --extra-packages only when the AAR has a non-blank R.txt and its
            // manifest declares a package.
            if (!rTxt.isBlank() && m.find()) packages.add(m.group(1));
        }

        // Pass 1: drop API 30+ folders, collect macros and every @+id (also the app's).
        Map<String, String> macros = new HashMap<>();
        // The TreeSet sorts and deduplicates the ids, so an id declared in several files is
        // written once.
        Set<String> ids = new TreeSet<>();
        for (Path res : resDirs) {
            current = res.getFileName().toString();
            for (Path dir : list(res)) {
                Matcher v = HIGH_API_DIR.matcher(dir.getFileName().toString());
                // Folders for API 30 and above are deleted before scanning, so their ids and
                // macros are never collected and aapt never sees them; e.g. values-v31 is deleted
                // and values-v29 stays.
                if (v.matches() && Integer.parseInt(v.group(1)) >= 30) { deleteTree(dir); count("dropped folder -v30+", 1); }
            }
            // Macros from every AAR are gathered before any file is rewritten, so a reference can
            // expand to another AAR's definition; a later definition of the same name replaces an
            // earlier one.
            for (Path f : xmlFiles(res)) {
                String s = Files.readString(f);
                collectIds(s, ids);
                Matcher m = MACRO_DEF.matcher(s);
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        // App ids are collected as well, but app files themselves are never rewritten; pass 2
        // edits only the AAR copies.
        if (Files.isDirectory(appRes)) for (Path f : xmlFiles(appRes)) collectIds(Files.readString(f), ids);

        // Pass 2: rewrite each file.
        for (Path res : resDirs) {
            current = res.getFileName().toString();
            for (Path f : xmlFiles(res)) {
                // t accumulates the rewrites and is compared with s afterwards, so an unchanged
                // file is not written again.
                String s = Files.readString(f), t = s;
                // Only files in values* folders get the tag rewrites; macro references are
                // expanded in every XML file.
                boolean values = f.getParent().getFileName().toString().startsWith("values");
                if (values) {
                    // The definitions can be removed because pass 1 has already stored their
                    // bodies in macros.
                    t = replace(t, MACRO_DEF, m -> "", "<macro> definition dropped");
                    t = replace(t, ID_TAG, m -> "<item type=\"id\" name=\"" + m.group(1) + "\"/>", "<id> -> <item type=\"id\">");
                    t = replace(t, PERCENT_DIMEN, m -> "<item name=\"" + m.group(1) + "\" type=\"dimen\" format=\"fraction\">" + m.group(2) + "</item>", "<dimen>N%</dimen> -> fraction item");
                    t = replace(t, ANDROID_ATTR_FORMAT, m -> "<attr " + (m.group(1) != null ? m.group(1) : m.group(2)), "format dropped from redefined android: attr");
                    // Only this exact self-closing declaration of android:lStar becomes the local
                    // float attr android_lStar.
                    t = replace(t, Pattern.compile("<attr name=\"android:lStar\"\\s*/>"), m -> "<attr name=\"android_lStar\" format=\"float\"/>", "android:lStar -> local attr android_lStar");
                }
                // Each @macro/name is replaced with its collected body; e.g. with <macro
                // name="m">@string/x</macro>, @macro/m becomes @string/x.
                t = replace(t, MACRO_REF, m -> macros.get(m.group(1)), "@macro/ reference expanded");
                if (!t.equals(s)) Files.writeString(f, t);
                // extractInline parses the file again from disk, so it runs after the text
                // rewrites have been saved.
                if (t.contains("<aapt:attr")) extractInline(f);
            }
        }
        Path idsDir = resRoot.resolve("_ids");
        Files.createDirectories(idsDir.resolve("values"));
        // Every collected @+id name, from the AARs and the app, is declared in the extra folder
        // _ids, so aapt compiles a declaration for each of them.
        Files.writeString(idsDir.resolve("values/ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + ids.stream().map(i -> "  <item type=\"id\" name=\"" + i + "\"/>\n").collect(Collectors.joining()) + "</resources>\n");
        resDirs.add(idsDir);
        log.forEach((k, n) -> System.out.println("[aapt-filter] " + k + ": " + n));

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK));
        // aapt gives the leftmost -S folder precedence, so the app's res overrides the AARs, and
        // AARs listed earlier (dependents first) override their dependencies.
        if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
        for (Path r : resDirs) cmd.addAll(List.of("-S", r.toString()));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        cmd.addAll(List.of("-J", rDir.toString(), "-F", android.resolve("resources.ap_").toString()));
        // aapt also writes an R class into R_DIR for each package in this colon-joined list.
        if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
        System.out.println("[aapt] " + aars.size() + " AARs, " + packages.size() + " extra R packages");
        // inheritIO sends aapt's output and errors straight to the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        Files.writeString(stampFile, stamp);
    }

    /** The AAR lists plus each app input file's path, size and time: unchanged means nothing to do. */
    static String inputsStamp(List<Path> aars, List<Path> testAars, List<Path> roots) throws IOException {
        // List.toString writes the bracketed path lists, so any change in the AARs or their order
        // changes the stamp.
        StringBuilder sb = new StringBuilder(aars + "\n" + testAars + "\n");
        for (Path root : roots) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                // Sorting makes the stamp independent of the order in which the walk returns
                // files.
                for (Path p : s.filter(Files::isRegularFile).sorted().collect(Collectors.toList()))
                    sb.append(p).append(' ').append(Files.size(p)).append(' ').append(Files.getLastModifiedTime(p)).append('\n');
            }
        }
        return sb.toString();
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.exists(f)) return out;
        // Entries are split on the platform path separator (: or ;), and blank pieces, such as one
        // left by a trailing separator, are skipped.
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) out.add(Paths.get(s));
        return out;
    }

    /** Unpacks classes.jar and libs/*.jar into classes, res/** into res; returns the other top-level entries. */
    static Map<String, byte[]> unpack(Path aar, Path classes, Path res) throws IOException {
        Map<String, byte[]> meta = new HashMap<>();
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // A nested jar is read straight from the AAR stream without a temporary file.
                // Entries under res/ keep their relative path below res, top-level entries such as
                // R.txt are returned as bytes, and any other nested entries are ignored.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) unpackJar(zin, classes);
                else if (n.startsWith("res/") && res != null) write(res.resolve(n.substring(4)), zin.readAllBytes());
                else if (!n.contains("/")) meta.put(n, zin.readAllBytes());
            }
        }
        return meta;
    }

    static void unpackJar(InputStream in, Path dest) throws IOException {
        // jar is never closed, because closing it would also close zin, which unpack goes on
        // reading after this returns.
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Every jar is merged into one folder, so manifests, module-info and signature files
            // are skipped rather than left to overwrite one another. A class found in two jars
            // ends up as the copy from whichever jar is unpacked last.
            if (e.isDirectory() || n.endsWith("module-info.class") || n.equals("META-INF/MANIFEST.MF")
                    || n.matches("META-INF/[^/]+\\.(SF|RSA|DSA)")) continue;
            write(dest.resolve(n), jar.readAllBytes());
        }
    }

    static void write(Path p, byte[] b) throws IOException {
        Files.createDirectories(p.getParent());
        Files.write(p, b);
    }

    /** Moves each inline aapt:attr resource into a file of its own and points the attribute at it. */
    static void extractInline(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed to find aapt:attr by URI and to look up prefixes when the
        // attribute is rewritten.
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(f.toFile());
        NodeList list = doc.getElementsByTagNameNS("http://schemas.android.com/aapt", "attr");
        String base = f.getFileName().toString().replace(".xml", "");
        // The folder name minus its leading letters keeps the qualifiers; e.g. drawable-v24 gives
        // -v24, so extracted files go to drawable-v24 or animator-v24 beside it.
        String qualifiers = f.getParent().getFileName().toString().replaceFirst("^[a-z]+", "");
        for (int i = list.getLength() - 1; i >= 0; i--) {  // innermost last in document order: go backwards
            Element attr = (Element) list.item(i);
            Element inner = firstElement(attr);
            // Animator root tags go into an animator folder; every other root goes into drawable.
            String type = inner.getLocalName().matches("objectAnimator|animator|set|propertyValuesHolder") ? "animator" : "drawable";
            // The index names the file, e.g. the aapt:attr at index 2 in avd.xml becomes avd__2.
            String name = base + "__" + i;
            Document out = dbf.newDocumentBuilder().newDocument();
            Element copy = (Element) out.importNode(inner, true);
            out.appendChild(copy);
            NamedNodeMap rootAttrs = doc.getDocumentElement().getAttributes();
            // The copy's root takes every namespace declaration of the source root except aapt, so
            // android: and app: attributes in it stay bound.
            for (int a = 0; a < rootAttrs.getLength(); a++) {
                Attr ns = (Attr) rootAttrs.item(a);
                if (ns.getName().startsWith("xmlns:") && !ns.getName().equals("xmlns:aapt"))
                    copy.setAttributeNS("http://www.w3.org/2000/xmlns/", ns.getName(), ns.getValue());
            }
            save(out, f.getParent().resolveSibling(type + qualifiers).resolve(name + ".xml"));
            Element parent = (Element) attr.getParentNode();
            String[] an = attr.getAttribute("name").split(":");
            // A prefixed name such as android:drawable is set in the namespace that prefix has at
            // the parent; an unprefixed name becomes a plain attribute. The value points at the
            // new file, e.g. @drawable/avd__0.
            if (an.length == 2) parent.setAttributeNS(parent.lookupNamespaceURI(an[0]), attr.getAttribute("name"), "@" + type + "/" + name);
            else parent.setAttribute(an[0], "@" + type + "/" + name);
            parent.removeChild(attr);
            count("aapt:attr inline resource moved to a file", 1);
        }
        // The source file is saved once, after all of its blocks have been replaced.
        save(doc, f);
    }

    static Element firstElement(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        // An aapt:attr without an element child ends the whole build with this exception.
        throw new IllegalStateException("empty aapt:attr");
    }

    static void save(Document d, Path p) throws Exception {
        Files.createDirectories(p.getParent());
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(d), new StreamResult(p.toFile()));
    }

    static void collectIds(String s, Set<String> ids) {
        for (Matcher m = NEW_ID.matcher(s); m.find(); ) ids.add(m.group(1));
    }

    /**
     * Each match is replaced by f's result, inserted literally, because quoteReplacement keeps $
     * and \ in resource text from being read as group references. With no match the original
     * string comes back and nothing is logged; otherwise the number of matches is counted under
     * what.
     */
    static String replace(String s, Pattern p, java.util.function.Function<Matcher, String> f, String what) {
        Matcher m = p.matcher(s);
        StringBuilder sb = new StringBuilder();
        int n = 0;
        while (m.find()) { m.appendReplacement(sb, Matcher.quoteReplacement(f.apply(m))); n++; }
        if (n == 0) return s;
        m.appendTail(sb);
        count(what, n);
        return sb.toString();
    }

    /**
     * The key is prefixed with current, so the same change in two AARs is tallied separately.
     */
    static void count(String what, int n) { log.merge(current + ": " + what, n, Integer::sum); }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) { return s.sorted().collect(Collectors.toList()); }
    }

    static List<Path> xmlFiles(Path res) throws IOException {
        // Walks the whole tree but keeps only .xml names, so binary resources such as PNGs are
        // never read as text.
        try (Stream<Path> s = Files.walk(res)) { return s.filter(p -> p.toString().endsWith(".xml")).sorted().collect(Collectors.toList()); }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order visits children before their folder, so each folder is already empty
            // when it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
