"""Android resources for the Maven build (run by exec-maven-plugin in generate-sources).

Unpacks the AARs (their classes into target/classes, their res rewritten for Debian's API-29 aapt),
pins the committed R.java's ids with a generated public.xml, merges the manifest with the libraries'
components, runs aapt into target/resources.ap_ (library R classes into target/generated-sources/r)
and writes Robolectric's test_config.properties. Work already done is skipped.
"""
import glob, hashlib, os, re, shutil, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

FRAMEWORK_APK = '/usr/share/android-framework-res/framework-res.apk'
TARGET = 'target'
RES = 'src/main/res'
R_JAVA = 'src/main/java/ru/fennelor/mobile/R.java'
R_PKG = 'ru.fennelor.mobile'
ANDROID_NS = 'http://schemas.android.com/apk/res/android'
ET.register_namespace('android', ANDROID_NS)
ET.register_namespace('tools', 'http://schemas.android.com/tools')
REF = re.compile(r'[@?]\*?android:(?:(\w+)/)?(\w+)')
VALUE_TYPES = {'string-array': 'array', 'integer-array': 'array', 'array': 'array'}


def write(path, text):
    """Writes only a change, so that later steps keep seeing old mtimes."""
    if os.path.exists(path) and open(path, encoding='utf-8').read() == text:
        return False
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'w', encoding='utf-8').write(text)
    return True


def framework_names():
    """The public type/name pairs of the API-29 framework, e.g. attr/theme."""
    cache = f'{TARGET}/framework-names.txt'
    if not os.path.exists(cache):
        out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK_APK], capture_output=True, text=True, check=True).stdout
        names = [n for n, f in re.findall(r'spec resource 0x\w+ android:(\w+/\w+): flags=(0x\w+)', out)
                 if int(f, 16) & 0x40000000]
        write(cache, '\n'.join(sorted(set(names))))
    return set(open(cache).read().split())


def known(fw, ref):
    return f'{ref[0] or "attr"}/{ref[1]}' in fw


def strip_unknown_attrs_ok(e, fw):
    for k in list(e.attrib):
        if k.startswith('{' + ANDROID_NS + '}') and 'attr/' + k[len(ANDROID_NS) + 2:] not in fw:
            del e.attrib[k]
    return all(known(fw, r) for v in e.attrib.values() for r in REF.findall(v))


def rewrite_values(src, dst, fw):
    root = ET.parse(src).getroot()
    parents = {c: p for p in root.iter() for c in p}
    for e in list(root.iter()):
        if e.tag == 'id':
            e.tag = 'item'
            e.set('type', 'id')
        name = e.get('name') or ''
        refs = REF.findall(e.text or '') + REF.findall(' '.join(e.attrib.values()))
        if (name.startswith('android:') and 'attr/' + name[8:] not in fw) or not all(known(fw, r) for r in refs):
            if e in parents:
                parents[e].remove(e)
    ET.ElementTree(root).write(dst, encoding='utf-8', xml_declaration=True)


def rewrite_xml(src, dst, fw):
    root = ET.parse(src).getroot()
    if all([strip_unknown_attrs_ok(e, fw) for e in root.iter()]):
        ET.ElementTree(root).write(dst, encoding='utf-8', xml_declaration=True)


def rewrite_res(d, fw):
    """Copies d/res to d/res29 in the form API-29 aapt accepts."""
    for src in glob.glob(f'{d}/res/*/*'):
        kind = os.path.basename(os.path.dirname(src))
        dst = src.replace('/res/', '/res29/', 1)
        os.makedirs(os.path.dirname(dst), exist_ok=True)
        if not src.endswith('.xml'):
            shutil.copy(src, dst)
        elif kind.startswith('values'):
            rewrite_values(src, dst, fw)
        else:
            rewrite_xml(src, dst, fw)


def unpack(fw):
    libs = []
    for aar in sorted(glob.glob(f'{TARGET}/aars/*.aar')):
        name = os.path.basename(aar)[:-4]
        d, stamp = f'{TARGET}/aar/{name}', f'{TARGET}/classes/.aars/{name}'
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar) or not os.path.exists(f'{d}/classes.txt'):
            shutil.rmtree(d, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(d)
            names = []
            for jar in glob.glob(f'{d}/classes.jar') + glob.glob(f'{d}/libs/*.jar'):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(f'{TARGET}/classes')
                    names += [n for n in z.namelist() if not n.endswith('/')]
            write(f'{d}/classes.txt', '\n'.join(names))
            rewrite_res(d, fw)
            write(stamp, '')
        libs.append(d)
    return libs


def clean_classes(libs):
    """Drops what kotlinc and javac wrote last time (they compile the whole module again), so that a
    deleted source leaves no class behind; the AARs' classes stay."""
    keep = {n for d in libs for n in open(f'{d}/classes.txt', encoding='utf-8').read().split('\n')}
    for path in glob.glob(f'{TARGET}/classes/**', recursive=True):
        name = path[len(TARGET) + 9:]
        if os.path.isfile(path) and name not in keep and not name.startswith('.aars/'):
            os.remove(path)


def committed_ids():
    ids, t = {}, None
    for line in open(R_JAVA, encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        t = m.group(1) if m else t
        m = re.match(r'\s*public static (?:final )?int (\w+) = (0x[0-9a-fA-F]+);', line)
        if m:
            ids[(t, m.group(1))] = m.group(2).lower()
    return ids


def app_names():
    """(type, R name) -> resource name, for what src/main/res holds now."""
    have = {}
    for path in glob.glob(f'{RES}/*/*'):
        kind = os.path.basename(os.path.dirname(path)).split('-')[0]
        if kind != 'values':
            have[(kind, os.path.basename(path).split('.')[0])] = os.path.basename(path).split('.')[0]
            continue
        for e in ET.parse(path).getroot():
            t = e.get('type') if e.tag == 'item' else VALUE_TYPES.get(e.tag, e.tag)
            if e.get('name'):
                have[(t, e.get('name').replace('.', '_'))] = e.get('name')
    return have


def public_xml(ids):
    have = app_names()
    rows = [f'  <public type="{t}" name="{have[(t, n)]}" id="{i}"/>' for (t, n), i in sorted(ids.items()) if (t, n) in have]
    write(f'{TARGET}/res-public/values/public.xml', '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
          + '\n'.join(rows) + '\n</resources>\n')


def merge_into(parent, e):
    name = e.get(f'{{{ANDROID_NS}}}name')
    for x in parent:
        if x.tag == e.tag and name and x.get(f'{{{ANDROID_NS}}}name') == name:
            for c in e:
                merge_into(x, c)
            return
        if x.tag == e.tag and not name and ET.tostring(x) == ET.tostring(e):
            return
    parent.append(e)


def merge_manifest(libs, fw):
    """The app's manifest plus each library's permissions and <application> components."""
    app = ET.parse('src/main/AndroidManifest.xml').getroot()
    pkg, application = app.get('package'), app.find('application')
    for d in libs:
        lib = ET.fromstring(open(f'{d}/AndroidManifest.xml', encoding='utf-8').read().replace('${applicationId}', pkg))
        for e in lib.findall('permission') + lib.findall('uses-permission'):
            if all(x.get(f'{{{ANDROID_NS}}}name') != e.get(f'{{{ANDROID_NS}}}name') for x in app.findall(e.tag)):
                app.insert(list(app).index(application), e)
        for e in lib.find('application') if lib.find('application') is not None else []:
            merge_into(application, e)
    for e in app.iter():
        strip_unknown_attrs_ok(e, fw)
    write(f'{TARGET}/AndroidManifest.xml', ET.tostring(app, encoding='unicode'))


def run_aapt(libs):
    inputs = [p for p in glob.glob(f'{RES}/**', recursive=True)] + [f'{TARGET}/AndroidManifest.xml', f'{TARGET}/res-public/values/public.xml']
    sig = hashlib.sha1(repr([(p, os.path.getmtime(p), os.path.getsize(p)) for p in sorted(inputs)] + libs).encode()).hexdigest()
    if os.path.exists(f'{TARGET}/resources.ap_') and os.path.exists(f'{TARGET}/aapt.sig') and open(f'{TARGET}/aapt.sig').read() == sig:
        return False
    pkgs = sorted({ET.parse(f'{d}/AndroidManifest.xml').getroot().get('package') for d in libs
                   if os.path.exists(f'{d}/R.txt') and os.path.getsize(f'{d}/R.txt')} - {R_PKG})
    gen = f'{TARGET}/r-gen'
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--no-version-vectors', '-M', f'{TARGET}/AndroidManifest.xml',
           '-I', FRAMEWORK_APK, '-S', f'{TARGET}/res-public'] + (['-S', RES] if os.path.isdir(RES) else [])
    cmd += [a for d in libs if os.path.isdir(f'{d}/res29') for a in ('-S', f'{d}/res29')]
    cmd += ['-F', f'{TARGET}/resources.ap_', '-m', '-J', gen, '--custom-package', R_PKG, '--extra-packages', ':'.join(pkgs)]
    if subprocess.run(cmd).returncode:
        sys.exit('aapt failed')
    write(f'{TARGET}/aapt.sig', sig)
    return True


def place_r(ids):
    """Sets aapt's app R aside (the committed R.java is compiled) and checks it against R.java."""
    gen, out = f'{TARGET}/r-gen', f'{TARGET}/generated-sources/r'
    app_r = f'{gen}/{R_PKG.replace(".", "/")}/R.java'
    os.makedirs(f'{TARGET}/r-app', exist_ok=True)
    shutil.move(app_r, f'{TARGET}/r-app/R.java')
    aapt_ids, t = {}, None
    for line in open(f'{TARGET}/r-app/R.java', encoding='utf-8'):
        m = re.match(r'\s*public static final class (\w+)', line)
        t = m.group(1) if m else t
        m = re.match(r'\s*public static final int (\w+)=(0x[0-9a-fA-F]+);', line)
        if m:
            aapt_ids[(t, m.group(1))] = m.group(2).lower()
    wrong = [f'{t}/{n}: R.java {i}, aapt {aapt_ids[(t, n)]}' for (t, n), i in ids.items() if aapt_ids.get((t, n), i) != i]
    if wrong:
        sys.exit('ids differ from R.java:\n' + '\n'.join(wrong))
    keep = set()
    for src in glob.glob(f'{gen}/**/R.java', recursive=True):
        dst = out + src[len(gen):]
        keep.add(dst)
        write(dst, open(src, encoding='utf-8').read())
    for old in glob.glob(f'{out}/**/R.java', recursive=True):
        if old not in keep:
            os.remove(old)


def test_config():
    root = os.path.abspath(TARGET)
    os.makedirs(f'{TARGET}/assets', exist_ok=True)
    write(f'{TARGET}/test-classes/com/android/tools/test_config.properties',
          f'android_merged_manifest={root}/AndroidManifest.xml\nandroid_resource_apk={root}/resources.ap_\n'
          f'android_merged_assets={root}/assets\nandroid_custom_package={R_PKG}\n')


def main():
    fw = framework_names()
    libs = unpack(fw)
    clean_classes(libs)
    ids = committed_ids()
    public_xml(ids)
    merge_manifest(libs, fw)
    if run_aapt(libs):
        place_r(ids)
    test_config()


main()
