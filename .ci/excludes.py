#!/usr/bin/env python3
"""Finds the files under src/main/java that do not compile yet and writes them into the pom's excludes.

Compiles src/main/java and stubs/ with javac against target/lib (run `mvn dependency:copy-dependencies
-DoutputDirectory=target/lib` first), drops every file with an error and every file that names a dropped one,
and repeats until the rest compiles.
  python3 .ci/excludes.py            rewrite the pom's excludes
  python3 .ci/excludes.py --check    only print what fails (no pom change)
"""
import glob
import os
import re
import subprocess
import sys
import tempfile

SRC = "src/main/java"
ROOTS = [SRC, "stubs"]
ERR = re.compile(r"^(.+?\.java):\d+: error:", re.M)


def java_files(root):
    out = []
    for d, _, fs in os.walk(root):
        out += [os.path.join(d, f) for f in fs if f.endswith(".java")]
    return sorted(out)


def javac(files, out=None, extra=()):
    cp = ":".join(list(extra) + glob.glob("target/lib/*.jar"))
    lombok = [j for j in glob.glob("target/lib/lombok-*.jar")]
    with tempfile.TemporaryDirectory() as tmp, tempfile.NamedTemporaryFile("w", suffix=".txt", delete=False) as lst:
        out = out or tmp
        lst.write("\n".join(files))
        lst.close()
        args = ["javac", "-nowarn", "-encoding", "UTF-8", "--release", "17", "-Xmaxerrs", "1000000",
                "-XDshould-stop.ifError=FLOW", "-implicit:none", "-sourcepath", "", "-d", out, "-cp", cp]
        if lombok:
            args += ["-processorpath", lombok[0]]
        r = subprocess.run(args + ["@" + lst.name], capture_output=True, text=True)
        os.unlink(lst.name)
    return {os.path.normpath(f) for f in ERR.findall(r.stdout + r.stderr)}, r.stdout + r.stderr


def names(path):
    rel = os.path.relpath(path, SRC if path.startswith(SRC) else "stubs")
    pkg, cls = os.path.split(rel[:-5])
    return pkg.replace("/", "."), cls


def dependents(dropped, files):
    """Files that import or name a dropped type (a rough scan; javac settles the rest)."""
    gone = {names(f) for f in dropped}
    hit = set()
    for f in files:
        if not os.path.exists(f):
            continue
        text = open(f, encoding="utf-8", errors="replace").read()
        pkg, _ = names(f)
        imports = set(re.findall(r"^import\s+(?:static\s+)?([\w.]+?)(?:\.\*)?\s*;", text, re.M))
        words = set(re.findall(r"[A-Za-z_$][\w$]*", text))
        # a class imported by its own name hides the same-named ones of its package and of imports on demand
        named = {i.rsplit(".", 1)[-1] for i in imports}
        for dpkg, cls in gone:
            if cls in words and (dpkg + "." + cls in imports or cls not in named and (dpkg == pkg or dpkg in imports)):
                hit.add(f)
                break
    return hit


# The area whose missing types a folder without a reason of its own waits for; the layout engine's reasons are its own.
PARTS = [("com/miretra/foundation/layering", "the layering model"), ("com/miretra/foundation/levelizing", "the layering model"),
         ("com/miretra/foundation/restructuring", "the restructuring model"), ("com/miretra/foundation", "the model core"),
         ("com/miretra/runner", "the model core"), ("com/miretra/lang", "the language readers"), ("com/miretra/jclass", "the language readers"),
         ("com/miretra/classref", "the language readers"), ("com/miretra/classpath", "the language readers"),
         ("com/miretra/widgets", "the widget library"), ("com/miretra/seaview", "the desktop client"),
         ("com/miretra/assemblies", "the programs"), ("com/brivimex", "the programs"), ("com/miretra/tools", "the programs"),
         ("com/", "the shared utilities")]


def write_readme(dropped):
    if not os.path.exists("README.md"):
        return
    first = subprocess.run(["git", "rev-list", "--max-parents=0", "HEAD"], capture_output=True, text=True).stdout.split()
    ls = subprocess.run(["git", "ls-tree", "-r", "--name-only", first[-1]], capture_output=True, text=True).stdout
    original = set(f for f in ls.split("\n") if f.endswith(".java"))
    # a first-commit file renamed since counts under its present path
    moves = subprocess.run(["git", "diff", "-M", "--diff-filter=R", "--name-status", first[-1], "HEAD"],
                           capture_output=True, text=True).stdout
    for line in moves.splitlines():
        _, was, now = line.split("\t")
        if was in original:
            original = (original - {was}) | {now}
    by_dir = {}
    for f in sorted(dropped):
        if f in original:
            by_dir.setdefault(os.path.dirname(os.path.relpath(f, SRC)), []).append(os.path.basename(f)[:-5])
    reasons = {}  # files left out for good, with their own reason
    if os.path.exists(".ci/left-out"):
        for line in open(".ci/left-out"):
            if "\t" in line and not line.startswith("#"):
                path, why = line.rstrip("\n").split("\t", 1)
                reasons[path] = why
    waiting = {}  # folders (or files) that wait, with what they wait for
    if os.path.exists(".ci/why-waiting"):
        for line in open(".ci/why-waiting"):
            if "\t" in line and not line.startswith("#"):
                path, why = line.rstrip("\n").split("\t", 1)
                (reasons if path.endswith(".java") else waiting)[path] = why
    out = []
    for path, why in sorted(reasons.items()):
        if os.path.join(SRC, path) in dropped:
            out.append("- `%s`: %s" % (path, why))
    for d, fs in sorted(by_dir.items()):
        fs = [f for f in fs if os.path.join(d, f + ".java") not in reasons]
        if not fs:
            continue
        if d in waiting:
            why = waiting[d]
        elif d.split("/")[0] in ("y", "app", "graph", "layout", "spatial"):
            why = "needs the layout engine's missing graph core (y.base / y.d and aliases), which is not written"
        else:
            why = "needs missing types of " + next(p for pre, p in PARTS if (d + "/").startswith(pre)) + ", still to be written"
        total = len([f for f in original if os.path.dirname(os.path.relpath(f, SRC)) == d and f.endswith(".java")])
        what = "all %d files" % total if len(fs) == total else ", ".join(fs)
        out.append("- `%s`: %s. %s." % (d, what, why[0].upper() + why[1:]))
    text = open("README.md").read()
    a, b = "<!-- left-out -->", "<!-- /left-out -->"
    text = text[:text.index(a) + len(a)] + "\n" + "\n".join(out) + "\n" + text[text.index(b):]
    open("README.md", "w").write(text)


def main():
    with tempfile.TemporaryDirectory() as classes:
        run(classes)


def run(classes):
    """Finds the compile set; its classes are left in `classes` for the tests' pass."""
    files = java_files(SRC)
    stubs = java_files("stubs")
    # first pass: drop what fails and, by a rough scan, what names it (fast, but it guesses wide)
    first_bad = None
    kept = list(files)
    while True:
        bad, log = javac(kept + stubs, out=classes)
        bad_stubs = bad & set(stubs)
        if bad_stubs:
            sys.stderr.write(log)
            sys.exit("stubs/ does not compile: " + ", ".join(sorted(bad_stubs)))
        if first_bad is None:
            first_bad = bad
        if not bad:
            break
        kept = [f for f in kept if f not in bad]
        more = dependents(bad, kept)
        kept = [f for f in kept if f not in more]
        print(f"dropped {len(bad)} + {len(more)} dependents; {len(kept)} left", file=sys.stderr)
    # second pass: give back every file the first pass dropped for another file's sake, javac alone deciding
    back = [f for f in files if f not in kept and f not in first_bad]
    while back:
        bad, _ = javac(kept + back + stubs, out=classes)
        if not bad:
            break
        back = [f for f in back if f not in bad]
        kept = [f for f in kept if f not in bad]
        print(f"second pass: dropped {len(bad)}; {len(back)} given back", file=sys.stderr)
        if not back:  # the last run failed and wrote no classes: write those of the set kept
            javac(kept + stubs, out=classes)
    kept += back
    dropped = set(files) - set(kept)
    files = kept
    print(f"compiles: {len(files)} files; left out: {len(dropped)} files", file=sys.stderr)
    if "--check" in sys.argv:
        for f in sorted(dropped):
            print(f)
        return
    lines = []
    by_dir = {}
    for f in files + sorted(dropped):
        by_dir.setdefault(os.path.dirname(f), []).append(f)
    for d, fs in sorted(by_dir.items()):
        gone = [f for f in fs if f in dropped]
        if gone and len(gone) == len(fs):
            lines.append("            <exclude>%s/*.java</exclude>" % os.path.relpath(d, SRC))
        else:
            lines += ["            <exclude>%s</exclude>" % os.path.relpath(f, SRC) for f in gone]
    write_readme(dropped)
    pom = open("pom.xml").read()
    pom = replace_between(pom, "<excludes>", "</excludes>", lines)
    pom = replace_between(pom, "<testExcludes>", "</testExcludes>", test_excludes(classes))
    open("pom.xml", "w").write(pom)


def replace_between(text, a, b, lines):
    start = text.index(a) + len(a)
    return text[:start] + "\n" + "".join(l + "\n" for l in lines) + "          " + text[text.index(b):]


def test_excludes(classes):
    """Tests that do not compile against the main classes yet (they wait for the main types they need)."""
    tests = java_files("src/test/java")
    gone = []
    while tests:
        bad, _ = javac(tests, extra=[classes])
        if not bad:
            break
        gone += sorted(bad)
        tests = [t for t in tests if t not in bad]
    if os.path.exists(".ci/tests-waiting"):  # tests that compile but cannot run yet
        gone += [os.path.join("src/test/java", l.split()[0]) for l in open(".ci/tests-waiting")
                 if l.strip() and not l.startswith("#")]
    for t in gone:
        print("test left out: " + t, file=sys.stderr)
    return ["            <testExclude>%s</testExclude>" % os.path.relpath(t, "src/test/java") for t in gone]


if __name__ == "__main__":
    main()
