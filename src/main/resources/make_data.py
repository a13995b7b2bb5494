#!/usr/bin/env python3
"""Writes the game's data files /0 ... /46 and /terrain.mda beside this script: placeholder
content in the format GameScreen.init/syncResources/readResource/loadSoundTable/loadTerrain read
and in the sprite layout Sprite.load reads (see README.md here; sprite layout as in Sprite.load). Run: python3 make_data.py"""
import math, os, struct, zlib

OUT = os.path.dirname(os.path.abspath(__file__))
# Entries per pack, as init() sets them (217 slots in all).
COUNTS = [1] * 47
COUNTS[19], COUNTS[22], COUNTS[36], COUNTS[38], COUNTS[39], COUNTS[41], COUNTS[44], COUNTS[46] = 3, 3, 17, 62, 61, 27, 3, 2
assert sum(COUNTS) == 217

def varint(n):                       # big-endian base 128, bit 7 = more bytes follow
    out = [n & 0x7F]
    n >>= 7
    while n:
        out.append(0x80 | (n & 0x7F))
        n >>= 7
    return bytes(reversed(out))

def entry(kind, payload):            # VarInt size (type byte included), type, payload
    return varint(len(payload) + 1) + bytes([kind]) + payload

def png(w, h):                       # blank indexed PNG: 2 colours, both transparent
    def chunk(t, d):
        return struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d) & 0xFFFFFFFF)
    rows = b''.join(b'\0' + bytes((w + 7) // 8) for _ in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 1, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes([0, 0, 0, 255, 255, 255])) + chunk(b'tRNS', b'\0\0')
            + chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b''))

def sprite(modules=128, mw=8, mh=8, cols=16, frames=96, anims=96, per_anim=32, delay=1):
    b = struct.pack('>H', modules)
    for m in range(modules):         # x, y (u16), w, h (u8)
        b += struct.pack('>HHBB', (m % cols) * mw, (m // cols) * mh, mw, mh)
    b += struct.pack('>H', frames)
    for f in range(frames):          # one piece: module, dx, dy (s16), flags (u8)
        b += bytes([1]) + struct.pack('>HhhB', f % modules, 0, 0, 0)
    b += struct.pack('>H', anims)
    for a in range(anims):           # frame (u16), delay (u8), ox, oy (s16)
        b += bytes([per_anim]) + b''.join(struct.pack('>HBhh', (a * per_anim + j) % frames, delay, 0, 0)
                                          for j in range(per_anim))
    b += bytes([4]) + struct.pack('>H', 2)   # 4 palettes of 2 ARGB colours
    for p in range(4):
        b += struct.pack('>iI', 0, 0xFF000000 | 0x505050 * p)
    rows = (modules + cols - 1) // cols
    image = png(cols * mw, rows * mh)
    return entry(1, b + struct.pack('>I', len(image)) + image)

def strings(items):
    b = varint(len(items))
    for s in items:
        d = s.encode('ascii')
        b += varint(len(d)) + d
    return entry(3, b)

def raw(data):
    return entry(0, bytes(data))

def image(w, h):
    return entry(4, png(w, h))

def ints(values):
    return b''.join(struct.pack('>I', v & 0xFFFFFFFF) for v in values)

# String tables of pack 41 (slots 182..207): highest index the code reads, plus a margin; tip
# pages 196..207 are drawn row by row, so they hold just the rows the code names.
MAX_INDEX = {182: 15, 183: 27, 184: 6, 185: 27, 186: 43, 187: 75, 188: 10, 189: 1, 190: 50,
             191: 39, 192: 12, 193: 2, 194: 62, 195: 19, 196: 11, 197: 11, 198: 10, 199: 7,
             200: 7, 201: 13, 202: 8, 203: 11, 204: 3, 205: 3, 206: 10, 207: 7}

def text_table(slot):
    n = MAX_INDEX[slot] + 1 + (0 if slot >= 196 else 8)
    items = ['S%d %d' % (slot, i) for i in range(n)]
    if slot == 185:                  # innings choices, parsed by their first digit
        items[9:13] = ['9', '1', '3', '6']
    if slot == 194:                  # season lengths, parsed as numbers (at most 58 rounds)
        items[6:8] = ['29', '58']
    return strings(items)

def wav():                           # smallest valid silent WAV: 8 kHz mono 8-bit, one sample
    data = b'\x80'
    fmt = struct.pack('<HHIIHH', 1, 1, 8000, 8000, 1, 8)
    return (b'RIFF' + struct.pack('<I', 4 + 8 + len(fmt) + 8 + len(data)) + b'WAVE' + b'fmt '
            + struct.pack('<I', len(fmt)) + fmt + b'data' + struct.pack('<I', len(data)) + data + b'\0')

def midi():                          # format 0, one track holding only end-of-track
    track = b'\x00\xff\x2f\x00'
    return b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(track)) + track

def team_entry(t):
    """20 batter rows x 17 columns (unitStats 0..16), then 9 pitcher rows x 16 columns
    (playerStats 0..15), little-endian shorts, 968 bytes; rows 11..19 are the pitchers batting."""
    vals = []
    for r in range(20):
        p = r >= 11
        v = [0 if p else 8 + (t + r) % 10, 2 if p else 40 + (t * 3 + r) % 40,   # HR, RBI
             40 if p else 400 + (r * 7) % 60, 15 if p else 60 + (t + r) % 30,   # at-bats > 0, K
             2 if p else 25 + (t + 2 * r) % 20, 0, 6 if p else 100 + (t + 5 * r) % 30, 0,  # BB, -, hits > 0, -
             1 if p else 15 + r % 10, 0 if p else r % 4,                        # 2B, 3B
             1 if p else (r + 2 if r < 8 else (2, 6, 8)[r - 8])]                # position 1..9
        v += [10 + (t + r + 3 * c) % 11 for c in range(11, 15)]                 # ratings 10..20
        vals += v + [1 if r % 3 == 2 else 0, 0]                                 # flag, palette flag
    for k in range(9):
        w = [0] * 8                                                             # pitch weights, <= 4 used
        w[0], w[1 + k % 3], w[4 + k % 3], w[7] = 16, 12, 10, 8
        vals += [0, 0, 5 + (t + k) % 10, 3 + (t + 2 * k) % 9, 30 + (t + k) % 25, 0,  # W, L, ERA x10 > 0
                 14 if k < 5 else 8] + w + [1 if k % 3 == 1 else 0]            # stamina 1..20, pitches, LH
    return struct.pack('<%dh' % len(vals), *vals)

def slot_entry(slot):
    if slot in (13, 14):             # fonts: glyph modules 6x10
        return sprite(mw=6, mh=10)
    if slot == 210:                  # field tiles: 60 modules of 12x12
        return sprite(modules=60, mw=12, mh=12, cols=10, frames=60, anims=1)
    if slot in (19, 20, 21):         # "more games" pictures
        return image(100, 80)
    if slot == 24:                   # VS intro picture
        return image(176, 120)
    if slot == 25:                   # keypad picture: drawRegion reads 25x50
        return image(25, 50)
    if slot == 26:                   # team panel backdrop
        return image(88, 48)
    if slot in (211, 212, 213):      # bracket and final screens
        return image(16, 16) if slot == 211 else image(176, 120)
    if slot in (215, 216):           # end-of-match backgrounds
        return image(176, 204)
    if 40 <= slot <= 56:             # sounds: entries 0..10 MIDI (effects 6..16), 11..16 WAV (effects 0..5)
        return entry(2, midi() if slot - 40 <= 10 else wav())
    if 58 <= slot <= 87:             # 20 player names per team
        return strings(['Plr%d-%d' % (slot - 58, r) for r in range(20)])
    if slot == 88:                   # 30 team names, then 30 short names
        return strings(['Team %d' % t for t in range(30)] + ['T%02d' % t for t in range(30)])
    if 89 <= slot <= 118:            # team data, read by loadTeamEntry (layout below)
        return raw(team_entry(slot - 89))
    if slot == 119:                  # 30 teams x 5 ratings, 0..100
        return raw([(40 + 13 * t + 17 * k) % 61 + 40 for t in range(30) for k in range(5)])
    if 120 <= slot <= 179:           # team palettes: 65 ARGB colours
        k = slot - 120
        return raw(ints([(0xFF << 24) | ((k * 37 + i * 11) % 256) << 16 | ((k * 53 + i * 5) % 256) << 8
                         | ((k * 91 + i * 3) % 256) for i in range(65)]))
    if slot == 180:                  # team -> base palette (the other side uses k + 1)
        return raw([2 * t for t in range(30)])
    if 182 <= slot <= 207:
        return text_table(slot)
    if slot == 208:                  # glyph map for bytes 32..127; 99 = no glyph (space, DEL)
        return raw([99] + list(range(94)) + [99])
    if slot == 209:                  # sine quarter wave, 129 entries, 1.0 = 65536
        return raw(ints([int(round(65536 * math.sin(i * math.pi / 256))) for i in range(129)]))
    return sprite()                  # every other slot is a sprite

def main():
    slot = 0
    for pack, n in enumerate(COUNTS):
        with open(os.path.join(OUT, str(pack)), 'wb') as f:
            for _ in range(n):
                f.write(slot_entry(slot))
                slot += 1
    # 47 rows x 53 columns of tile indices, each a module of sprite 210 (0..59)
    with open(os.path.join(OUT, 'terrain.mda'), 'wb') as f:
        f.write(bytes((r * 7 + c * 3) % 60 for r in range(47) for c in range(53)))

if __name__ == '__main__':
    main()
