#!/usr/bin/env python3
"""Build step before compiling (run by Maven at generate-sources, from the project root).

1. Unpacks the AARs that maven-dependency-plugin copied to target/aar-files: their classes go to target/classes
   (so kotlinc, javac and the tests see them), their res/ to target/aars/<name>/res.
2. Copies src/main/java to target/src, less the files listed in tools/out-of-build.txt.
3. Links src/main/AndroidManifest.xml and src/main/res with every AAR's res/ through Debian's aapt (v1) into
   target/aapt/resources.ap_, and writes R for the app, for com.pelvivio.nyota and for each library package.
   aapt v1 rejects some forms that only aapt2 accepts; the library resources are rewritten first (see fix_*).
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = sys.argv[1] if len(sys.argv) > 1 else '/usr/share/android-framework-res/framework-res.apk'
APP_PKG = 'com.brilazo.app'
APP_EXTRA_PKGS = ['com.pelvivio.nyota']


def unpack_aars():
    aars, classes = os.path.join(T, 'aars'), os.path.join(T, 'classes')
    shutil.rmtree(aars, ignore_errors=True)
    shutil.rmtree(classes, ignore_errors=True)  # no class of an earlier build stays
    os.makedirs(classes)
    names = sorted(f[:-4] for f in os.listdir(os.path.join(T, 'aar-files')) if f.endswith('.aar'))
    for n in names:
        with zipfile.ZipFile(os.path.join(T, 'aar-files', n + '.aar')) as z:
            z.extractall(os.path.join(aars, n))
        d = os.path.join(aars, n)
        jars = [os.path.join(d, 'classes.jar')]
        libs = os.path.join(d, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
        for j in jars:
            if os.path.isfile(j):
                with zipfile.ZipFile(j) as z:
                    z.extractall(classes, [m for m in z.namelist() if not m.startswith('META-INF/MANIFEST')])
    return names


def copy_sources():
    src, dst = os.path.join(ROOT, 'src', 'main', 'java'), os.path.join(T, 'src')
    out = set()
    for line in open(os.path.join(ROOT, 'tools', 'out-of-build.txt'), encoding='utf-8'):
        line = line.split('#', 1)[0].strip()
        if line:
            out.add(line)
    shutil.rmtree(dst, ignore_errors=True)
    for d, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(d, f), src)
            if rel in out:
                continue
            os.makedirs(os.path.join(dst, os.path.dirname(rel)), exist_ok=True)
            shutil.copy2(os.path.join(d, f), os.path.join(dst, rel))


def framework_names():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'spec resource 0x[0-9a-f]+ android:(\w+/[\w.]+):', out))


def too_new(folder):
    return any(re.fullmatch(r'v(\d+)', q) and int(q[1:]) >= 30 for q in folder.split('-')[1:])


def fix_values(text, known, macros):
    text = re.sub(r'<!--.*?-->', '', text, flags=re.S)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<macro name="[^"]+">.*?</macro>', '', text, flags=re.S)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen" format="fraction">\2</item>', text)
    # style items naming framework attributes newer than the framework here
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>.*?</item>',
                  lambda m: m.group(0) if 'attr/' + m.group(1) in known else '', text, flags=re.S)

    def styleable(m):
        seen, body = set(), []
        for a in re.finditer(r'<attr\b[^>]*?(?:/>|>.*?</attr>)', m.group(2), flags=re.S):
            s = a.group(0)
            name = re.search(r'name="([^"]+)"', s).group(1)
            if name.startswith('android:'):
                if 'attr/' + name[8:] not in known:
                    name = 'fwcompat_' + name[8:]
                s = '<attr name="%s"/>' % name
            if name in seen:
                continue
            seen.add(name)
            body.append(s)
        return m.group(1) + '\n'.join(body) + '</declare-styleable>'
    text = re.sub(r'(<declare-styleable[^>]*>)(.*?)</declare-styleable>', styleable, text, flags=re.S)
    return apply_macros(text, macros)


def apply_macros(text, macros):
    return re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)


def fix_layout(text, known, macros):
    text = text.replace('"@id/', '"@+id/')
    text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: m.group(0) if 'attr/' + m.group(1) in known else '', text)
    return apply_macros(text, macros)


def prepare_library_res(names, known):
    base = os.path.join(T, 'aapt', 'res')
    shutil.rmtree(base, ignore_errors=True)
    macros = {}
    for n in names:
        vals = os.path.join(T, 'aars', n, 'res', 'values')
        if os.path.isdir(vals):
            for f in os.listdir(vals):
                for m in re.finditer(r'<macro name="([^"]+)">(.*?)</macro>', open(os.path.join(vals, f), encoding='utf-8').read(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
    dirs = []
    for n in names:
        res = os.path.join(T, 'aars', n, 'res')
        if not os.path.isdir(res) or not os.listdir(res):
            continue
        out = os.path.join(base, n)
        for folder in os.listdir(res):
            if too_new(folder):
                continue
            for f in os.listdir(os.path.join(res, folder)):
                p = os.path.join(res, folder, f)
                os.makedirs(os.path.join(out, folder), exist_ok=True)
                if f.endswith('.xml'):
                    text = open(p, encoding='utf-8').read()
                    if folder.startswith('values'):
                        text = fix_values(text, known, macros)
                    else:
                        text = fix_layout(text, known, macros)
                    open(os.path.join(out, folder, f), 'w', encoding='utf-8').write(text)
                else:
                    shutil.copy2(p, os.path.join(out, folder, f))
        dirs.append(out)
    fw = os.path.join(base, 'fwcompat', 'values')
    os.makedirs(fw)
    new_attrs = set()
    for d in dirs:
        for root, _, files in os.walk(d):
            for f in files:
                if f.endswith('.xml'):
                    new_attrs |= set(re.findall(r'name="fwcompat_(\w+)"', open(os.path.join(root, f), encoding='utf-8').read()))
    open(os.path.join(fw, 'attrs.xml'), 'w').write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n' + ''.join(
        '  <attr name="fwcompat_%s" format="reference|string|color|dimension|boolean|integer|float|fraction"/>\n' % a
        for a in sorted(new_attrs)) + '</resources>\n')
    return dirs + [os.path.join(base, 'fwcompat')]


def library_packages(names):
    pkgs = {}
    for n in names:
        d = os.path.join(T, 'aars', n)
        rtxt = os.path.join(d, 'R.txt')
        if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0:
            pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml'), encoding='utf-8').read()).group(1)
            pkgs.setdefault(pkg, []).append(rtxt)
    return pkgs


def parse_r(path):
    """{type: {name: declaration}} from an R.java that aapt wrote."""
    text = re.sub(r'/\*.*?\*/', '', open(path, encoding='utf-8').read(), flags=re.S)
    out = {}
    for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', text, flags=re.S):
        out[m.group(1)] = {d.group(1): d.group(0).strip() for d in
                           re.finditer(r'public static (?:final )?int(?:\[\])? (\w+)\s*=.*?;', m.group(2), flags=re.S)}
    return out


def write_library_r(pkg, rtxts, app_r, rdir):
    wanted = {}
    for rtxt in rtxts:
        for line in open(rtxt, encoding='utf-8'):
            parts = line.split()
            if len(parts) >= 3:
                wanted.setdefault(parts[1], set()).add(parts[2])
    lines = ['package %s;' % pkg, '', 'public final class R {']
    for typ in sorted(wanted):
        lines.append('    public static final class %s {' % typ)
        have = app_r.get(typ, {})
        for name in sorted(wanted[typ]):
            if name in have:
                lines.append('        ' + have[name].replace('public static final int ', 'public static int ', 1))
            elif typ == 'styleable' and '_android_' in name and name.replace('_android_', '_fwcompat_') in have:
                d = have[name.replace('_android_', '_fwcompat_')]
                lines.append('        public static int %s = %s;' % (name, d.split('=', 1)[1].strip().rstrip(';')))
            else:
                arr = typ == 'styleable' and name in {l.split()[2] for r in rtxts for l in open(r) if l.startswith('int[]')}
                lines.append('        public static %s %s = %s;' % ('int[]' if arr else 'int', name, '{}' if arr else '0'))
        lines.append('    }')
    lines.append('}')
    d = os.path.join(rdir, *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(lines) + '\n')


def run_aapt(names, known):
    res_dirs = prepare_library_res(names, known)
    pkgs = library_packages(names)
    rdir = os.path.join(T, 'aapt', 'r')
    shutil.rmtree(rdir, ignore_errors=True)
    os.makedirs(rdir)
    main = os.path.join(ROOT, 'src', 'main')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(main, 'AndroidManifest.xml'), '-I', FRAMEWORK]
    if os.path.isdir(os.path.join(main, 'res')):
        cmd += ['-S', os.path.join(main, 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    if os.path.isdir(os.path.join(main, 'res-assets')):
        cmd += ['-A', os.path.join(main, 'res-assets')]
    cmd += ['-J', rdir, '-F', os.path.join(T, 'aapt', 'resources.ap_'),
            '--extra-packages', ':'.join(APP_EXTRA_PKGS)]
    r = subprocess.run(cmd)
    if r.returncode:
        sys.exit('aapt failed')
    app_r = parse_r(os.path.join(rdir, *APP_PKG.split('.'), 'R.java'))
    for pkg, rtxts in pkgs.items():
        if pkg not in APP_EXTRA_PKGS and pkg != APP_PKG:
            write_library_r(pkg, rtxts, app_r, rdir)


def main():
    names = unpack_aars()
    copy_sources()
    run_aapt(names, framework_names())


if __name__ == '__main__':
    main()
