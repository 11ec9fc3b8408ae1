#!/usr/bin/env python3
"""The Android build steps that Maven has no plugin for here (run in generate-sources).

1. Unpacks the AARs that dependency:copy-dependencies left in target/aar: their classes.jar and
   libs/*.jar go into target/classes (test-only ones into target/test-classes), their res/ is
   rewritten where Debian's aapt 1 cannot read it.
2. Links the app's and the libraries' resources with aapt against Debian's framework-res.apk,
   writing R for the app, its own packages and every library package whose classes read their R,
   and the resource apk that Robolectric loads (test_config.properties).
3. Writes a view binding class for each layout.

Usage: android.py <project dir> <target dir>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile
import xml.etree.ElementTree as ET

BASE, TARGET = sys.argv[1], sys.argv[2]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.evraria.module_main"
OWN_PACKAGES = ["com.evraria.module_wireless_ransmission", "com.evraria.lib_base"]
# Layouts whose binding classes live in module_main; all others go to module_wireless_ransmission.
MAIN_LAYOUTS = {"activity_main_home_second_screen", "activity_main_two_second_screen",
                "item_home_second_ry", "adapter_phone_send", "activity_main_home_screen"}
ANDROID = os.path.join(TARGET, "android")
GEN = os.path.join(TARGET, "generated-sources", "android")
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"
R_REF = re.compile(rb"([a-z][a-zA-Z0-9_]*(?:/[a-zA-Z0-9_]+)+)/R\$[a-z]+")


def extract_jar(data, out_dir):
    with zipfile.ZipFile(data) as jar:
        for entry in jar.namelist():
            if entry.endswith("/") or entry in ("META-INF/MANIFEST.MF", "module-info.class") \
                    or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", entry):
                continue
            path = os.path.join(out_dir, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(entry))


def unpack(aar, classes_dir, packages):
    """Unpacks one AAR; returns its folder. Adds the packages whose R its classes read."""
    folder = os.path.join(ANDROID, "aar", os.path.basename(aar)[:-4])
    shutil.rmtree(folder, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(folder)
    for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
        if not os.path.exists(jar):
            continue
        extract_jar(jar, classes_dir)
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith(".class"):
                    for m in R_REF.finditer(z.read(entry)):
                        pkg = m.group(1).decode()
                        if not pkg.startswith(("android/", "com/android/internal")):
                            packages.add(pkg.replace("/", "."))
    return folder


def fix_resources(res, macros):
    """Rewrites what aapt 1 rejects in a library's res folder."""
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)"\s*>[^<]*</id>', r'<item type="id" name="\1"/>', new)
            for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', new):
                macros[name] = value
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
            new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                         r'<item type="dimen" format="fraction" name="\1">\2</item>', new)

            def drop_format(block):
                return re.sub(r'<attr (?=[^>]*name="android:)([^>]*?)\s*format="[^"]*"([^>]*)>', r"<attr \1\2>",
                              block.group(0))
            new = re.sub(r"<declare-styleable.*?</declare-styleable>", drop_format, new, flags=re.S)
        if os.path.basename(os.path.dirname(path)).startswith("layout"):
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def inline_macros(res_dirs, macros):
    if not macros:
        return
    pattern = re.compile(r"@macro/([A-Za-z0-9_.]+)")
    for res in res_dirs:
        for path in glob.glob(os.path.join(res, "*", "*.xml")):
            with open(path, encoding="utf-8") as f:
                text = f.read()
            if "@macro/" in text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(pattern.sub(lambda m: macros[m.group(1)], text))


def lstar_apk():
    """framework-res.apk (API 29) lacks android:lStar, which androidx.core declares."""
    folder = os.path.join(ANDROID, "lstar")
    os.makedirs(os.path.join(folder, "res", "values"), exist_ok=True)
    with open(os.path.join(folder, "AndroidManifest.xml"), "w") as f:
        f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>')
    with open(os.path.join(folder, "res", "values", "attrs.xml"), "w") as f:
        f.write('<resources><attr name="lStar" format="float"/>'
                '<public type="attr" name="lStar" id="0x0101064d"/></resources>')
    apk = os.path.join(folder, "lstar.apk")
    subprocess.run(["aapt", "package", "-f", "-x", "-M", os.path.join(folder, "AndroidManifest.xml"),
                    "-S", os.path.join(folder, "res"), "-I", FRAMEWORK, "-F", apk], check=True)
    return apk


def camel(name, upper):
    parts = name.split("_")
    text = parts[0] + "".join(p[:1].upper() + p[1:] for p in parts[1:])
    return text[:1].upper() + text[1:] if upper else text


def view_class(tag):
    if "." in tag:
        return tag
    if tag in ("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView"):
        return "android.view." + tag
    return "android.widget." + tag


def write_binding(layout):
    name = os.path.basename(layout)[:-4]
    package = (APP_PACKAGE if name in MAIN_LAYOUTS else OWN_PACKAGES[0]) + ".databinding"
    cls = camel(name, True) + "Binding"
    root = ET.parse(layout).getroot()
    root_type = view_class(root.tag)
    fields = []
    for el in root.iter():
        view_id = el.get(ANDROID_NS + "id", "")
        if view_id.startswith("@+id/") or view_id.startswith("@id/"):
            fields.append((camel(view_id.split("/", 1)[1], False), view_class(el.tag), view_id.split("/", 1)[1]))
    r = APP_PACKAGE + ".R"
    lines = ["package %s;" % package, "",
             "/** Generated by build/android.py from layout/%s.xml. */" % name,
             "public final class %s implements androidx.viewbinding.ViewBinding {" % cls,
             "  private final %s rootView;" % root_type]
    lines += ["  public final %s %s;" % (t, f) for f, t, _ in fields]
    lines += ["", "  private %s(android.view.View rootView) {" % cls,
              "    this.rootView = (%s) rootView;" % root_type]
    lines += ["    this.%s = (%s) rootView.findViewById(%s.id.%s);" % (f, t, r, i) for f, t, i in fields]
    lines += ["  }", "",
              "  @Override public %s getRoot() { return rootView; }" % root_type, "",
              "  public static %s inflate(android.view.LayoutInflater inflater) {" % cls,
              "    return inflate(inflater, null, false);", "  }", "",
              "  public static %s inflate(android.view.LayoutInflater inflater, android.view.ViewGroup parent,"
              " boolean attachToParent) {" % cls,
              "    android.view.View root = inflater.inflate(%s.layout.%s, parent, false);" % (r, name),
              "    if (attachToParent) parent.addView(root);",
              "    return bind(root);", "  }", "",
              "  public static %s bind(android.view.View rootView) { return new %s(rootView); }" % (cls, cls),
              "}", ""]
    out = os.path.join(GEN, *package.split("."), cls + ".java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("\n".join(lines))


def main():
    shutil.rmtree(ANDROID, ignore_errors=True)
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    packages = set(OWN_PACKAGES)
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aar", "main", "*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    folders = [unpack(a, classes, packages) for a in main_aars]
    for aar in sorted(glob.glob(os.path.join(TARGET, "aar", "test", "*.aar"))):
        if os.path.basename(aar) not in main_names:
            unpack(aar, test_classes, set())
    macros = {}
    res_dirs = [os.path.join(f, "res") for f in folders if os.path.isdir(os.path.join(f, "res"))]
    for res in res_dirs:
        fix_resources(res, macros)
    inline_macros(res_dirs, macros)

    assets = os.path.join(ANDROID, "assets")
    os.makedirs(assets, exist_ok=True)
    for f in folders:
        if os.path.isdir(os.path.join(f, "assets")):
            shutil.copytree(os.path.join(f, "assets"), assets, dirs_exist_ok=True)
    manifest = os.path.join(BASE, "src", "main", "AndroidManifest.xml")
    apk = os.path.join(ANDROID, "resources.ap_")
    packages.discard(APP_PACKAGE)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK, "-I", lstar_apk(), "-S", os.path.join(BASE, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", assets, "-J", GEN, "-F", apk, "--extra-packages", ":".join(sorted(packages))]
    linked = subprocess.run(cmd, stdout=subprocess.PIPE, stderr=subprocess.STDOUT, text=True)
    # aapt warns once per use of the lStar attribute that lstar.apk adds; the rest is worth reading.
    print("\n".join(l for l in linked.stdout.splitlines() if "ResourceType W" not in l))
    if linked.returncode:
        sys.exit("aapt failed")

    for layout in sorted(glob.glob(os.path.join(BASE, "src", "main", "res", "layout", "*.xml"))):
        write_binding(layout)

    config = os.path.join(test_classes, "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n"
                "android_custom_package=%s\n" % (apk, manifest, assets, APP_PACKAGE))


if __name__ == "__main__":
    main()
