#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: pins every resource that exists (in src/main/res or in a library's
res under target/aar) to the id that the code's AppResources classes give it, and keeps each pinned id declared
in src/main/res/values/ids.xml. Run after adding resources: python3 tools/public-ids.py"""
import glob, os, re
JAVA = 'src/main/java'
HOLDERS = ['app/tfs/AppResources.java', 'com/zenrirex/rblibv2/AppResources.java',
           'com/zenrirex/rblibv2/rbform/AppResources.java', 'com/zenrirex/rblibv2/rbmedia/AppResources.java']
TYPES = {'Dimen': 'dimen', 'Color': 'color', 'Menu': 'menu', 'Id': 'id', 'Ids': 'id',
         'Strings': 'string', 'Layout': 'layout', 'Layouts': 'layout', 'Drawable': 'drawable', 'Drawables': 'drawable',
         'Xml': 'xml', 'Style': 'style', 'Styles': 'style', 'Bools': 'bool'}

def pins():
    out = {}
    for h in HOLDERS:
        cls = None
        for line in open(os.path.join(JAVA, h), encoding='utf-8'):
            m = re.search(r'class (\w+) \{', line)
            if m:
                cls = TYPES.get(m.group(1))
            m = re.search(r'public static int (\w+) = (0x[0-9a-fA-F]+|\d+);', line)
            if m and cls:
                out[(cls, m.group(1))] = int(m.group(2), 0)
    return out

def existing(res_dirs):
    have = set()
    for d in res_dirs:
        for f in glob.glob(d + '/*/*'):
            folder = os.path.basename(os.path.dirname(f)).split('-')[0]
            name = os.path.basename(f).split('.')[0]
            if folder != 'values':
                have.add((folder, name))
                if f.endswith('.xml'):
                    for m in re.finditer(r'@\+id/(\w+)', open(f, encoding='utf-8', errors='replace').read()):
                        have.add(('id', m.group(1)))
                continue
            s = open(f, encoding='utf-8', errors='replace').read()
            for m in re.finditer(r'<(string|dimen|color|bool|style|drawable|item type="(\w+)")[^>]*\bname="([^"]+)"', s):
                ty = m.group(2) or m.group(1)
                have.add((ty, m.group(3).replace('.', '_')))
    return have

def main():
    own = existing(['src/main/res'])
    libs = existing(glob.glob('target/aar/*/res'))
    styles = {}
    for d in ['src/main/res'] + glob.glob('target/aar/*/res'):
        for f in glob.glob(d + '/values*/*.xml'):
            for m in re.finditer(r'<style name="([^"]+)"', open(f, encoding='utf-8', errors='replace').read()):
                styles[m.group(1).replace('.', '_')] = m.group(1)
    rows, ids = [], []
    for (ty, name), val in sorted(pins().items(), key=lambda kv: kv[1]):
        if (ty, name) not in own and (ty, name) not in libs:
            continue
        xml_name = styles.get(name, name) if ty == 'style' else name
        rows.append('    <public type="%s" name="%s" id="0x%08x" />' % (ty, xml_name, val))
        if ty == 'id':
            ids.append('    <item type="id" name="%s" />' % name)
    head = '<?xml version="1.0" encoding="utf-8"?>\n<resources>\n'
    with open('src/main/res/values/public.xml', 'w') as f:
        f.write(head + '\n'.join(rows) + '\n</resources>\n')
    with open('src/main/res/values/ids.xml', 'w') as f:
        f.write(head + '\n'.join(ids) + '\n</resources>\n')
    print(len(rows), 'pinned')

main()
