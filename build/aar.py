#!/usr/bin/env python3
"""Run by Maven (generate-sources) after copy-dependencies put the AARs under target/aar/.
Unzips AAR classes into target/classes (test-only AARs into target/test-classes), jetifies old
android.support references, runs aapt over app + library res, writes one R.java per library
package and Robolectric's test_config.properties."""
import io, os, re, shutil, struct, subprocess, zipfile

T = 'target'
APP_PKG = re.search(r'package="([^"]+)"', open('src/main/AndroidManifest.xml').read()).group(1)
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
X, GEN, AND = f'{T}/aar/x', f'{T}/generated-sources/r', f'{T}/android'
for d in (X, GEN, AND):
    shutil.rmtree(d, ignore_errors=True)
    os.makedirs(d)


def files(root, ext):
    return {os.path.relpath(os.path.join(dp, f), root): os.path.join(dp, f)
            for dp, _, fs in os.walk(root) for f in fs if f.endswith(ext)}


runtime, alltest = files(f'{T}/aar/runtime', '.aar'), files(f'{T}/aar/test', '.aar')
jars = files(f'{T}/aar/runtime', '.jar')  # only read, to know which AndroidX classes exist
test_only = {k: v for k, v in alltest.items() if k not in runtime}


def jars_of(aar):
    z = zipfile.ZipFile(aar)
    return [z.read(n) for n in z.namelist() if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar'))]


# --- jetifier: android.support.X -> the AndroidX class of the same simple name ---
known = set()  # every class shipped by a runtime AAR, e.g. androidx/core/content/ContextCompat
for rel, path in jars.items():
    known.update(n[:-6] for n in zipfile.ZipFile(path).namelist() if n.endswith('.class'))
for aar in runtime.values():
    for jar in jars_of(aar):
        known.update(n[:-6] for n in zipfile.ZipFile(io.BytesIO(jar)).namelist() if n.endswith('.class'))
by_simple = {}
for c in sorted(known):
    if c.startswith(('androidx/', 'com/google/android/material/')) and '$' not in c:
        by_simple.setdefault(c.rsplit('/', 1)[1], c)
SUPPORT = re.compile(rb'android([/.])support\1((?:[a-z0-9_]+\1)+)([A-Za-z0-9_]+)')
missing = set()


def jet(m):
    sep, pkg, name = m.group(1), m.group(2), m.group(3)
    full = b'android/support/' + pkg.replace(b'.', b'/') + name
    if full.decode() in known:  # e.g. android/support/v4/os/ResultReceiver ships in androidx.core
        return m.group(0)
    if pkg.startswith(b'annotation'):
        new = 'androidx/annotation/' + name.decode()
    elif name.decode() in by_simple:
        new = by_simple[name.decode()]
    else:
        missing.add(full.decode())
        return m.group(0)
    return new.encode().replace(b'/', sep)


def jetify_class(data):
    if b'android/support/' not in data and b'android.support.' not in data:
        return data
    out, i = bytearray(data[:10]), 10
    n = struct.unpack('>H', data[8:10])[0]
    k = 1
    while k < n:
        tag = data[i]
        if tag == 1:
            ln = struct.unpack('>H', data[i + 1:i + 3])[0]
            s = SUPPORT.sub(jet, data[i + 3:i + 3 + ln])
            out += bytes([1]) + struct.pack('>H', len(s)) + s
            i += 3 + ln
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 16: 3, 19: 3, 20: 3, 15: 4}.get(tag, 5)
            out += data[i:i + size]
            i += size
            k += 1 if tag in (5, 6) else 0
        k += 1
    return bytes(out) + data[i:]


def is_old(rel):  # libraries built against android.support
    return not rel.startswith(('androidx/', 'com/google/android/material/'))


def unpack_classes(rel, aar, dest):
    old = is_old(rel)
    for jar in jars_of(aar):
        z = zipfile.ZipFile(io.BytesIO(jar))
        for n in z.namelist():
            if n.endswith('/') or n.startswith('META-INF/'):
                continue
            data = z.read(n)
            if old and n.endswith('.class'):
                data = jetify_class(data)
            p = os.path.join(dest, n)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, 'wb') as f:
                f.write(data)


for rel, aar in runtime.items():
    unpack_classes(rel, aar, f'{T}/classes')
for rel, aar in test_only.items():
    unpack_classes(rel, aar, f'{T}/test-classes')

# --- library res: unzip, apply aapt-v1 fixes and jetify class names ---
libs = []  # (name, package, res dir, R.txt)
for rel, aar in sorted(runtime.items()):
    name = os.path.dirname(rel).replace('/', '.')
    d = os.path.join(X, name)
    z = zipfile.ZipFile(aar)
    z.extractall(d, [n for n in z.namelist() if n.startswith('res/') or n in ('R.txt', 'AndroidManifest.xml')])
    pkg = re.search(r'package="([^"]+)"', open(f'{d}/AndroidManifest.xml').read()).group(1)
    res = f'{d}/res'
    if os.path.isdir(res):
        for dp, _, fs in os.walk(res):
            for f in fs:
                if not f.endswith('.xml'):
                    continue
                p = os.path.join(dp, f)
                s = open(p, 'rb').read()
                s = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', s)
                s = re.sub(rb'(<attr name="android:[^"]+")\s+format="[^"]*"', rb'\1', s)
                s = re.sub(rb'<attr\s+format="[^"]*"\s+(name="android:[^"]+")', rb'<attr \1', s)
                if '/layout' in dp:
                    s = s.replace(b'"@id/', b'"@+id/')
                if is_old(rel):
                    s = SUPPORT.sub(jet, s)
                open(p, 'wb').write(s)
    has_res = os.path.isdir(res) and any(fs for _, _, fs in os.walk(res))
    libs.append((name, pkg, res if has_res else None, f'{d}/R.txt'))
if missing:
    print('aar.py: no AndroidX class for', ' '.join(sorted(missing)))


# first -S wins: other libs, material, appcompat, the rest of androidx, androidx.core last
def rank(lib):
    pkg = lib[1]
    return (0 if not pkg.startswith(('androidx.', 'com.google.android.material')) else
            1 if pkg.startswith('com.google.android.material') else
            2 if pkg == 'androidx.appcompat' else 4 if pkg == 'androidx.core' else 3)


res_dirs = ['src/main/res'] + (['stubs/res'] if os.path.isdir('stubs/res') else [])
res_dirs += [l[2] for l in sorted(libs, key=rank) if l[2]]
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
       '--custom-package', APP_PKG, '-M', 'src/main/AndroidManifest.xml', '-I', FRAMEWORK,
       '-J', GEN, '--output-text-symbols', AND, '-F', f'{AND}/resources.ap_']
for r in res_dirs:
    cmd += ['-S', r]
if os.path.isdir('src/main/assets'):
    cmd += ['-A', 'src/main/assets']
subprocess.run(cmd, check=True)

# --- one R.java per library package: its own R.txt names, final ids from the app's R.txt ---
final = {}
for line in open(f'{AND}/R.txt'):
    typ, kind, name, value = line.rstrip('\n').split(' ', 3)
    final[(kind, name)] = (typ, value)
done = {APP_PKG}
for name, pkg, _, rtxt in libs:
    if pkg in done or not os.path.exists(rtxt):
        continue
    done.add(pkg)
    kinds = {}
    for line in open(rtxt):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            kinds.setdefault(parts[1], []).append(parts[2])
    out = [f'package {pkg};\n\npublic final class R {{']
    for kind, names in sorted(kinds.items()):
        out.append(f'  public static final class {kind} {{')
        for n in names:
            typ, value = final[(kind, n)]
            out.append(f'    public static final {typ} {n} = {value.replace("{ ", "{").replace(" }", "}")};')
        out.append('  }')
    out.append('}\n')
    p = os.path.join(GEN, *pkg.split('.'), 'R.java')
    os.makedirs(os.path.dirname(p), exist_ok=True)
    open(p, 'w').write('\n'.join(out))

# --- Robolectric: binary resources from the aapt output ---
assets = os.path.abspath('src/main/assets' if os.path.isdir('src/main/assets') else f'{AND}/assets')
os.makedirs(assets, exist_ok=True)
cfg = f'{T}/generated-test-resources/robolectric/com/android/tools'
os.makedirs(cfg, exist_ok=True)
with open(f'{cfg}/test_config.properties', 'w') as f:
    f.write(f'android_merged_manifest={os.path.abspath("src/main/AndroidManifest.xml")}\n'
            f'android_resource_apk={os.path.abspath(AND + "/resources.ap_")}\n'
            f'android_merged_assets={assets}\n'
            f'android_custom_package={APP_PKG}\n')
