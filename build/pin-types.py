#!/usr/bin/env python3
"""aapt v1 wants `attr` to be the first resource type, and values/public.xml pins attr at type 0x04 (the
numbers of the first commit's com/wx/widget/R.java). So every other type found in the res folders gets a
fixed type id above 0x04 here, by pinning one of its resources; the types public.xml pins already are skipped.
usage: pin-types.py OUT_RES_DIR RES_DIR..."""
import os, re, sys
IDS = {'attr': 0x04, 'bool': 0x05, 'color': 0x06, 'dimen': 0x07, 'drawable': 0x08, 'id': 0x09, 'anim': 0x0a,
       'animator': 0x0b, 'layout': 0x0c, 'array': 0x0d, 'font': 0x0e, 'integer': 0x0f, 'interpolator': 0x10,
       'style': 0x11, 'menu': 0x12, 'mipmap': 0x13, 'plurals': 0x14, 'raw': 0x15, 'string': 0x16, 'xml': 0x17,
       'transition': 0x18, 'fraction': 0x19}
TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'bool': 'bool', 'integer': 'integer', 'style': 'style',
        'array': 'array', 'string-array': 'array', 'integer-array': 'array', 'plurals': 'plurals', 'attr': 'attr',
        'fraction': 'fraction', 'drawable': 'drawable'}
out, dirs = sys.argv[1], sys.argv[2:]
found, pinned = {}, set()
for d in dirs:
    if not os.path.isdir(d): continue
    for sub in sorted(os.listdir(d)):
        t = sub.split('-')[0]
        for f in sorted(os.listdir(os.path.join(d, sub))):
            p = os.path.join(d, sub, f)
            if t != 'values':
                found.setdefault(t, f.split('.')[0]); continue
            s = open(p, encoding='utf-8', errors='replace').read()
            for m in re.finditer(r'<public\s+type="(\w+)"', s): pinned.add(m.group(1))
            s = re.sub(r'<declare-styleable.*?</declare-styleable>', '', s, flags=re.S)
            for tag, name, rest in re.findall(r'<([\w-]+)\s+name="([^"]+)"([^>]*)>', s):
                ty = re.search(r'type="(\w+)"', rest)
                ty = ty.group(1) if tag == 'item' and ty else TAGS.get(tag)
                if ty and ':' not in name: found.setdefault(ty, name)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
lines = ['<?xml version="1.0" encoding="utf-8"?>', '<resources>']
for t, name in sorted(found.items()):
    if t in pinned or t not in IDS: continue
    lines.append(f'    <public type="{t}" name="{name}" id="0x7f{IDS[t]:02x}0000" />')
lines.append('</resources>')
open(os.path.join(out, 'values', 'public_types.xml'), 'w').write('\n'.join(lines) + '\n')
