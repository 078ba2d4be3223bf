#!/usr/bin/env python3
"""Runs aapt for the build: the R classes and the resources apk that Robolectric loads.

Usage (from pom.xml, generate-sources): aapt.py TARGET_DIR [-S AAR_RES_DIR]...
1. Each AAR's res/ was made for aapt2; it is copied under TARGET/aapt-res/N with the rewrites aapt needs
   (<macro> inlined, <id> items, no formats on redefined android: attrs, no duplicate styleable attrs,
   % dimens as fractions, @id before @+id), and without what the API 29 framework-res.apk lacks (folders
   newer than API 29, but for layouts).
2. aapt links src/main/res over them into TARGET/resources.ap_ and writes R.java of the manifest's package.
3. R.java of every other package: the app's own R packages (build/r-packages.txt) get the app's own symbols
   (with those a library defines too where the app's res names them),
   each AAR's package gets the symbols of its R.txt; all with the linked values.
"""
import os
import re
import shutil
import subprocess
import sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = "src/main/AndroidManifest.xml"
APP_RES = "src/main/res"
ASSETS = "src/main/assets"
NEW_ATTRS = ("lStar",)  # framework attrs newer than API 29 that AAR resources use
NEW_ATTR_IDS = {"lStar": 0x01010647}  # their ids on the run-time platform (android.R.attr, SDK 35)


def api_level(dirname):
    m = re.search(r"-v(\d+)", dirname)
    return int(m.group(1)) if m else 0


ATTR = re.compile(r"<attr\b[^>]*/>|<attr\b[^>]*[^/]>.*?</attr>", re.S)


def attr_name(tag):
    return re.search(r"\bname=\"([^\"]+)\"", tag).group(1)


def fix_attr(tag, defined, local, in_styleable):
    """one <attr>: android: attrs lose their format; an attr another library defined already becomes a reference"""
    name = attr_name(tag)
    if name.startswith("android:"):
        return "" if name[8:] in NEW_ATTRS else '<attr name="%s"/>' % name
    defines = "format=" in tag.split(">")[0] or not tag.endswith("/>")
    if defines and name in defined and name not in local:
        return '<attr name="%s"/>' % name if in_styleable else ""
    if defines:
        local.add(name)
    return tag


def rewrite_values(text, defined, local):
    text = re.sub(r"<macro\b[^>]*>.*?</macro>", "", text, flags=re.S)
    text = re.sub(r"<macro\b[^>]*/>", "", text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<id\s+name=\"([^\"]+)\"\s*>\s*</id>", r'<item type="id" name="\1"/>', text)
    for attr in NEW_ATTRS:
        text = re.sub(r"<item\s+name=\"android:%s\">[^<]*</item>" % attr, "", text)
    text = re.sub(r"<dimen\s+name=\"([^\"]+)\">([^<]*%)</dimen>", r'<item name="\1" type="fraction">\2</item>', text)

    def styleable(m):
        seen = set()

        def one(a):
            name = attr_name(a.group(0))
            if name in seen:
                return ""
            seen.add(name)
            return fix_attr(a.group(0), defined, local, True)
        return ATTR.sub(one, m.group(0))
    parts = re.split(r"(<declare-styleable\b.*?</declare-styleable>)", text, flags=re.S)
    for i, part in enumerate(parts):
        if part.startswith("<declare-styleable"):
            parts[i] = styleable(re.match(r".*", part, re.S))
        else:
            parts[i] = ATTR.sub(lambda a: fix_attr(a.group(0), defined, local, False), part)
    return "".join(parts)


def rewrite_xml(text):
    text = re.sub(r"\"@id/", "\"@+id/", text)
    for attr in NEW_ATTRS:
        text = re.sub(r"\s+android:%s=\"[^\"]*\"" % attr, "", text)
    return text


def prepare(src, dest, defined):
    macros, local, fractions = {}, set(), []
    for d in os.listdir(src):
        if d.startswith("values"):
            for f in os.listdir(os.path.join(src, d)):
                text = open(os.path.join(src, d, f), encoding="utf-8").read()
                for m in re.finditer(r"<macro\s+name=\"([^\"]+)\"\s*>(.*?)</macro>", text, re.S):
                    macros[m.group(1)] = m.group(2).strip()
                fractions += re.findall(r"<dimen\s+name=\"([^\"]+)\">[^<]*%</dimen>", text)
    for d in os.listdir(src):
        # Newer folders need newer framework resources; layouts stay (Glance's v31/v33 container layouts, whose
        # names its code reads, use API 29 attributes).
        if api_level(d) > 29 and not d.startswith("layout"):
            continue
        os.makedirs(os.path.join(dest, d), exist_ok=True)
        for f in os.listdir(os.path.join(src, d)):
            s, t = os.path.join(src, d, f), os.path.join(dest, d, f)
            if not f.endswith(".xml"):
                shutil.copyfile(s, t)
                continue
            text = open(s, encoding="utf-8").read()
            for name in sorted(macros, key=len, reverse=True):
                text = text.replace("@macro/" + name, macros[name])
            for name in fractions:
                text = re.sub(r"@dimen/%s\b" % re.escape(name), "@fraction/" + name, text)
            text = rewrite_values(text, defined, local) if d.startswith("values") else rewrite_xml(text)
            open(t, "w", encoding="utf-8").write(text)
    defined |= local


def read_symbols(path):
    """R.txt lines: 'int TYPE NAME VALUE' or 'int[] styleable NAME { V, ... }'"""
    out = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return out


def add_new_attrs(linked, declared):
    """Styleables a library declares with a NEW_ATTRS attr (aapt linked against API 29 dropped it) get its
    id back, sorted in as obtainStyledAttributes needs, with their index fields renumbered: code such as
    core's ColorStateListInflaterCompat reads ColorStateListItem_android_lStar."""
    for (typ, name), (kind, value) in list(linked.items()):
        if typ != "styleable" or kind != "int[]":
            continue
        missing = [NEW_ATTR_IDS[a] for a in NEW_ATTRS
                   if ("styleable", "%s_android_%s" % (name, a)) in declared and ("styleable", "%s_android_%s" % (name, a)) not in linked]
        if not missing:
            continue
        old = [int(v, 16) for v in value.strip("{} ").split(",") if v.strip()]
        new = sorted(old + missing)
        for (t2, field), (k2, v2) in list(linked.items()):
            if t2 == "styleable" and k2 == "int" and field.startswith(name + "_") and int(v2) < len(old):
                linked[(t2, field)] = (k2, str(new.index(old[int(v2)])))
        for a in NEW_ATTRS:
            if ("styleable", "%s_android_%s" % (name, a)) in declared:
                linked[("styleable", "%s_android_%s" % (name, a))] = ("int", str(new.index(NEW_ATTR_IDS[a])))
        linked[(typ, name)] = (kind, "{ %s }" % ", ".join("0x%08x" % v for v in new))


def write_r(gen, package, symbols, final):
    mod = "public static final" if final else "public static"
    by_type = {}
    for (typ, name), (kind, value) in sorted(symbols.items()):
        by_type.setdefault(typ, []).append((kind, name, value))
    lines = ["/* Written by build/aapt.py from aapt's symbols. */", "package %s;" % package, "",
             "public final class R {"]
    for typ in sorted(by_type):
        lines.append("  public static final class %s {" % typ)
        for kind, name, value in by_type[typ]:
            lines.append("    %s %s %s = %s;" % (mod, kind, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, "R.java"), "w", encoding="utf-8").write("\n".join(lines) + "\n")


def main():
    target = sys.argv[1]
    aar_res = [a for a in sys.argv[2:] if a != "-S"]
    work = os.path.join(target, "aapt-res")
    gen = os.path.join(target, "generated-sources", "r")
    sym = os.path.join(target, "aapt-symbols")
    for d in (work, gen, sym):
        shutil.rmtree(d, ignore_errors=True)
        os.makedirs(d)
    prepared, defined = [], set()
    for root, _, files in os.walk(APP_RES):
        for f in files:
            if os.path.basename(root).startswith("values"):
                text = open(os.path.join(root, f), encoding="utf-8").read()
                defined |= {attr_name(a) for a in ATTR.findall(text) if "format=" in a.split(">")[0]}
    for i, res in enumerate(aar_res):
        if os.path.isdir(res):
            dest = os.path.join(work, str(i))
            prepare(res, dest, defined)
            prepared.append((res, dest))
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", MANIFEST,
           "-I", FRAMEWORK, "-S", APP_RES]
    for _, dest in prepared:
        cmd += ["-S", dest]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-J", gen, "--output-text-symbols", sym, "-F", os.path.join(target, "resources.ap_")]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    linked = read_symbols(os.path.join(sym, "R.txt"))
    declared = set()
    for res, _ in prepared:
        rtxt = os.path.join(os.path.dirname(res), "R.txt")
        if os.path.exists(rtxt):
            declared |= set(read_symbols(rtxt))
    add_new_attrs(linked, declared)
    library = set()
    for res, _ in prepared:
        aar = os.path.dirname(res)
        rtxt = os.path.join(aar, "R.txt")
        man = open(os.path.join(aar, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r"package=\"([^\"]+)\"", man).group(1)
        names = set(read_symbols(rtxt)) if os.path.exists(rtxt) else set()
        library |= names
        write_r(gen, package, {k: v for k, v in linked.items() if k in names}, False)
    app_names = set()  # names the app's own res defines or names (ids, files, values), also where a library has them
    for root, _, files in os.walk(APP_RES):
        for f in files:
            app_names.add(f.split(".")[0])
            app_names |= {n.replace(".", "_") for n in
                          re.findall(r"(?:name=\"|@\+id/)([A-Za-z0-9_.]+)", open(os.path.join(root, f), errors="replace").read())}
    own = {k: v for k, v in linked.items() if k not in library or k[1] in app_names}
    app_package = re.search(r"package=\"([^\"]+)\"", open(MANIFEST, encoding="utf-8").read()).group(1)
    for line in open("build/r-packages.txt", encoding="utf-8"):
        package = line.split("#")[0].strip()
        if package and package != app_package:
            write_r(gen, package, own, True)


if __name__ == "__main__":
    main()
