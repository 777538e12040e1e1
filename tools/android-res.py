#!/usr/bin/env python3
"""The resource step of the app's build (run by app/pom.xml in generate-sources), all output under app/target.

1. Unzips the runtime AARs (target/aar-main.txt) and rewrites two aapt2-only spellings in their values.
2. Copies ../src/main/res to target/res-app; res/navigation/X.xml becomes xml/navigation__X.xml plus a
   navigation alias; every @+id/ of the app and the AARs is declared up front (aapt1 rejects forward @id/).
3. target/res-app/values/public.xml pins every id of the two hand-written R.java files; a name that no
   resource defines gets a placeholder so that its id stays reserved (listed in target/public-missing.txt).
   anim is pinned at type 0x03 and swapped back to 0x01 after packaging (aapt1 wants attr at 0x01).
4. aapt package -> target/resources.ap_ (the apk that Robolectric loads) and target/R.txt.
5. tools/ResTypeSwap.java swaps the two type ids in the package and in R.txt.
6. An R class for each AAR package, from its R.txt with the final ids (generated-sources/android-r).
7. Checks that every pinned id is in the package with its type and name.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

APP = os.path.abspath(os.path.join(os.path.dirname(__file__), '..', 'app'))
ROOT = os.path.dirname(APP)
T = os.path.join(APP, 'target')
MAIN = os.path.join(ROOT, 'src', 'main')
FW = '/usr/share/android-framework-res/framework-res.apk'
OWN_PACKAGES = ('com.lantetix.rf', 'com.lantetix.core')
ANIM_TMP_TYPE = 0x03


def run(*cmd):
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit('failed: ' + ' '.join(cmd[:3]))
    return r.stdout


def unzip_aars():
    aars = []
    with open(os.path.join(T, 'aar-main.txt')) as f:
        paths = [p for p in f.read().strip().split(os.pathsep) if p]
    for path in paths:
        d = os.path.join(T, 'aars', os.path.basename(path)[:-4])
        with zipfile.ZipFile(path) as z:
            for n in z.namelist():
                if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml'):
                    z.extract(n, d)
        for v in glob.glob(os.path.join(d, 'res', 'values*', '*.xml')):
            s = open(v, encoding='utf-8').read()
            s2 = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s2 = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', s2)
            s2 = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', s2)
            if s2 != s:
                open(v, 'w', encoding='utf-8').write(s2)
        pkg = re.search(r'package="([^"]+)"', open(os.path.join(d, 'AndroidManifest.xml')).read()).group(1)
        aars.append((d, pkg))
    return aars


def read_r_java():
    pinned = {}  # (type, name) -> id
    for rj in (os.path.join(MAIN, 'java', 'com', 'lantetix', p, 'R.java') for p in ('rf', 'core')):
        rtype = None
        for line in open(rj):
            m = re.search(r'class (\w+)', line)
            if m and m.group(1) != 'R':
                rtype = m.group(1)
            m = re.search(r'int (\w+)\s*=\s*(0x7f[0-9a-fA-F]{6})', line)
            if m and rtype != 'styleable':
                key, val = (rtype, m.group(1)), int(m.group(2), 16)
                if pinned.get(key, val) != val:
                    sys.exit('R.java: %s/%s has two ids' % key)
                pinned[key] = val
    by_id = {}
    for k, v in pinned.items():
        if by_id.setdefault(v, k) != k:
            sys.exit('R.java: 0x%08x is %s and %s' % (v, by_id[v], k))
    types = {}
    for (t, _), v in pinned.items():
        if types.setdefault((v >> 16) & 0xff, t) != t:
            sys.exit('R.java: type id 0x%02x is %s and %s' % ((v >> 16) & 0xff, types[(v >> 16) & 0xff], t))
    return pinned


def prepare_res(aars):
    res = os.path.join(T, 'res-app')
    src = os.path.join(MAIN, 'res')
    if os.path.isdir(src):
        shutil.copytree(src, res)
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    nav_items = []
    for nav in glob.glob(os.path.join(res, 'navigation', '*.xml')):
        name = os.path.basename(nav)[:-4]
        os.makedirs(os.path.join(res, 'xml'), exist_ok=True)
        shutil.move(nav, os.path.join(res, 'xml', 'navigation__' + name + '.xml'))
        nav_items.append('<item type="navigation" name="%s">@xml/navigation__%s</item>' % (name, name))
    shutil.rmtree(os.path.join(res, 'navigation'), ignore_errors=True)
    ids = set()
    for d in [res] + [os.path.join(a, 'res') for a, _ in aars]:
        for f in glob.glob(os.path.join(d, '*', '*.xml')):
            ids.update(re.findall(r'@\+id/([A-Za-z0-9_.]+)', open(f, encoding='utf-8').read()))
    write_values(res, 'aapt1-ids.xml', ['<item type="id" name="%s"/>' % i for i in sorted(ids)] + nav_items)
    return res


def write_values(res, name, items):
    with open(os.path.join(res, 'values', name), 'w', encoding='utf-8') as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        f.writelines('    %s\n' % i for i in items)
        f.write('</resources>\n')


def style_names(dirs):
    names = {}
    for d in dirs:
        for f in glob.glob(os.path.join(d, 'values*', '*.xml')):
            for n in re.findall(r'<style\s+name="([^"]+)"', open(f, encoding='utf-8').read()):
                names[n.replace('.', '_')] = n
    return names


def symbols(rtxt):
    out = {}
    for line in open(rtxt):
        p = line.split(None, 3)
        if len(p) == 4 and p[0] == 'int' and p[1] != 'styleable':
            out[(p[1], p[2])] = int(p[3], 16)
    return out


def aapt(res, aars, out_dir, apk):
    os.makedirs(out_dir, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-0', 'csv', '-0', 'tflite',
           '-M', os.path.join(MAIN, 'AndroidManifest.xml'), '-I', FW, '-S', res]
    for a, _ in aars:
        if os.path.isdir(os.path.join(a, 'res')):
            cmd += ['-S', os.path.join(a, 'res')]
    run(*cmd, '-F', apk, '--output-text-symbols', out_dir, '-J', out_dir)
    return os.path.join(out_dir, 'R.txt')


PLACEHOLDER = {
    'string': '<string name="%s"/>', 'id': '<item type="id" name="%s"/>',
    'color': '<color name="%s">#00000000</color>', 'dimen': '<dimen name="%s">0dp</dimen>',
    'style': '<style name="%s"/>',
}


def main():
    for d in ('aars', 'res-app', 'r-gen', 'r-pass1', 'generated-sources/android-r'):
        shutil.rmtree(os.path.join(T, d), ignore_errors=True)
    aars = unzip_aars()
    pinned = read_r_java()
    res = prepare_res(aars)
    # pass 1: which names exist
    have = symbols(aapt(res, aars, os.path.join(T, 'r-pass1'), os.path.join(T, 'r-pass1', 'pass1.ap_')))
    styles = style_names([res] + [os.path.join(a, 'res') for a, _ in aars])
    missing, public = [], []
    for (t, n), v in sorted(pinned.items(), key=lambda kv: kv[1]):
        name = styles.get(n, n) if t == 'style' else n
        if (t, n) not in have:
            missing.append('%s/%s' % (t, n))
            public.append(PLACEHOLDER.get(t, '<item type="%s" name="%%s">@null</item>' % t) % name)
        if t == 'anim':
            v = (v & 0xff00ffff) | (ANIM_TMP_TYPE << 16)
        public.append('<public type="%s" name="%s" id="0x%08x"/>' % (t, name, v))
    with open(os.path.join(T, 'public-missing.txt'), 'w') as f:
        f.write('\n'.join(missing) + '\n')
    write_values(res, 'public.xml', public)
    apk = os.path.join(T, 'resources.ap_')
    rtxt = aapt(res, aars, os.path.join(T, 'r-gen'), apk)
    shutil.copy(rtxt, os.path.join(T, 'R.txt'))
    rtxt = os.path.join(T, 'R.txt')
    run('java', os.path.join(ROOT, 'tools', 'ResTypeSwap.java'), apk, '0x01', '0x%02x' % ANIM_TMP_TYPE, rtxt)
    write_library_r(aars, rtxt)
    check(pinned, apk, len(missing))


def write_library_r(aars, rtxt):
    final_int, final_arr = {}, {}
    for line in open(rtxt):
        p = line.strip().split(' ', 3)
        if len(p) == 4 and p[0] == 'int':
            final_int[(p[1], p[2])] = p[3]
        elif len(p) == 4 and p[0] == 'int[]':
            final_arr[p[2]] = p[3]
    per_pkg = {}
    dropped = 0
    for a, pkg in aars:
        r = os.path.join(a, 'R.txt')
        if pkg in OWN_PACKAGES or not os.path.isfile(r):
            continue
        for line in open(r):
            p = line.strip().split(' ', 3)
            if len(p) < 3:
                continue
            key = (p[1], p[2])
            if p[0] == 'int' and key in final_int:
                per_pkg.setdefault(pkg, {})[key] = 'int %s = %s' % (p[2], final_int[key])
            elif p[0] == 'int[]' and p[2] in final_arr:
                per_pkg.setdefault(pkg, {})[key] = 'int[] %s = %s' % (p[2], final_arr[p[2]])
            else:
                dropped += 1
    for pkg, syms in per_pkg.items():
        d = os.path.join(T, 'generated-sources', 'android-r', *pkg.split('.'))
        os.makedirs(d, exist_ok=True)
        with open(os.path.join(d, 'R.java'), 'w') as f:
            f.write('package %s;\n\npublic final class R {\n' % pkg)
            for t in sorted({k[0] for k in syms}):
                f.write('  public static final class %s {\n' % t)
                for k in sorted(k for k in syms if k[0] == t):
                    f.write('    public static final %s;\n' % syms[k])
                f.write('  }\n')
            f.write('}\n')
    print('android-res: R classes for %d library packages (%d symbols without a resource dropped)' % (len(per_pkg), dropped))


def check(pinned, apk, placeholders):
    dump = run('aapt', 'dump', 'resources', apk)
    found = {}
    for m in re.finditer(r'resource (0x7f[0-9a-f]{6}) [\w.]+:(\w+)/([\w.]+):', dump):
        found[int(m.group(1), 16)] = (m.group(2), m.group(3).replace('.', '_'))
    bad = [(k, v) for k, v in pinned.items() if found.get(v) != k]
    print('android-res: %d pinned ids found in resources.ap_, %d missing, %d placeholders (target/public-missing.txt)'
          % (len(pinned) - len(bad), len(bad), placeholders))
    if bad:
        sys.exit('pinned ids not in the package: %s' % bad[:10])


if __name__ == '__main__':
    main()
