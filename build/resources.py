#!/usr/bin/env python3
"""Resource step of the Maven build (there is no Android Gradle plugin here).

Unpacks the AARs that copy-dependencies put under target/aars, puts their classes on the class
paths (target/classes for the app's, target/test-classes for the test-only ones), links the app's,
the stand-ins' and the libraries' res/ with Debian's aapt against framework-res.apk, writes
de.ralbeza.R and each library's R from the final table, and the test_config.properties through
which Robolectric finds the compiled resources.
"""
import os
import re
import shutil
import subprocess
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
UNPACKED = os.path.join(TARGET, "aar")
R_OUT = os.path.join(TARGET, "generated-sources/r")
APK = os.path.join(TARGET, "resources.ap_")


def unpack(aar, classes_dir):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")]
    libs = os.path.join(out, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith(".jar")]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if not entry.startswith("META-INF/") or entry.endswith(".kotlin_module"):
                        z.extract(entry, classes_dir)
    return out


def fix_res(res):
    """Rewrites aapt2-only syntax of a library's values files into aapt v1's (same meaning)."""
    for folder in os.listdir(res):
        if not folder.startswith("values"):
            continue
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            with open(path, encoding="utf-8") as fh:
                text = fh.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            fixed = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', fixed)
            fixed = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', fixed)
            if fixed != text:
                with open(path, "w", encoding="utf-8") as fh:
                    fh.write(fixed)


def referenced_ids(res_dirs):
    ids = set()
    for res in res_dirs:
        for root, _, files in os.walk(res):
            for f in files:
                if f.endswith(".xml"):
                    with open(os.path.join(root, f), encoding="utf-8", errors="replace") as fh:
                        ids.update(re.findall(r'"@id/([A-Za-z0-9_]+)"', fh.read()))
    return ids


def read_symbols(path):
    table = {}
    with open(path) as fh:
        for line in fh:
            kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
            table[(rtype, name)] = (kind, value)
    return table


def write_library_r(package, symbols, table):
    by_type = {}
    for rtype, name in symbols:
        if (rtype, name) in table:
            by_type.setdefault(rtype, []).append((name, table[(rtype, name)]))
    lines = ["package %s;" % package, "", "public final class R {"]
    for rtype in sorted(by_type):
        lines.append("  public static final class %s {" % rtype)
        for name, (kind, value) in by_type[rtype]:
            if kind == "int[]":
                value = "{" + value.strip().strip("{}").strip() + "}"
            lines.append("    public static final %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    path = os.path.join(R_OUT, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as fh:
        fh.write("\n".join(lines) + "\n")


def main():
    for d in (UNPACKED, R_OUT):
        shutil.rmtree(d, ignore_errors=True)
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    main_aars = sorted(os.listdir(os.path.join(TARGET, "aars/main")))
    libraries = [unpack(os.path.join(TARGET, "aars/main", a), classes) for a in main_aars]
    all_dir = os.path.join(TARGET, "aars/all")
    for a in sorted(os.listdir(all_dir)):
        if a not in main_aars:
            unpack(os.path.join(all_dir, a), test_classes)

    own = [os.path.join(BASE, "src/main/res")]
    if os.path.isdir(os.path.join(BASE, "stubs/app/res")):
        own.append(os.path.join(BASE, "stubs/app/res"))
    library_res = []
    for lib in libraries:
        res = os.path.join(lib, "res")
        if os.path.isdir(res) and os.listdir(res):
            fix_res(res)
            library_res.append(res)
    ids_dir = os.path.join(TARGET, "generated-res/values")
    os.makedirs(ids_dir, exist_ok=True)
    with open(os.path.join(ids_dir, "ids.xml"), "w") as fh:
        fh.write("<resources>\n" + "".join('  <item type="id" name="%s"/>\n' % i
                 for i in sorted(referenced_ids(own + library_res))) + "</resources>\n")

    symbols_dir = os.path.join(TARGET, "aapt-symbols")
    os.makedirs(symbols_dir, exist_ok=True)
    os.makedirs(R_OUT, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-I", FRAMEWORK, "-J", R_OUT, "-F", APK,
           "--output-text-symbols", symbols_dir]
    for res in own + [os.path.dirname(ids_dir)] + library_res:
        cmd += ["-S", res]
    subprocess.run(cmd, check=True)

    table = read_symbols(os.path.join(symbols_dir, "R.txt"))
    packages = {}
    for lib in libraries:
        r_txt = os.path.join(lib, "R.txt")
        if not os.path.isfile(r_txt) or os.path.getsize(r_txt) == 0:
            continue
        with open(os.path.join(lib, "AndroidManifest.xml"), encoding="utf-8") as fh:
            package = re.search(r'package="([^"]+)"', fh.read()).group(1)
        packages.setdefault(package, {}).update(dict.fromkeys(read_symbols(r_txt)))
    for package, symbols in packages.items():
        write_library_r(package, symbols, table)

    config = os.path.join(TARGET, "test-config/com/android/tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as fh:
        fh.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=de.ralbeza\n"
                 % (MANIFEST, APK))


if __name__ == "__main__":
    main()
