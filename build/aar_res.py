#!/usr/bin/env python3
"""Makes the AARs' res/ folders readable by Debian's aapt (the Android 10 one), for build/android.sh.

  aar_res.py prepare OUT RES...   copies each res/ folder to OUT/<n>: drops folders for API 30 and
                                  up, turns <id> and <dimen>N%</dimen> into <item>s and @id/ into @+id/, puts
                                  each <macro> in place of its @macro/ references, keeps one of
                                  each attr a styleable lists twice, drops the formats styleables
                                  give framework attrs, and takes out of styleables the framework
                                  attrs that framework-res.apk lacks (OUT/missing-attrs.txt)
  aar_res.py patch OUT R JAR      puts those framework attrs back into the styleables of the
                                  generated R.java, with their ids read from android.R$attr in JAR
  aar_res.py stubs R GEN PKG...   writes under GEN an R class for each other package, whose nested
                                  classes extend those of R (one copy of the ids for all packages)
"""
import os, re, shutil, subprocess, sys

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def framework_attrs():
    dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r"android:attr/(\w+)", dump))


def too_new(folder):
    m = re.search(r"-v(\d+)$", folder)
    return m is not None and int(m.group(1)) > 29


def prepare(out, res_dirs):
    known = framework_attrs()
    macros, copies, missing = {}, [], []
    for i, res in enumerate(res_dirs):
        dest = os.path.join(out, str(i))
        for folder in sorted(os.listdir(res)):
            if not too_new(folder):
                shutil.copytree(os.path.join(res, folder), os.path.join(dest, folder))
        copies.append(dest)
        for root, _, files in os.walk(dest):
            for name in files:
                if name.endswith(".xml") and os.path.basename(root).startswith("values"):
                    text = open(os.path.join(root, name), encoding="utf-8").read()
                    for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', text):
                        macros[m.group(1)] = m.group(2).strip()

    for dest in copies:
        for root, _, files in os.walk(dest):
            for name in files:
                if not name.endswith(".xml"):
                    continue
                path = os.path.join(root, name)
                text = open(path, encoding="utf-8").read()
                new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
                if not os.path.basename(root).startswith("values"):
                    new = new.replace('"@id/', '"@+id/')
                if os.path.basename(root).startswith("values"):
                    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
                    new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', new)
                    new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                    new = re.sub(r'<id name="([^"]+)"\s*>[^<]*</id>', r'<item type="id" name="\1"/>', new)
                    new = re.sub(r'(<declare-styleable name="([^"]+)">)(.*?)(\s*</declare-styleable>)',
                                 lambda m: _styleable(m, known, missing), new, flags=re.S)
                if new != text:
                    open(path, "w", encoding="utf-8").write(new)
    with open(os.path.join(out, "missing-attrs.txt"), "w") as f:
        f.write("".join(line + "\n" for line in sorted(set(missing))))
    print(" ".join("-S " + d for d in copies))


def _styleable(m, known, missing):
    seen, kept = set(), []
    for attr in re.finditer(r'\s*<attr\b[^>]*?\bname="([^"]+)"[^>]*?(?:/>|(?<!/)>.*?</attr>)', re.sub(r"<!--.*?-->", "", m.group(3), flags=re.S), re.S):
        name = attr.group(1)
        if name in seen:
            continue
        seen.add(name)
        if name.startswith("android:") and name[8:] not in known:
            missing.append(m.group(2) + " " + name[8:])
            continue
        kept.append(re.sub(r'\sformat="[^"]*"', "", attr.group(0)) if name.startswith("android:") else attr.group(0))
    return m.group(1) + "".join(kept) + m.group(4)


def patch(out, r_java, jar):
    text = open(r_java, encoding="utf-8").read()
    missing = [line.split() for line in open(os.path.join(out, "missing-attrs.txt")) if line.strip()]
    if missing:
        javap = subprocess.run(["javap", "-constants", "-cp", jar, "android.R$attr"],
                               capture_output=True, text=True).stdout
        ids = {m.group(1): int(m.group(2)) for m in re.finditer(r"int (\w+) = (-?\d+);", javap)}
    for styleable, attr in missing:
        array = re.search(r"public static final int\[\] %s = \{([^}]*)\};" % re.escape(styleable), text)
        if array is None:
            continue
        values = sorted([int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", array.group(1))] + [ids[attr]])
        at = values.index(ids[attr])
        new = "public static final int[] %s = {\n            %s\n        };\n" % (
            styleable, ", ".join("0x%08x" % v for v in values))
        new += "        public static final int %s_android_%s = %d;" % (styleable, attr, at)
        text = text[:array.start(0)] + new + text[array.end(0):]
        text = re.sub(r"(public static final int %s_(?!android_%s )\w+ = )(\d+);" % (re.escape(styleable), attr),
                      lambda m: m.group(1) + str(int(m.group(2)) + (int(m.group(2)) >= at)) + ";", text)
    # The libraries' R classes extend these (see stubs_for), so their nested classes lose final.
    text = text.replace("public static final class ", "public static class ")
    open(r_java, "w", encoding="utf-8").write(text)


def stubs_for(r_java, gen, packages):
    """Writes an R class for each package whose nested classes extend those of the main R."""
    main = re.search(r"^package ([\w.]+);", open(r_java).read(), re.M).group(1)
    kinds = re.findall(r"public static class (\w+) \{", open(r_java).read())
    for package in packages:
        if package == main:
            continue
        folder = os.path.join(gen, *package.split("."))
        os.makedirs(folder, exist_ok=True)
        with open(os.path.join(folder, "R.java"), "w") as f:
            f.write("package %s;\n\npublic final class R {\n" % package)
            for kind in kinds:
                f.write("    public static final class %s extends %s.R.%s {}\n" % (kind, main, kind))
            f.write("}\n")


if __name__ == "__main__":
    if sys.argv[1] == "prepare":
        prepare(sys.argv[2], sys.argv[3:])
    elif sys.argv[1] == "patch":
        patch(sys.argv[2], sys.argv[3], sys.argv[4])
    else:
        stubs_for(sys.argv[2], sys.argv[3], sys.argv[4:])
