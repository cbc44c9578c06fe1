/*
 * Rewrites unpacked Android library resources in place so an older aapt can link them, and
 * generates per-package R classes that all lead to the app's R. In resource mode, fixResources
 * walks every library folder twice. The first pass collects manifest packages, deletes v30+
 * folders and gathers every macro definition. The second pass runs each XML file through fix with
 * the full macro map, so a macro defined in one library can be expanded in another.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Build step (run by the POM with `java build/ResFix.java`), two modes:
 *
 *   ResFix AARS_DIR PACKAGES_OUT
 *     Rewrites the unpacked AARs' resources so that Debian's aapt (aapt1, framework API 29) links them:
 *     drops v30+ resource folders, renames android:lStar to a local attr, inlines aapt2 macros, turns
 *     <id> tags into <item type="id">, strips format= from android: attrs, makes @id references @+id,
 *     rewrites fraction dimens; writes the AARs' manifest packages joined by ':' to PACKAGES_OUT.
 *
 *   ResFix --r-classes R_DIR APP_PACKAGE P1:P2:...
 *     Makes the app R's inner classes extendable and writes for each other package an R whose inner
 *     classes extend the app's, so library bytecode and code that names another R resolve to one R.
 */
public class ResFix {
    /**
     * The lazy body with DOTALL captures each macro in a file separately, even when its body spans
     * lines.
     */
    private static final Pattern MACRO = Pattern.compile("<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>", Pattern.DOTALL);
    private static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");
    private static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * Strips format= when it comes before name="android:..."; the next pattern handles it after
     * name. For example, <attr format="color" name="android:textColor"/> and <attr
     * name="android:textColor" format="color"/> both lose format.
     */
    private static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("(<attr\\b[^>]*?)\\s+format=\"[^\"]*\"([^>]*?name=\"android:[^\"]+\"[^>]*>)");
    private static final Pattern ANDROID_ATTR_FORMAT2 = Pattern.compile("(<attr\\b[^>]*?name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"");
    /**
     * Matches a dimen whose value ends in %, e.g. <dimen name="w">50%</dimen>, which fix turns
     * into a fraction item.
     */
    private static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>([^<]*%)</dimen>");
    /**
     * Matches a -vNN qualifier followed by a dash or the name's end. values-v31 and
     * values-night-v30 match and are deleted; values-v21 also matches but is kept because 21 < 30.
     */
    private static final Pattern NEW_QUALIFIER = Pattern.compile("-v(\\d+)(-|$)");
    private static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");

    /**
     * Arguments are not checked; too few end in ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws IOException {
        if (args.length > 0 && args[0].equals("--r-classes")) {
            rClasses(Paths.get(args[1]), args[2], args[3]);
        } else {
            fixResources(Paths.get(args[0]), Paths.get(args[1]));
        }
    }

    private static void fixResources(Path aars, Path packagesOut) throws IOException {
        // Sorted and free of duplicates, so a package shared by several libraries is written once.
        TreeSet<String> packages = new TreeSet<>();
        List<Path> libs;
        try (Stream<Path> s = Files.list(aars)) {
            libs = s.filter(Files::isDirectory).sorted().collect(Collectors.toList());
        }
        // Keyed by macro name across all libraries; a later library in sorted order overwrites an
        // earlier definition of the same name.
        Map<String, String> macros = new LinkedHashMap<>();
        for (Path lib : libs) {
            Path manifest = lib.resolve("AndroidManifest.xml");
            if (Files.exists(manifest)) {
                Matcher m = PACKAGE.matcher(read(manifest));
                // Only the first package attribute in the manifest counts.
                if (m.find()) packages.add(m.group(1));
            }
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.list(res)) {
                for (Path dir : s.collect(Collectors.toList())) {
                    Matcher q = NEW_QUALIFIER.matcher(dir.getFileName().toString());
                    // Deleted before macros are gathered, so macros inside v30+ folders are
                    // neither collected nor rewritten.
                    if (q.find() && Integer.parseInt(q.group(1)) >= 30) deleteTree(dir);
                }
            }
            for (Path f : xmlFiles(res)) {
                Matcher m = MACRO.matcher(read(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        for (Path lib : libs) {
            Path res = lib.resolve("res");
            if (!Files.isDirectory(res)) continue;
            for (Path f : xmlFiles(res)) {
                String text = read(f);
                // The flag is true for any folder whose name starts with values, qualified ones
                // such as values-v21 included.
                String fixed = fix(text, macros, f.getParent().getFileName().toString().startsWith("values"));
                // A file is written back only when fix changed it.
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
        Path values = aars.resolve("zz-resfix/res/values");
        Files.createDirectories(values);
        // Declares the attr that android:lStar is renamed to, so the renamed references resolve.
        Files.writeString(values.resolve("resfix.xml"),
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n    <attr name=\"android_lStar\" format=\"float\"/>\n</resources>\n");
        Files.writeString(packagesOut, String.join(":", packages));
    }

    private static String fix(String text, Map<String, String> macros, boolean values) {
        // Definitions are dropped first, so only uses get expanded.
        text = MACRO.matcher(text).replaceAll("");
        // Up to five passes resolve nested macros: if a is @macro/b and b is @color/x, pass one
        // gives @macro/b and pass two gives @color/x. An unknown name stays as written, which
        // keeps the loop running to its limit.
        for (int pass = 0; pass < 5 && text.contains("@macro/"); pass++) {
            Matcher m = MACRO_REF.matcher(text);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                String body = macros.get(m.group(1));
                // quoteReplacement stops a $ or \ in a body from being read as a group reference.
                m.appendReplacement(sb, Matcher.quoteReplacement(body != null ? body : m.group()));
            }
            m.appendTail(sb);
            text = sb.toString();
        }
        text = text.replace("name=\"android:lStar\"", "name=\"android_lStar\"");
        if (values) {
            text = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
            text = ANDROID_ATTR_FORMAT.matcher(text).replaceAll("$1$2");
            text = ANDROID_ATTR_FORMAT2.matcher(text).replaceAll("$1");
            text = FRACTION_DIMEN.matcher(text).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
        } else {
            // Only references right after a quote change, e.g. layout_below="@id/title" becomes
            // "@+id/title", which declares the id when no values file does.
            text = text.replace("\"@id/", "\"@+id/");
        }
        return text;
    }

    private static void rClasses(Path rDir, String appPackage, String packageList) throws IOException {
        Path appR = rDir.resolve(appPackage.replace('.', '/')).resolve("R.java");
        // Dropping final lets the generated classes below extend these inner classes.
        String text = read(appR).replace("public static final class ", "public static class ");
        Files.writeString(appR, text, StandardCharsets.UTF_8);
        List<String> kinds = new ArrayList<>();
        // Run on the rewritten text, so it finds each inner class name, such as string or id.
        Matcher m = Pattern.compile("public static class (\\w+)").matcher(text);
        while (m.find()) kinds.add(m.group(1));
        for (String pkg : new TreeSet<>(List.of(packageList.split(":")))) {
            // An empty list string splits into one blank entry, which is skipped here along with
            // the app's own package.
            if (pkg.isBlank() || pkg.equals(appPackage)) continue;
            StringBuilder sb = new StringBuilder("package ").append(pkg).append(";\n\npublic final class R {\n");
            for (String kind : kinds) {
                // For app com.a and package com.b this writes "class string extends com.a.R.string
                // {}", so com.b.R.string.x reaches the app's inherited static field.
                sb.append("    public static final class ").append(kind).append(" extends ")
                        .append(appPackage).append(".R.").append(kind).append(" {}\n");
            }
            sb.append("}\n");
            Path out = rDir.resolve(pkg.replace('.', '/')).resolve("R.java");
            Files.createDirectories(out.getParent());
            Files.writeString(out, sb.toString(), StandardCharsets.UTF_8);
        }
    }

    private static List<Path> xmlFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
    }

    private static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    private static void deleteTree(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts each child before its parent, so every directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
