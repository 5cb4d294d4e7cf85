#!/usr/bin/python3
# Makes the placeholder files the local server serves (stubs/localserver): PNGs, the template list, zips, fonts, photos.json.
# Needs python3, the zip command and fontTools (Debian: zip, python3-fonttools). Run from anywhere: /usr/bin/python3 make-data.py
import datetime, json, os, re, shutil, struct, subprocess, tempfile, zlib

HERE = os.path.dirname(os.path.abspath(__file__))
RES = os.path.join(HERE, '..', '..', 'src', 'main', 'res', 'values')
STAMP = 1700000000  # fixed file times keep the zips the same from run to run

FONT = {  # 3x5 glyphs, rows top to bottom
    'A': '010101111101101', 'B': '110101110101110', 'C': '011100100100011', 'D': '110101101101110',
    'E': '111100110100111', 'F': '111100110100100', 'G': '011100101101011', 'H': '101101111101101',
    'I': '111010010010111', 'J': '001001001101010', 'K': '101101110101101', 'L': '100100100100111',
    'M': '101111111101101', 'N': '110101101101101', 'O': '010101101101010', 'P': '110101110100100',
    'Q': '010101101110011', 'R': '110101110101101', 'S': '011100010001110', 'T': '111010010010010',
    'U': '101101101101111', 'V': '101101101101010', 'W': '101101111111101', 'X': '101101010101101',
    'Y': '101101010010010', 'Z': '111001010100111', '0': '111101101101111', '1': '010110010010111',
    '2': '110001010100111', '3': '110001010001110', '4': '101101111001001', '5': '111100110001110',
    '6': '011100111101111', '7': '111001010010010', '8': '111101111101111', '9': '111101111001110',
    ' ': '000000000000000',
}


def password(name):
    for f in sorted(os.listdir(RES)):
        m = re.search(r'<string name="%s"[^>]*>([^<]*)</string>' % name, open(os.path.join(RES, f)).read())
        if m:
            return m.group(1)
    raise SystemExit('no string ' + name)


def png(path, w, h, rgb, text=''):
    """A solid rectangle with a darker border and the text in white 3x5 letters, centred."""
    px = [[rgb] * w for _ in range(h)]
    dark = tuple(c // 2 for c in rgb)
    for y in range(h):
        for x in range(w):
            if x < 2 or y < 2 or x >= w - 2 or y >= h - 2:
                px[y][x] = dark
    text = text.upper()
    scale = max(1, min((w - 8) // max(1, 4 * len(text)), (h - 8) // 6))
    x0, y0 = (w - (4 * len(text) - 1) * scale) // 2, (h - 5 * scale) // 2
    for i, ch in enumerate(text):
        g = FONT.get(ch, FONT[' '])
        for r in range(5):
            for c in range(3):
                if g[r * 3 + c] == '1':
                    for dy in range(scale):
                        for dx in range(scale):
                            px[y0 + r * scale + dy][x0 + (i * 4 + c) * scale + dx] = (255, 255, 255)
    raw = b''.join(b'\0' + bytes(v for p in row for v in p) for row in px)

    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xffffffff)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def zip_dir(src_parent, entry, out, pw):
    """Zips src_parent/entry (a folder) as out, entries named entry/..., encrypted with pw (ZipCrypto)."""
    for root, dirs, files in os.walk(os.path.join(src_parent, entry)):
        for n in dirs + files:
            os.utime(os.path.join(root, n), (STAMP, STAMP))
    os.utime(os.path.join(src_parent, entry), (STAMP, STAMP))
    if os.path.exists(out):
        os.remove(out)
    subprocess.run(['zip', '-q', '-X', '-r', '-P', pw, out, entry], cwd=src_parent, check=True)


def colour(i):
    palette = [(200, 60, 60), (60, 140, 200), (70, 160, 90), (210, 150, 40), (140, 80, 180), (40, 150, 150),
               (220, 100, 150), (110, 110, 110), (150, 110, 60), (80, 90, 200), (170, 170, 50), (200, 90, 40)]
    return palette[i % len(palette)]


def templates(tmp):
    out = os.path.join(HERE, 'templates')
    shutil.rmtree(out, ignore_errors=True)
    items = [('Summer Sale', 'summer_sale', 600, 800), ('Birthday Party', 'birthday_party', 800, 800),
             ('Coffee Menu', 'coffee_menu', 600, 900)]
    listing = []
    for i, (title, slug, w, h) in enumerate(items):
        png(os.path.join(out, 'thumbs', slug + '.png'), w // 10, h // 10, colour(i), title.split()[0])
        listing.append({'title': title, 'slug': slug, 'thumb': '{base}/templates/thumbs/%s.png' % slug,
                        'width': w, 'height': h})
        folder = os.path.join(tmp, slug)
        png(os.path.join(folder, 'thumb.png'), w // 10, h // 10, colour(i), title.split()[0])
        png(os.path.join(folder, 'background.png'), w // 5, h // 5, colour(i + 6), 'BG')
        doc = {'title': title, 'thumb': 'thumb.png', 'background': 'background.png', 'width': str(w), 'height': str(h),
               'item_json': '[]', 'order_by': i, 'layout_position': 0, 'layout_progress': 0,
               'layout_background_color': '#FFFFFF', 'layout_background_color_position': 0,
               'filter_category_position': 0, 'filter_position': 0, 'overlay_position': 0, 'overlay_progress': 0,
               'blur_progress': 0, 'blur_color_position': 0, 'blur_color_progress': 0}
        with open(os.path.join(folder, 'document.json'), 'w') as f:
            json.dump(doc, f, indent=1)
        zip_dir(tmp, slug, os.path.join(out, slug + '.zip'), password('zip_password'))
    with open(os.path.join(out, 'templates.json'), 'w') as f:
        json.dump(listing, f, indent=1)


def packs(tmp, kind, packs, pw):
    """kind/th_<name>/th_<name>_NN.png loose for browsing; kind/<name>.zip holds <name>/th_<name>_NN.png and <name>/<name>_NN.png."""
    out = os.path.join(HERE, kind)
    shutil.rmtree(out, ignore_errors=True)
    for p, (name, count) in enumerate(packs):
        folder = os.path.join(tmp, kind, name)
        for n in range(1, count + 1):
            label = '%d' % n
            small = 'th_%s_%02d.png' % (name, n)
            png(os.path.join(out, 'th_' + name, small), 24, 24, colour(p * 5 + n), label)
            png(os.path.join(folder, small), 24, 24, colour(p * 5 + n), label)
            png(os.path.join(folder, '%s_%02d.png' % (name, n)), 48, 48, colour(p * 5 + n), label)
        zip_dir(os.path.join(tmp, kind), name, os.path.join(out, name + '.zip'), pw)


def fonts(tmp):
    from fontTools import subset
    out = os.path.join(HERE, 'fonts')
    shutil.rmtree(out, ignore_errors=True)
    # names as in assets json/font_store.json: fonts/<folderName>/cover.png, <font_image>, <font_folder> (a zip)
    for i, (folder, name, src) in enumerate([('sans', 'dejavu_sans_bold', 'DejaVuSans-Bold.ttf'),
                                             ('sans', 'dejavu_sans_condensed', 'DejaVuSansCondensed.ttf'),
                                             ('serif', 'dejavu_serif', 'DejaVuSerif.ttf')]):
        d = os.path.join(tmp, 'fonts', name)
        os.makedirs(d)
        subset.main(['/usr/share/fonts/truetype/dejavu/' + src, '--unicodes=U+0020-007E', '--layout-features=',
                     '--no-hinting', '--desubroutinize', '--output-file=' + os.path.join(d, src)])
        png(os.path.join(out, folder, 'cover.png'), 96, 48, colour(0 if folder == 'sans' else 1), folder)
        png(os.path.join(out, folder, name + '.png'), 96, 32, colour(i + 3), src.split('.')[0].replace('-', ' '))
        zip_dir(os.path.join(tmp, 'fonts'), name, os.path.join(out, folder, name + '.zip'), password('font_pin'))


THEMES = [  # (tag words, three descriptions)
    ('nature forest', ['Green forest trail at dawn', 'Moss on old forest trees', 'Ferns in a quiet forest']),
    ('city street', ['City street at night', 'Busy city crossing', 'Old town street with shops']),
    ('ocean beach', ['Waves on a sandy beach', 'Blue ocean under clouds', 'Beach huts by the ocean']),
    ('mountain snow', ['Snowy mountain peak', 'Mountain lake at sunrise', 'Hikers on a mountain ridge']),
    ('flower garden', ['Red tulips in a garden', 'Pink flower close up', 'Sunflowers in a field']),
    ('coffee food', ['Coffee cup on a table', 'Latte art in a cafe', 'Breakfast with coffee']),
    ('dog animal', ['Dog running on grass', 'Puppy asleep on a sofa', 'Dog at the beach']),
    ('cat animal', ['Cat on a window sill', 'Kitten with a ball of yarn', 'Black cat in the sun']),
    ('car road', ['Red car on a desert road', 'Vintage car parked', 'Road through the hills']),
    ('sunset sky', ['Orange sunset over a lake', 'Sky with pink clouds', 'Sunset behind palm trees']),
    ('food fruit', ['Bowl of fresh fruit', 'Strawberries on a plate', 'Lemons on a market stall']),
    ('books desk', ['Stack of books on a desk', 'Reading in a library', 'Notebook and pen on a desk']),
]


def photos():
    out = os.path.join(HERE, 'unsplash')
    shutil.rmtree(out, ignore_errors=True)
    entries = []
    n = 0
    for t, (tags, descriptions) in enumerate(THEMES):
        for d in descriptions:
            n += 1
            pid = 'ph%02d' % n
            w, h = (96, 64) if n % 2 else (64, 96)
            png(os.path.join(out, pid + '.png'), w, h, colour(t), '%s %d' % (tags.split()[0], n))
            entries.append({'id': pid, 'file': pid + '.png', 'width': w * 40, 'height': h * 40,
                            'color': '#%02x%02x%02x' % colour(t), 'created_at': (datetime.date(2024, 1, 1) + datetime.timedelta(days=n)).isoformat() + 'T10:00:00Z',
                            'description': d, 'tags': tags.split() + ['placeholder'], 'user': 'Photographer %d' % (t + 1)})
    with open(os.path.join(out, 'photos.json'), 'w') as f:
        f.write('[\n' + ',\n'.join(json.dumps(e) for e in entries) + '\n]\n')


if __name__ == '__main__':
    tmp = tempfile.mkdtemp()
    try:
        templates(tmp)
        packs(tmp, 'artwork', [('basic_shape', 46), ('animal_vector', 16)], password('files1'))
        packs(tmp, 'stickers', [('go_green', 20), ('floral', 10)], password('sticker'))
        fonts(tmp)
        photos()
    finally:
        shutil.rmtree(tmp)
