"""Byte-level helpers for make_resources.py: PNG images, .pak packs, .res files and Java's writeUTF."""
import struct
import zlib


def png(width, height, colour=0x808080, palette=None, pixels=None):
    """An indexed-colour PNG (with a PLTE chunk, which the game's recolouring needs).

    With no palette the image is one plain colour. Otherwise pixels is a list of rows of palette
    indexes."""
    if palette is None:
        palette = [colour]
    if pixels is None:
        pixels = [[0] * width for _ in range(height)]

    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)

    raw = b''.join(b'\0' + bytes(row) for row in pixels)
    plte = b''.join(struct.pack('>I', c)[1:] for c in palette)
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', plte)
            + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


def pak(entries):
    """A .pak: short count, count x (int unused, int offset, int size), then the bodies in order.

    entries maps an entry number to its bytes; missing numbers below the highest are empty."""
    count = max(entries) + 1 if entries else 0
    bodies = [entries.get(i, b'') for i in range(count)]
    out = struct.pack('>h', count)
    offset = 2 + count * 12
    for body in bodies:
        out += struct.pack('>iii', 0, offset, len(body))
        offset += len(body)
    return out + b''.join(bodies)


def res(payload):
    """A loose .res file: 4 header bytes that the loader skips, then the payload."""
    return b'RES0' + payload


def utf(text):
    """DataOutputStream.writeUTF: unsigned short length, then modified UTF-8."""
    data = bytearray()
    for ch in text:
        c = ord(ch)
        if 0 < c < 0x80:
            data.append(c)
        elif c < 0x800:
            data += bytes([0xc0 | c >> 6, 0x80 | c & 0x3f])
        else:
            data += bytes([0xe0 | c >> 12, 0x80 | c >> 6 & 0x3f, 0x80 | c & 0x3f])
    return struct.pack('>H', len(data)) + bytes(data)


def shorts(values):
    return b''.join(struct.pack('>h', v) for v in values)


def ints(values):
    return b''.join(struct.pack('>i', v) for v in values)
