#!/usr/bin/env python3
"""Backend stand-in: makes the small binary files that the data files name (run once; output is kept
in files/): a solid-colour PNG per cover, banner, article and news image, and a real PDF per issue
with one page per table-of-contents entry (page text = magazine, issue and section title), and its preview."""
import json, os, struct, zlib, hashlib

HERE = os.path.dirname(os.path.abspath(__file__))
FILES = os.path.join(HERE, 'files')

def png(path, w, h, seed):
    rgb = hashlib.md5(seed.encode()).digest()[:3]
    rgb = bytes(64 + c // 2 for c in rgb)  # mid tones: dark text stays readable on them
    raw = b''.join(b'\x00' + rgb * w for _ in range(h))
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    data = (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))
    write(path, data)

def pdf(path, lines_per_page):
    def esc(s):
        return s.encode('latin-1', 'replace').replace(b'\\', b'\\\\').replace(b'(', b'\\(').replace(b')', b'\\)')
    objs = [b'<< /Type /Catalog /Pages 2 0 R >>', None, b'<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>']
    kids = []
    for n, lines in enumerate(lines_per_page):
        text = b'BT /F1 18 Tf 40 520 Td 22 TL ' + b' '.join(b'(' + esc(l) + b') Tj T*' for l in lines) + b' ET'
        objs.append(b'<< /Length %d >>\nstream\n' % len(text) + text + b'\nendstream')
        objs.append(b'<< /Type /Page /Parent 2 0 R /MediaBox [0 0 420 595] /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>' % len(objs))
        kids.append(len(objs))
    objs[1] = b'<< /Type /Pages /Kids [' + b' '.join(b'%d 0 R' % k for k in kids) + b'] /Count %d >>' % len(kids)
    out, offs = bytearray(b'%PDF-1.4\n'), []
    for i, o in enumerate(objs):
        offs.append(len(out))
        out += b'%d 0 obj\n' % (i + 1) + o + b'\nendobj\n'
    xref = len(out)
    out += b'xref\n0 %d\n0000000000 65535 f \n' % (len(objs) + 1) + b''.join(b'%010d 00000 n \n' % o for o in offs)
    out += b'trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n' % (len(objs) + 1, xref)
    write(path, bytes(out))

def write(rel, data):
    p = os.path.join(FILES, rel)
    os.makedirs(os.path.dirname(p), exist_ok=True)
    with open(p, 'wb') as f:
        f.write(data)

def load(name):
    with open(os.path.join(HERE, name)) as f:
        return json.load(f)

for m in load('magazines.json'):
    png(m['img'], 60, 80, m['mid'])
    png('static/mag/' + m['mid'], 60, 80, m['mid'])
    for i in m['issues']:
        png(i['img'], 60, 80, i['iid'])
        pages = [[m['name'], i['name'], t['title'], 'Page %d of %d' % (t['page'], i['pages'])] for t in i['toc']]
        pdf(i['pdf'], pages)
        # the preview that a reader without access reads: the first half of the pages (at least one)
        pdf(i['pdf'][:-4] + '_preview.pdf', pages[:(len(pages) + 1) // 2])
for a in load('articles.json'):
    png(a['thumb'], 80, 50, a['artid'])
for b in load('banners.json'):
    png(b['image'], 160, 60, b['ban_id'])
for k, v in load('config.json')['app_config']['banners'].items():
    png(v[0], 160, 60, k)
for c in load('categories.json'):
    png(c['image'], 40, 40, 'cat' + c['category_id'])
for s in load('stores.json'):
    png(s['flag'], 30, 20, s['country_code'])
for l in load('libraries.json'):
    png('banners/libbanners/%s.jpeg' % l['libId'], 160, 60, 'lib' + l['libId'])
    png('banners/libbanners/%s_small.jpeg' % l['libId'], 80, 30, 'lib' + l['libId'])
for c in load('news.json'):
    for a in c['articles']:
        png(a['thumb'], 80, 50, a['id'])
for g in load('community.json')['groups']:
    png(g['image'], 40, 40, g['grpid'])
write('payment/failure.html', b'<html><body><h1>Payment failed</h1><p>No payment server is reachable here; nothing was charged.</p></body></html>')
