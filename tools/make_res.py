#!/usr/bin/env python3
"""Makes the game's resources in src/main/resources/res/ (run from the repository root).

Placeholder art only: every picture and sprite is a flat-coloured rectangle with a
1 px darker outline (the shop's cell frame a bare outline), sized so that the layout code
works. The binary layouts are the ones the loaders read (module.utils.ResourceUtils,
SpriteSet, Animation, GameHelper).
"""
import colorsys
import os
import struct
import zlib

OUT = os.path.join("src", "main", "resources", "res")


def colour(i, n, s=0.6, v=0.9):
    r, g, b = colorsys.hsv_to_rgb((i % n) / float(n), s, v)
    return int(r * 255), int(g * 255), int(b * 255)


def png(width, height, rects):
    """rects: (x, y, w, h, rgb), each filled and outlined; rgb None is a bare 2 px yellow frame.
    What no rect covers is transparent."""
    pix = [[(0, 0, 0, 0)] * width for _ in range(height)]
    for x, y, w, h, rgb in rects:
        frame = rgb is None
        dark = (240, 200, 40) if frame else tuple(c * 3 // 5 for c in rgb)
        for j in range(y, y + h):
            for i in range(x, x + w):
                edge = min(i - x, x + w - 1 - i, j - y, y + h - 1 - j) < (2 if frame else 1)
                if edge or not frame:
                    pix[j][i] = (dark if edge else rgb) + (255,)
    raw = b"".join(b"\0" + bytes(c for p in row for c in p) for row in pix)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw, 9)) + chunk(b"IEND", b""))


def packed(entries):
    """int count, count start offsets (from the end of the table), then the data."""
    offsets, pos = [], 0
    for e in entries + [b""]:
        offsets.append(pos)
        pos += len(e)
    return struct.pack(">i", len(offsets)) + b"".join(struct.pack(">i", o) for o in offsets) + b"".join(entries)


def sprite_set(sizes):
    """Shelf-packs sprites (w, h, rgb) into one sheet: returns the spt.bin entry and the PNG."""
    x = y = shelf = width = 0
    places = []
    for w, h, rgb in sizes:
        if x + w > 256:
            x, y, shelf = 0, y + shelf, 0
        places.append((x, y, w, h, rgb))
        x, shelf, width = x + w, max(shelf, h), max(width, x + w)
    data = b"\0" + struct.pack(">hh", 0, len(sizes))
    data += b"".join(struct.pack(">hhBB", px, py, w, h) for px, py, w, h, _ in places) + b"\1"
    return data, png(width, y + shelf, places)


def animation(sprite_set_id, frames, sequences, w=32, h=32):
    """frames: list of [(sprite, dx, dy)]; sequences: list of frame id lists."""
    data = b"\0" + struct.pack(">hh", sprite_set_id, len(frames))
    for parts in frames:
        data += struct.pack(">h", len(parts)) + b"".join(struct.pack(">hbb", *p) for p in parts)
    data += b"\0\0" + struct.pack(">h", len(sequences))
    for seq in sequences:
        data += struct.pack(">h", len(seq)) + bytes(seq)
    return data + struct.pack(">hhhh", 0, 0, w, h)


def text(body, lines_per_page, top, line_height):
    lines = body.strip().split("\n")
    data = "\r\n".join(lines).encode("utf-16-le")
    return struct.pack("<hBBBBh", len(lines), lines_per_page, 0, top, line_height, len(data)) + data


def midi(notes, program):
    """Format 0 MIDI: one track of (note, length in ticks) played in turn, 96 ticks a beat."""
    track = b"\0\xff\x51\x03\x07\xa1\x20" + b"\0" + bytes([0xC0, program])
    for note, length in notes:
        track += b"\0" + bytes([0x90, note, 90]) + vlq(length) + bytes([0x80, note, 0])
    track += b"\0\xff\x2f\0"
    return b"MThd" + struct.pack(">ihhh", 6, 0, 1, 96) + b"MTrk" + struct.pack(">i", len(track)) + track


def vlq(n):
    out = [n & 0x7F]
    while n > 127:
        n >>= 7
        out.insert(0, (n & 0x7F) | 0x80)
    return bytes(out)


GREY = (200, 200, 200)
CROPS = [colour(k, 16) for k in range(16)]

# sprite set 20: farm pieces drawn through animations
FARM = [(8, 8, (120, 200, 80))]                                        # 0 sprout
for k in range(16):                                                    # 1 + k*3 + s: crop k, stage s
    FARM += [(12 + 2 * s, 10 + 4 * s, CROPS[k] if s == 2 else colour(5, 16, 0.4 + 0.2 * s)) for s in range(3)]
FARM += [(16, 8, (140, 100, 60))]                                      # 49 withered
FARM += [(24, 16, (230, 150, 60)), (24, 16, (210, 130, 40))]           # 50, 51 pet
FARM += [(12, 12, (60, 120, 230)), (12, 12, (150, 100, 50)), (12, 12, (240, 200, 40))]  # 52..54 needs
FARM += [(16, 16, colour(e, 6)) for e in range(6)]                     # 55..60 action tools

SETS = {
    20: FARM,
    22: [(20, 20, CROPS[k]) for k in range(16)] + [(20, 20, c) for c in
         [(150, 110, 70), (200, 60, 60), (230, 150, 60), (150, 90, 200)]],
    23: [(50, 18, (90, 170, 90)), (50, 18, (200, 90, 90)), (50, 18, (90, 120, 200))],
    24: [(40, 28, colour(i, 8)) for i in range(8)],
    26: [(40, 40, colour(i, 4)) for i in range(4)] + [(24, 100, (150, 110, 70))] + [(1, 1, GREY)] * 4
        + [(16, 20, (240, 200, 40))] + [(80, 20, colour(i, 7, 0.4)) for i in range(6)]
        + [(12, 12, (220, 40, 40)), (140, 60, (150, 110, 70)), (16, 20, (255, 240, 120)),
           (80, 20, colour(6, 7, 0.4)), (10, 10, (255, 255, 160))],
    27: [(16, 16, (240, 200, 40)), (30, 30, (180, 150, 110)), (34, 34, None), (1, 1, GREY),
         (16, 16, (250, 210, 0)), (176, 100, (60, 110, 40)), (100, 24, (90, 140, 70))]
        + [(6, 8, (250, 250, 250))] * 10 + [(1, 1, GREY)] * 2 + [(10, 14, (255, 230, 120))] * 10
        + [(20, 10, (240, 200, 40)), (20, 10, (240, 200, 40)), (30, 14, (250, 250, 250)),
           (10, 10, (250, 250, 250)), (10, 4, (250, 250, 250)), (10, 10, (250, 250, 250))],
    31: [(40, 20, (160, 100, 60)), (20, 12, (60, 40, 20))],
    32: [(30, 24, (130, 90, 60)), (40, 12, (60, 40, 20)), (24, 24, (130, 90, 60)),
         (20, 20, (150, 150, 160)), (24, 24, (250, 230, 60))],
    33: [(120, h, (200, 90, 70)) for h in (100, 110, 120, 150)],
    35: [(24, 24, colour(i, 3)) for i in range(3)],
    36: [(40, 24, (150, 110, 70)), (30, 8, (240, 200, 40)), (30, 8, (220, 220, 230)), (30, 8, (250, 230, 60))],
}

ANIMATIONS = {0: animation(20, [[(0, -4, -10)]], [[0]])}
for k in range(16):                                                    # 1..16 crops, a sequence a stage
    ANIMATIONS[1 + k] = animation(20, [[(1 + k * 3 + s, -(6 + s), -(12 + 4 * s))] for s in range(3)],
                                  [[0], [1], [2]])
ANIMATIONS[17] = animation(20, [[(49, -8, -10)]], [[0]])
ANIMATIONS[18] = animation(20, [[(50, 0, 0)], [(51, 0, -2)]], [[0, 1], [0, 1]])
ANIMATIONS[19] = animation(20, [[(52 + n // 2, 0, -2 * (n % 2))] for n in range(6)], [[0, 1], [2, 3], [4, 5]])
ANIMATIONS[20] = animation(
    20, [[(55 + e, -8, -16 - d)] for e in range(6) for d in (0, 3, 6, 3)]
    + [[(55 + e, -8, -16 - d)] for e in range(6) for d in (0, 2)],
    [[e * 4 + f for f in range(4)] for e in range(6)] + [[24 + e * 2, 25 + e * 2] for e in range(6)])
ANIMATIONS[26] = animation(26, [[(20, 0, 0)], [(20, 4, -4)]], [[0, 1]])
ANIMATIONS[31] = animation(31, [[(0, -20, -20)], [(0, -20, -21)], [(1, -10, -12)]], [[0], [0, 1], [0, 1], [2]])
ANIMATIONS[32] = animation(
    32, [[(1, -20, 6)], [(0, -15, -4)], [(0, -15, -12)], [(0, -15, -20)],
         [(3, -4, -30)], [(3, -6, -22)], [(3, -10, -14)], [(3, -10, -14), (4, -12, -16)]],
    [[1, 2, 3], [3, 3], [3, 2, 1], [0], [4, 5, 6], [4, 5, 7]])

HELP = """
右侧菜单：上下键选择，
确定键进入；
左右键移动屏幕。
菜单依次为：邻居、播种、
铲除、浇水、施肥、收获、
仓库和商店。
先到商店购买种子，
再选播种把种子种到地里。
作物缺水或缺肥时
不会生长，要及时浇水
和施肥。成熟后快收获，
放久了会枯萎。
果实放在仓库，
在仓库卖掉换金钱。
商店还有土地、房屋、
宠物和宠物训练。
宠物会看守你的作物，
防范来偷菜的邻居。
可以去邻居家采摘
成熟的作物，被邻居的
宠物抓住要损失500金钱。
资产达到50000为富农，
达到300000为地主。
地鼠和蝗虫来袭时
可以玩小游戏赚金钱：
打地鼠用方向键和确定键，
或r t y f g h v b n键；
接水果用左右键移动小车。
左软键打开游戏菜单，
可以存档和开关声音；
右软键返回。
"""

ABOUT = """
开心农场
版本 1.0
种植作物、出售果实，
经营自己的农场，
到邻居家逛逛，
从新手变成地主。
祝你游戏愉快！
"""

TITLE_TUNE = [(60, 48), (64, 48), (67, 48), (72, 96), (67, 48), (64, 48), (60, 96)]
FARM_TUNE = [(65, 96), (69, 48), (72, 48), (70, 96), (67, 96), (65, 192)]
GAME_TUNE = [(72, 24), (74, 24), (76, 24), (79, 24)] * 3 + [(84, 96)]


def write(name, data):
    with open(os.path.join(OUT, name), "wb") as f:
        f.write(data)


def main():
    os.makedirs(OUT, exist_ok=True)
    spt, pngs = [b""] * 37, {}
    for k, sizes in SETS.items():
        spt[k], pngs[k] = sprite_set(sizes)
    write("spt.bin", packed(spt))
    for group in (2, 3):
        write("sptpng%d.bin" % group, packed([pngs.get(group * 10 + i, b"") for i in range(10)]))
    write("ani.bin", packed([ANIMATIONS.get(k, b"") for k in range(33)]))
    write("string.bin", packed([text(HELP, 9, 46, 17), text(ABOUT, 7, 46, 17)]))
    write("logoPng.bin", packed([b""] * 14 + [png(120, 60, [(0, 0, 120, 60, (90, 170, 90))])]))
    write("m1.png", png(480, 330, [(0, 0, 480, 100, (150, 200, 240)), (0, 100, 480, 230, (120, 180, 90))]))
    write("m2.png", png(480, 20, [(0, 0, 480, 20, (110, 80, 50))]))
    write("m3.png", png(50, 20, [(0, 0, 50, 20, (140, 100, 60))]))
    write("m4.png", png(50, 20, [(0, 0, 50, 20, (230, 200, 80))]))
    write("logo.png", png(320, 240, [(0, 0, 320, 240, (150, 200, 240))]))
    for i, (w, h) in enumerate([(200, 100), (60, 30), (200, 80), (200, 100)]):
        write("s%d.png" % i, png(w, h, [(0, 0, w, h, colour(i, 4))]))
    write("01.mid", midi(TITLE_TUNE, 0))
    write("02.mid", midi(FARM_TUNE, 24))
    write("03.mid", midi(GAME_TUNE, 80))
    write("g+.mid", midi(GAME_TUNE[::-1], 80))


if __name__ == "__main__":
    main()
