#!/usr/bin/env python3
"""Writes the game's resources into src/main/resources: the text table, the data files of clubs,
players and formations, and the packs of images and tables. The images are placeholders (one plain
colour each, of the sizes the code cuts them to); the clubs and players are made up.

Run from anywhere: python3 tools/make_resources.py. Each area lives in its own module beside this
file (res_text: texts, menu images and page layouts; res_data: clubs, players, formations;
res_match: the match view's images and tables); each module has files() -> {path: bytes} and
pak(n) -> {entry: bytes} for the packs it fills."""
import os
import sys

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import resgen

AREAS = []
for name in ('res_text', 'res_data', 'res_match'):
    try:
        AREAS.append(__import__(name))
    except ImportError:
        pass

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {}
    packs = {}
    for area in AREAS:
        if hasattr(area, 'files'):
            files.update(area.files())
        for n in (1, 2):
            if hasattr(area, 'pak'):
                packs.setdefault(n, {}).update(area.pak(n))
    for n, entries in packs.items():
        if entries:
            files['%d.pak' % n] = resgen.pak(entries)
    for path, data in sorted(files.items()):
        with open(os.path.join(OUT, path), 'wb') as f:
            f.write(data)
    print('wrote %d files into %s' % (len(files), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
