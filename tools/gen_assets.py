#!/usr/bin/env python3
"""Writes the game content under src/main/assets: data packs, scene scripts, text files and
placeholder images. Run from anywhere: python3 tools/gen_assets.py
Byte layouts follow the readers in Data, Engine, Script, Map and Event (big-endian).
Images need ImageMagick `convert` and the Noto Sans CJK font; the game never runs this script."""
import os, struct, subprocess, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'assets')

def b(v): return struct.pack('>b', v)
def u8(v): return struct.pack('>B', v)
def sh(v): return struct.pack('>H', v & 0xFFFF)
def i32(v): return struct.pack('>i', v)
def jstr(s):
	d = s.encode('utf-8')
	return sh(len(d)) + d

def pack(entries):
	"""Data.openPack: 'A', count, names, cumulative end offsets, bodies."""
	head = sh(0x41) + sh(len(entries))
	for name, _ in entries:
		n = name.encode('utf-8')
		head += u8(len(n)) + n
	end, offs = 0, b''
	for _, body in entries:
		end += len(body)
		offs += i32(end)
	return head + offs + b''.join(body for _, body in entries)

def short_rows(rows):
	"""Data.readArray(file, entry): short rows, then byte len + shorts per row."""
	return sh(len(rows)) + b''.join(b(len(r)) + b''.join(sh(v) for v in r) for r in rows)

# ---- special data blocks (Data.getSpecialData); frame part = clipHi, clipLo, dx, dy, trans ----
def clips(rows): return b'\x00c' + sh(len(rows)) + b''.join(bytes(v & 0xff for v in r) for r in rows)
def offsets(rows): return b'\x00o' + sh(len(rows)) + b''.join(bytes(v & 0xff for v in r) for r in rows)
def frames(fs):
	out = b'\x00f' + b(len(fs))
	for box, parts in fs:
		out += b(4 + len(parts)) + bytes(v & 0xff for v in box)
		for c, dx, dy, t in parts:
			out += bytes([c >> 8, c & 0xff, dx & 0xff, dy & 0xff, t])
	return out
def motions(ms):
	"""ms: {index: [row(7 bytes)...]}."""
	out = b'\x00m' + b(len(ms))
	for k, rows in sorted(ms.items()):
		out += b(k) + b(len(rows)) + b''.join(bytes(v & 0xff for v in r) for r in rows)
	return out
def model(*blocks): return b(len(blocks)) + b''.join(blocks)

# ---- script data (Script.loadScriptDat, Variable param words) ----
TRUE, FALSE, SNULL, ANULL = 0xE000, 0xE001, 0x5FFF, 0x7FFF
def I(v): return 0xA000 | v if v >= 0 else 0xC000 | -v

class Scr:
	def __init__(self):
		self.exps, self.arrays, self.events = [], [], []
	def S(self, s):
		if s not in self.exps: self.exps.append(s)
		return 0x4000 | self.exps.index(s)
	def BE(self, cond): return self.S(cond) - 0x4000 + 0x2000
	def A(self, a):
		self.arrays.append(list(a))
		return 0x6000 | (len(self.arrays) - 1)
	def event(self, typ, svar, cond, key, rows):
		self.events.append(([I(typ), I(svar), self.S(cond), TRUE if key else FALSE], rows))
	def body(self, dat1=None, dat2=None):
		out = b''
		if dat1 is not None: out += sh(len(dat1)) + b''.join(sh(v) for v in dat1)
		if dat2 is not None:
			out += sh(len(dat2)) + b''.join(sh(len(r)) + b''.join(sh(v) for v in r) for r in dat2)
		out += sh(len(self.events))
		for prop, rows in self.events:
			out += sh(len(prop)) + b''.join(sh(v) for v in prop) + sh(len(rows))
			out += b''.join(sh(len(r)) + b''.join(sh(v) for v in r) for r in rows)
		out += sh(len(self.exps)) + b''.join(jstr(s) for s in self.exps) + sh(0)
		return out + sh(len(self.arrays)) + b''.join(sh(len(a)) + b''.join(sh(v) for v in a) for a in self.arrays)

# commands (Event constants)
def text(s, who, words, icon=-1, side=0): return [98, I(icon), I(side), I(0), s.S(who) if who else SNULL, s.S(words)]
def choose(s, title, opts): return [102, FALSE, s.S(title) if title else SNULL, s.S(opts)]
def IF(s, cond): return [255, s.BE(cond)]
ELSE, ENDIF = [247], [254]
def sset(s, name, val): return [100, s.S(name), s.S(val)]
def done(v=1): return [96, I(v)]
GIVE = 9

# ---- world ----
def tile_map(rows, table):
	"""One layer, 20x30 16-px tiles from text rows ('#' wall, '.' floor), column-major."""
	w, h = len(rows[0]), len(rows)
	data = bytes(1 if rows[r][c] == '#' else 0 for c in range(w) for r in range(h))
	out = u8(1) + u8(w) + u8(h) + b(16) + b(16) + data + sh(len(table))
	for name, prop in table:
		out += b(len(name)) + name.encode('ascii') + sh(prop - 0x10000 if prop > 0x7fff else prop)
	return out

def room(walls=(), gaps=()):
	g = [['#'] * 20 for _ in range(30)]
	for r in range(1, 25):
		for c in range(1, 19): g[r][c] = '.'
	for c0, r0, c1, r1 in walls:
		for r in range(r0, r1 + 1):
			for c in range(c0, c1 + 1): g[r][c] = '#'
	for c, r in gaps: g[r][c] = '.'
	return [''.join(x) for x in g]

def sprite(s, name, model, c, r, d=2, shadow=1):
	return [s.S(name), TRUE, I(0), FALSE, I(shadow), s.A([model, 16 * c, 16 * (r + 1), 16, 16, d])]

def scene_global():
	s = Scr()
	s.event(1, 30, 'expression,level>1', False, [[106, s.S('升级！获得天赋点一点')], [161, I(1)], done()])
	body = s.body([I(1), I(100), I(0), s.A([0, 1])], [[s.S('云天'), I(1)], [s.S('阿青'), I(1)]])
	return b'\x01\x01\x01' + body

def scene_town():
	s = Scr()
	dat1 = [I(1), s.S('青石镇'), s.S('m1'), s.S('d1'), I(0), I(1), ANULL, SNULL]
	dat2 = [sprite(s, '云天', 0, 9, 18, 1), sprite(s, '商人', 3, 4, 7), sprite(s, '长老', 4, 9, 5),
		sprite(s, '教头', 5, 14, 7), sprite(s, '山贼', 6, 16, 14, 3), sprite(s, '石碑', 7, 4, 13, 2, 0),
		sprite(s, '山贼头领', 6, 16, 21, 3), sprite(s, '猎户', 12, 3, 21)]
	s.event(0, -1, 'null', False, [[79, I(4), I(-1), I(0)], [10, I(0)]])
	s.event(1, 40, 'null', False, [
		[112, s.S('青石镇外妖兽横行，山贼拦路。少年云天与师妹阿青奉师命下山历练，第一站便是这座小镇。镇中长老德高望重，不妨先去拜见。')],
		text(s, '云天', '师妹，我们先去镇北拜见长老吧。', 20), done()])
	s.event(1, -1, 'sprite,1', True, [
		text(s, '商人', '客官要买东西，还是有东西要卖？', 21, 1), choose(s, None, '购买,出售'),
		IF(s, 'choice=0'), choose(s, '买些什么？', '药品,装备'),
		IF(s, 'choice=0'), [47, s.A([0, 1, 2])], ELSE, [46, s.A([1, 2, 9, 16, 23])], ENDIF,
		ELSE, choose(s, '卖些什么？', '药品,装备'),
		IF(s, 'choice=0'), [49], ELSE, [48], ENDIF, ENDIF])
	s.event(1, -1, 'sprite,2', True, [
		IF(s, 'event[41]=0'), sset(s, 'event[41]', '1'),
		text(s, '长老', '年轻人，山贼在镇东作乱，你可愿为民除害？先送你些盘缠与伤药。', 22, 1),
		[57, I(0), I(1)], [35, I(0), I(0)], [37, I(GIVE), I(0), I(3)], [39, I(GIVE), I(0), I(1)], [40, I(GIVE), I(300)],
		[161, I(2)], sset(s, 'event[13]', '1'),
		text(s, '长老', '再赠你两点天赋。天赋可在菜单中修习，我来教你。', 22, 1), [109, I(0)],
		sset(s, 'event[6]', '1'), sset(s, 'event[9]', '1'),
		text(s, '长老', '御剑之术与铸灵洞天也已为你开启，点击下方按钮即可使用。', 22, 1),
		ELSE, IF(s, 'event[60]=0'), sset(s, 'event[60]', '1'),
		text(s, '长老', '荒野的野狼近来伤人。你去除掉三只，再带三颗狼牙回来，我以精魄相赠。', 22, 1),
		[57, I(2), I(1)], [57, I(3), I(1)], [35, I(1), I(2)], [35, I(1), I(3)],
		ELSE, IF(s, 'event[60]=1&other[1]>2'), sset(s, 'event[60]', '2'),
		text(s, '长老', '狼患已除！这些精魄拿去，可到铸灵洞天找铸剑师锻造、合成。', 22, 1),
		[36, I(1), I(3)], [36, I(1), I(2)], [57, I(2), I(2)], [57, I(3), I(2)],
		ELSE, text(s, '长老', '山贼就在镇东，荒野野狼出没，务必小心。', 22, 1), ENDIF, ENDIF, ENDIF])
	s.event(1, -1, 'sprite,3', True, [
		text(s, '教头', '要不要和我过两招？我教你战斗的门道。', 23, 1), choose(s, None, '切磋,算了'),
		IF(s, 'choice=0'), sset(s, 'event[42]', '0'), [33, I(4), I(100), I(1), s.S('木人')],
		[34, TRUE, TRUE, s.S('0')], text(s, '教头', '不错，有几分样子了。', 23, 1),
		ELSE, text(s, '教头', '随时来找我。', 23, 1), ENDIF])
	s.event(2, 42, 'null', False, [[109, I(2)], done()])
	s.event(1, -1, 'sprite,4', True, [
		IF(s, 'task[0]=2'), text(s, '山贼', '好汉饶命，小的再也不敢了！', 24, 1),
		ELSE, text(s, '山贼', '此路是我开！留下买路钱！', 24, 1), [33, I(3), I(100), I(2), s.S('山贼')],
		[34, TRUE, TRUE, SNULL],
		IF(s, 'isWin'), text(s, '山贼', '好汉饶命！这些银两孝敬您。', 24, 1), [57, I(0), I(2)], [36, I(0), I(0)], [40, I(GIVE), I(100)],
		ELSE, text(s, '山贼', '哼，回去再练几年吧！', 24, 1), ENDIF, ENDIF])
	s.event(1, -1, 'sprite,5', True, [[113, I(0), s.S('青石古碑'), s.S('上古之时，剑仙于此斩妖，留碑为记。后人若得灵器，当以仁心御之。')]])
	s.event(1, -1, 'area,304,224,16,32', False, [[97, I(2), I(16), I(240), I(1)], done(0)])
	# two fights a new party loses: the chief's may be lost (canLose), the wolf king's may not
	s.event(1, -1, 'sprite,6', True, [
		text(s, '山贼头领', '敢跟我山寨作对？小的们，上！', 24, 1), [33, I(6), I(100), I(1), s.S('山贼头领')],
		[33, I(3), I(100), I(10), s.S('山贼')], [33, I(3), I(100), I(10), s.S('山贼')], [34, TRUE, TRUE, SNULL],
		IF(s, 'isWin'), text(s, '山贼头领', '好身手，山寨认栽了！', 24, 1),
		ELSE, text(s, '山贼头领', '哼，今日饶你们一命，滚吧！', 24, 1), ENDIF])
	s.event(1, -1, 'sprite,7', True, [
		text(s, '猎户', '镇外的狼王凶残无比，伤了好几个猎户。你们真要去找它？', 29, 1), choose(s, '此战凶险，败则丧命', '前往,算了'),
		IF(s, 'choice=0'), [33, I(7), I(100), I(1), s.S('狼王')], [33, I(5), I(100), I(10), s.S('野狼')],
		[33, I(5), I(100), I(10), s.S('野狼')], [34, TRUE, FALSE, SNULL],
		IF(s, 'isWin'), text(s, '猎户', '竟然打败了狼王，英雄出少年！', 29, 1), ENDIF, ENDIF])
	return b'\x01' + short_rows([[33, 3, 4]])[2:] + s.body(dat1, dat2)

def scene_field():
	s = Scr()
	dat1 = [I(2), s.S('城外荒野'), s.S('m2'), s.S('d2'), I(0), I(1), s.A([5]), s.S('野狼')]
	dat2 = [sprite(s, '云天', 0, 1, 14, 1), sprite(s, '守关人', 8, 10, 8), sprite(s, '仙人', 9, 10, 3)]
	s.event(0, -1, 'null', False, [IF(s, 'event[50]=1'), [67, s.S('1,false')], ENDIF])
	s.event(1, -1, 'area,0,224,16,32', False, [[97, I(1), I(288), I(240), I(3)], done(0)])
	s.event(1, -1, 'area,240,288,16,16', False, [[106, s.S('存档点')], [107, I(0)]])
	s.event(1, -1, 'sprite,1', True, [
		IF(s, 'point[0]=1'), [57, I(1), I(1)],
		text(s, '守关人', '北面便是仙山，须开启后续章节方可通行。', 25, 1), choose(s, '是否开启后续章节？', '开启,再想想'),
		IF(s, 'choice=0'), [110, I(0)], ENDIF, ENDIF,
		IF(s, 'point[0]=0'), text(s, '守关人', '道路已经打开，请进。', 25, 1),
		sset(s, 'event[50]', '1'), [67, s.S('1,false')], ENDIF])
	s.event(1, -1, 'sprite,2', True, [
		IF(s, 'point[0]=0'), text(s, '仙人', '少年历经磨炼，心性已成。此番历练到此圆满！', 26, 1), [57, I(1), I(2)], [103],
		ELSE, text(s, '仙人', '机缘未到，请回吧。', 26, 1), ENDIF])
	return b'\x00' + s.body(dat1, dat2)

def scene_sanctum():
	s = Scr()
	dat1 = [I(50), s.S('铸灵洞天'), s.S('m3'), SNULL, I(0), I(1), ANULL, SNULL]
	dat2 = [sprite(s, '云天', 0, 14, 15, 0), sprite(s, '铸剑师', 10, 6, 9), sprite(s, '灵器使者', 11, 14, 9)]
	s.event(1, -1, 'sprite,1', True, [
		IF(s, 'event[43]=0'), sset(s, 'event[43]', '1'),
		text(s, '铸剑师', '初来洞天？我先教你锻造之法。', 27, 1), [109, I(1)],
		ELSE, text(s, '铸剑师', '要锻造装备，还是合成精魄？', 27, 1), choose(s, None, '锻造,合成'),
		IF(s, 'choice=0'), [115, I(0)], ELSE, [115, I(2)], ENDIF, ENDIF])
	s.event(1, -1, 'sprite,2', True, [
		IF(s, 'event[44]=0'), sset(s, 'event[44]', '1'),
		text(s, '灵器使者', '此乃上古灵器破军刃，今日赠你，且听它的来历。', 28, 1),
		[38, I(GIVE), I(35), I(1)], [162, I(35)], ENDIF, [20, I(0)]])
	return b'\x01' + short_rows([[76, 27]])[2:] + s.body(dat1, dat2)

# ---- db.pak ----
def equip_entry(name, lv, typ, a, d, hp, mp, crit, price, icon, wear=10):
	return jstr(name) + b(lv) + b(typ) + sh(a) + sh(d) + sh(hp) + sh(mp) + b(crit) + b(0) + sh(price) + sh(wear) + b(icon)

def db():
	eq = {0: ('木剑', 1, 0, 5, 0, 0, 0, 0, 50, 0), 1: ('铁剑', 1, 0, 10, 0, 0, 0, 0, 100, 1),
		2: ('青锋剑', 3, 0, 18, 0, 0, 0, 2, 300, 2), 8: ('皮鞭', 1, 1, 5, 0, 0, 0, 0, 50, 3),
		9: ('玉戒指', 1, 4, 0, 0, 0, 0, 3, 80, 6), 14: ('布衣', 1, 2, 0, 2, 20, 0, 0, 40, 4),
		15: ('麻衫', 1, 2, 0, 1, 15, 10, 0, 40, 4), 16: ('皮甲', 2, 2, 0, 5, 40, 0, 0, 150, 4),
		21: ('布帽', 1, 3, 0, 2, 0, 0, 0, 30, 5), 22: ('头巾', 1, 3, 0, 1, 0, 5, 0, 30, 5),
		23: ('铁盔', 2, 3, 0, 4, 10, 0, 0, 120, 5)}
	e = sh(36)
	for i in range(36):
		if i == 35: e += jstr('破军刃') + b(1) + b(5) + sh(1) + sh(1) + sh(0) + sh(0) + b(0) + b(0) + sh(0) + sh(10) + b(0)
		else: e += equip_entry(*eq.get(i, ('旧铁剑', 1, 0, 8, 0, 0, 0, 0, 60, 1)))
	c = sh(3)
	for n, info, rng, use, hp, price, icon in [('金创药', '恢复50点气血', 1, 3, 50, 10, 0),
			('天赋丹', '服用后获得1点天赋', 1, 1, 0, 100, 1), ('大还丹', '全队恢复100点气血', 2, 3, 100, 40, 2)]:
		c += jstr(n) + jstr(info) + b(rng) + b(use) + sh(hp) + b(0) + sh(0) + b(0) + b(0) + sh(price) + b(icon)
	f = sh(8) + b''.join(b(fo) + jstr('0') + b(m) + b(0) for fo, m in [(0, 3), (0, 4), (0, 3), (1, 5), (2, 6), (1, 7), (3, 5), (4, 7)])
	fo = sh(5)
	for row in [(100, 20, 30, 5, 12, 3, 5, 1, 10, 5, 5, 0, 0), (60, 10, 10, 0, 9, 2, 2, 1, 8, 0, 0, 20, 30),
			(40, 5, 10, 0, 4, 1, 1, 0, 5, 0, 0, 5, 5), (400, 30, 0, 0, 80, 4, 10, 2, 12, 5, 5, 150, 200),
			(500, 40, 0, 0, 90, 5, 12, 2, 14, 10, 10, 250, 150)]:
		fo += i32(row[0]) + b''.join(sh(v) for v in row[1:])
	o = sh(2) + jstr('长老令牌') + jstr('长老所赠的信物') + b(8) + jstr('狼牙') + jstr('荒野野狼的獠牙') + b(9)
	kinds = ['攻击', '防御', '气血', '精气', '暴击', '闪避', '抗性']
	cr = sh(21) + b''.join(jstr('%s精魄·%s' % (kinds[i % 7], '一二三'[i // 7])) + b(i % 7) + b((i // 7 + 1) * 3)
		+ sh((i // 7 + 1) * 50) + b(i // 7) for i in range(21))
	# name, info, type, skill, value, levMax, icon (row of 11/42: 0 attack, 1 heal, 2 defence, 3 body)
	tl = [('疗伤术', '习得疗伤术', 15, 1, 0, 1, 1), ('妙手', '疗伤术效果提升10%', 0, 1, 10, 3, 1),
		('凝神', '疗伤术消耗降低10%', 14, 1, 10, 3, 1), ('会心', '暴击提升2%', 11, 99, 2, 3, 0), ('身法', '闪避提升2%', 12, 99, 2, 3, 2),
		('力拔', '攻击提升3%', 7, 99, 3, 3, 0), ('铁骨', '防御提升3%', 8, 99, 3, 3, 2), ('健体', '气血提升5%', 9, 99, 5, 3, 3),
		('聚气', '精气提升5%', 10, 99, 5, 3, 3), ('定心', '抗性提升2%', 16, 99, 2, 3, 2)]
	t = sh(45)
	for r in range(3):
		for k in range(15):
			n, info, typ, sk, val, mx, icon = tl[k] if k < 10 else (tl[k - 5][0] + '·二',) + tl[k - 5][1:]
			t += jstr(n) + jstr(info) + b(typ) + b(sk) + b(val) + b(0) + b(mx) + b(1) + b(99 if k % 5 == 0 else r * 15 + k - 1) + b(icon)
	rt = sh(3) + b''.join(jstr(x) for x in ['0', '3', '2', '5', '4', '1', '3', '2', '5', '4', '0', '3', '2', '5', '4'])
	# Task.task row: type (0 none, 1 kill, 2 get, 3 rob), map, enemy, item, drop %, count, money, exp, potential;
	# then Task.payItem: item code, count, ... (code = type << 10 | id)
	task_row = lambda row, pay=(): sh(len(row)) + b''.join(sh(v) for v in row) + sh(len(pay)) + b''.join(sh(v) for v in pay)
	tk = sh(4) + jstr('山贼之患') + jstr('镇东的山贼拦路抢劫，去教训他。') + b(0) + b(0) + task_row([1, 1, 3, 0, 0, 1, 0, 0, 0])
	tk += jstr('仙山之路') + jstr('荒野北面的仙山，须开启后续章节方可进入。') + b(1) + b(0) + task_row([0, -1, 0, 0, 0, 0, 0, 0, 0])
	tk += jstr('荒野狼患') + jstr('长老托付：除掉荒野的三只野狼。') + b(1) + b(0) + task_row([1, 2, 5, 0, 0, 3, 0, 0, 0], [2 << 10, 4])
	tk += jstr('三颗狼牙') + jstr('长老托付：从荒野的野狼身上取三颗狼牙。') + b(1) + b(0) + task_row([3, 2, 5, 3 << 10 | 1, 100, 3, 50, 0, 0])
	return pack([('equip', e), ('consumable', c), ('fighter', f), ('formula', fo), ('other', o), ('crude', cr),
		('talent', t), ('roleEquipType', rt), ('task', tk)])

def skill_dat():
	props = [[0x4000, 0x4001, I(1), I(0), I(2), I(4), I(100), I(0), I(0), I(0), I(0), I(0), I(0), I(0), I(0), I(0), I(0)],
		[0x4002, 0x4003, I(4), I(1), I(3), I(0), I(30), I(0), I(0), I(0), I(0), I(0), I(0), I(5), I(0), I(0), I(1)]]
	scripts = [[[0, 0, 2], [6, 3, 0, 0, 0, -20, 0, 1], [11, 3, 100, 1], [23, 12]],
		[[0, 0, 3], [8, 2, 0, 0, -20, 0, 1], [11, 3, 100, 0], [23, 10]]]
	out = sh(2)
	for p, rows in zip(props, scripts):
		out += sh(len(p)) + b''.join(sh(v) for v in p) + sh(len(rows))
		out += b''.join(sh(len(r)) + sh(r[0]) + b''.join(sh(I(v)) for v in r[1:]) for r in rows)
	return out + sh(4) + b''.join(jstr(x) for x in ['普通攻击', '对一名敌人造成伤害', '疗伤术', '恢复自身气血']) + sh(0) + sh(0)

def eft_group():
	rows = [[0, 0, 0, 0, 0, 0, 0], [7, 10]]
	return sh(1) + sh(0) + sh(len(rows)) + b''.join(sh(len(r)) + sh(r[0]) + b''.join(sh(I(v)) for v in r[1:]) for r in rows)

EFFECTS = [0, 9, 11, 30, 39]

def models():
	still = lambda f, ax=8, ay=-4: [f, 0, 5, ax, ax, ay, ay]
	hero_fr = [([0, 0, 16, 24], [(k % 3 if k < 6 else 2, 0, -1 if 3 <= k < 6 or k > 5 and k % 2 else 0, 0)]) for k in range(19)]
	hero = model(clips([[0, 0, 16, 24], [16, 0, 16, 24], [32, 0, 16, 24]]), frames(hero_fr),
		motions({0: [still(0)], 1: [still(1)], 2: [still(2)], 3: [still(0), still(3)], 4: [still(1), still(4)], 5: [still(2), still(5)]}))
	sword = model(clips([[0, 0, 32, 16]]), frames([([0, 0, 32, 16], [(0, 0, 0, 0)])]), motions({0: [still(0, 16, -4)]}))
	deity = model(clips([[0, 0, 32, 48]]), frames([([0, 0, 32, 48], [(0, 0, 0, 0)])]))
	sprite_pak = pack([('0', hero), ('21', sword), ('27', deity)])
	fighter = lambda: model(clips([[0, 0, 32, 32]]), frames([([0, 0, 32, 32], [(0, 0, d, 0)]) for d in (0, -1, 0)]),
		offsets([[16, 16, 0, 0]] * 3))
	fighter_pak = pack([(str(m), fighter()) for m in range(3, 8)])
	eff = model(motions({0: [[0, 0, 6, 12, 12, -12, -12]]}))
	effect_pak = pack([(str(k), eff) for k in EFFECTS])
	face = lambda n: model(clips([[0, 0, 16, 16], [16, 0, 16, 16]]), frames([([0, 0, 16, 16], [(k % 2, 0, 0, 0)]) for k in range(n)]))
	face_pak = pack([('0', face(42)), ('1', face(6))])
	return sprite_pak, fighter_pak, effect_pak, face_pak

def write(rel, data):
	p = os.path.join(ROOT, rel)
	os.makedirs(os.path.dirname(p), exist_ok=True)
	with open(p, 'wb') as fh: fh.write(data.encode('utf-8') if isinstance(data, str) else data)

def data_files():
	write('scene/global.dat', scene_global())
	write('scene/sPackage.dat', pack([('1', scene_town()), ('2', scene_field()), ('50', scene_sanctum())]))
	write('data/db.pak', db())
	write('data/skill.dat', skill_dat())
	write('data/eftGroup.dat', eft_group())
	sp, fp, ep, fa = models()
	write('data/sprite.pak', sp); write('data/fighter.pak', fp); write('data/effect.pak', ep); write('data/face.pak', fa)
	town = room([(2, 2, 6, 3), (12, 2, 16, 3)], [(19, 14), (19, 15)])
	field = room([(1, 8, 9, 8), (11, 8, 18, 8)], [(0, 14), (0, 15)])
	write('data/map.pak', pack([('m1', tile_map(town, [('town_floor', 0x8000), ('town_wall', 0)])),
		('m2', tile_map(field, [('grass', 0x8000), ('tree', 0)])),
		('m3', tile_map(room([(1, 1, 18, 3)]), [('cave_floor', 0x8000), ('cave_wall', 0)]))]))
	write('data/deck.pak', pack([('d1', short_rows([[100, 192, 176, 0], [100, 96, 288, 0]])), ('d2', short_rows([[101, 240, 304, 0]]))]))
	write('data/Def_Obj.dat', b(2) + b(7) + b''.join(sh(v) for v in [100, 0, 0, 0, 0, 16, 16, 101, 1, -1, 0, 0, 0, 0]))
	write('data/bomb.pak', pack([('02', short_rows([[0, 160, 352, 1], [0, 192, 208, 3]]))]))
	write('payPoint.txt', '计费点：编号#可重复购买#价格(元)#名称#说明\n开启后续章节须购买第0项\n'
		'0#0#2#开启仙山#开启后续章节\n1#1#2#三倍经验#战斗经验三倍并获得二千金钱\n2#1#2#购买金钱#获得二万五千金钱\n'
		'3#0#2#御剑飞行#开启御剑飞行并获得二千金钱\n4#1#2#天赋点数#全队获得三十点天赋\n5#1#2#死亡复活#全队原地复活\n'
		'6#1#2#秒杀#秒杀全部敌人\n7#1#2#购买等级#全队提升三级\n')
	write('gameInfo.txt', '<help>\n操作说明：\n点击地面，角色走到该处。\n站在人物旁边，点击下方\n的对话按钮与其交谈。\n'
		'左下角按钮打开菜单。\n御剑按钮可以飞行。\n洞天按钮前往铸灵洞天。\n荒野的妖兽靠近会开战。\n/>\n'
		'<about>\n青石奇缘·下山篇\n简单的角色扮演游戏。\n/>\n<game>\n青石奇缘\n/>\n<dis>\n角色扮演\n/>\n'
		'<load>\n长老住在镇北，先去拜见他吧。\n荒野中有存档点，记得保存进度。\n天赋丹可以增加天赋点。\n/>\n')

# ---- placeholder images (ImageMagick) ----
FONT = 'Noto-Sans-CJK-SC'
def img(rel, w, h, bg='#506070', label='', fg='white', size=0, cells=None, border='#202830', extra=()):
	"""A solid box (with a 1-px border) and an optional centred word; cells = (cols, rows, labels, colours)."""
	base = bg if not cells and len(bg) == 7 else 'none'
	cmd = ['convert', '-size', '%dx%d' % (w, h), 'xc:' + base, '-font', FONT]
	if cells:
		cols, rows, labels, colours = cells
		cw, ch = w // cols, h // rows
		for k in range(cols * rows):
			x, y = k % cols * cw, k // cols * ch
			cmd += ['-fill', colours[k % len(colours)], '-stroke', border, '-draw', 'rectangle %d,%d %d,%d' % (x, y, x + cw - 1, y + ch - 1)]
			if k < len(labels) and labels[k]:
				fs = size or max(6, min(ch - 2, (cw - 2) // max(1, len(labels[k])), 18))
				cmd += ['-stroke', 'none', '-fill', fg, '-pointsize', str(fs), '-gravity', 'center',
					'-annotate', '%+d%+d' % (x + cw // 2 - w // 2, y + ch // 2 - h // 2), labels[k]]
	else:
		cmd += ['-fill', bg, '-stroke', border, '-draw', 'rectangle 0,0 %d,%d' % (w - 1, h - 1)]
	cmd += list(extra)
	if label and not cells:
		fs = size or max(6, min(h - 4, (w - 4) // max(1, len(label)), 22))
		cmd += ['-stroke', 'none', '-fill', fg, '-pointsize', str(fs), '-gravity', 'center', '-annotate', '+0+0', label]
	p = os.path.join(ROOT, rel)
	os.makedirs(os.path.dirname(p), exist_ok=True)
	subprocess.check_call(cmd + ['-strip', 'PNG8:' + p])

def box(x0, y0, x1, y1, fill, word='', fs=16, w=320, h=480):
	"""Extra draw commands: a labelled button inside a w x h image."""
	out = ['-gravity', 'NorthWest', '-fill', fill, '-stroke', '#101010', '-draw', 'rectangle %d,%d %d,%d' % (x0, y0, x1, y1)]
	if word:
		out += ['-stroke', 'none', '-fill', 'white', '-pointsize', str(fs), '-gravity', 'center', '-annotate',
			'%+d%+d' % ((x0 + x1 - w) // 2, (y0 + y1 - h) // 2), word]
	return out

def screen(rel, title, *extra):
	"""A full 320x480 menu background with its title and the back button (menuReturn)."""
	img(rel, 320, 480, '#28324a', extra=box(0, 0, 319, 30, '#3c4a6c', title, 18) + box(226, 420, 316, 476, '#8c3030', '返回', 20) + list(extra))

DIG = list('0123456789')
def digits(rel, cw, h, colour, extra=''):
	labels = DIG + ([extra] if extra else [])
	img(rel, cw * len(labels), h, cells=(len(labels), 1, labels, ['#00000000']), fg=colour, border='#00000000', size=h)

PALETTE = ['#3060d0', '#d09030', '#9060c0', '#40a0a0', '#c03030', '#a06030', '#e0e0f0', '#c06020', '#30b0b0', '#708040']
def figure(w, h, colour):
	"""A plain head-and-body silhouette (portraits are drawn mirrored, so they carry no words)."""
	return ['-fill', colour, '-stroke', '#202020', '-draw', 'circle %d,%d %d,%d' % (w // 2, h // 4, w // 2, h // 4 + w // 5),
		'-draw', 'rectangle %d,%d %d,%d' % (w // 5, h // 4 + w // 5 + 2, w - w // 5, h - 1)]

def images():
	g = 'img/%d/%d.png'
	# group 0 battle overlays, 2 decorations, 3 effects, 4 battle fighters
	img(g % (0, 10), 12, 12, '#40c040', '毒'); img(g % (0, 11), 36, 12, '#303030')
	img(g % (0, 20), 34, 17, '#8040c0', '封'); img(g % (0, 23), 35, 57, '#e0e040', '晕')
	img(g % (0, 25), 16, 16, '#4060c0', '降'); img(g % (0, 26), 25, 7, '#c0c0ff')
	img(g % (2, 0), 16, 16, '#707070', '石'); img(g % (2, 1), 16, 16, '#3080e0', '存')
	for k, c in zip(EFFECTS, ['#ffe040', '#40e0ff', '#ffffff', '#c080ff', '#80ffc0']):
		img(g % (3, k), 24, 24, c, '✦', fg='#802000')
	for m, c, w in [(3, '#3060d0', '云'), (4, '#30a050', '青'), (5, '#c03030', '贼'), (6, '#a07040', '木'), (7, '#808080', '狼')]:
		img(g % (4, m), 32, 32, c, w)
		if m > 4:  # enemies are drawn mirrored: mirror the word beforehand
			f = os.path.join(ROOT, g % (4, m)); subprocess.check_call(['convert', f, '-flop', '-strip', 'PNG8:' + f])
	# group 5 portraits and intro art
	for k, n in zip(range(20, 30), ['云天', '商人', '长老', '教头', '山贼', '守关人', '仙人', '铸剑师', '灵器使者', '猎户']):
		img(g % (5, k), 48, 64, '#00000000', border='#00000000', extra=figure(48, 64, PALETTE[k - 20]))
	img(g % (5, 7), 112, 57, cells=(4, 1, ['碑', '书', '卷', '图'], ['#806030']))
	for k in range(12, 16): img(g % (5, k), 100, 200, '#504838', extra=figure(100, 200, '#a08050'))
	img(g % (1, 7), 11, 31, '#fff0a060', border='#00000000'); img(g % (1, 8), 200, 120, '#302050')
	img(g % (6, 0), 120, 24, '#304060', '载入中')
	# group 8 title screen
	img(g % (8, 0), 320, 480, '#1c2440', extra=box(60, 120, 260, 180, '#2c3860', '青石奇缘', 30))
	img(g % (8, 1), 117, 232, cells=(1, 8, ['新游戏', '继续游戏', '游戏设置', '帮助', '关于', '更多', '更多', '退出游戏'], ['#6a3a1a']), size=16)
	img(g % (8, 2), 280, 40, '#3a2a1a'); img(g % (8, 3), 28, 28, '#c08030', '▶')
	img(g % (8, 4), 175, 78, '#404060'); img(g % (8, 5), 31, 30, '#f0a0c0')
	img(g % (8, 6), 240, 100, '#303850', '是否开启音乐？', size=18)
	img(g % (8, 7), 30, 30, '#c0a040'); img(g % (8, 8), 30, 30, '#a04040')
	img(g % (8, 9), 90, 36, cells=(2, 1, ['开启', '关闭'], ['#307030', '#703030']))
	# group 9 world overlays and roamers
	eyes = lambda w, y: ['-fill', 'white', '-draw', 'rectangle %d,%d %d,%d' % (w // 2 - 6, y, w // 2 - 3, y + 3),
		'-draw', 'rectangle %d,%d %d,%d' % (w // 2 + 2, y, w // 2 + 5, y + 3)]
	img(g % (9, 0), 66, 21, cells=(3, 1, [], ['#c02060']), extra=eyes(22, 6) + eyes(66, 6) + eyes(110, 6))
	img(g % (9, 1), 57, 42, '#c02060', extra=eyes(19, 8))
	img(g % (9, 2), 58, 54, cells=(2, 3, ['！', '？'] * 3, ['#e0c020']), fg='#802000'); img(g % (9, 3), 160, 60, '#d0d8e080')
	img(g % (9, 4), 30, 12, '#6080ff'); img(g % (9, 5), 40, 40, '#e04040', '标')
	img(g % (9, 9), 60, 80, '#000000', border='#000000'); img(g % (9, 16), 48, 16, '#202020')
	img(g % (9, 19), 40, 40, '#fff080'); img(g % (9, 20), 42, 5, '#f0a0c0')
	# group 10 map sprites: hero (3 facings), NPCs, flying sword, deity figure
	img(g % (10, 0), 48, 24, cells=(3, 1, ['▼', '▲', '◀'], ['#3060d0']), size=11)
	img(g % (10, 1), 16, 16, '#00000000', border='#00000000'); img(g % (10, 2), 16, 16, '#00000000', border='#00000000')
	for m, c, w in [(3, '#d09030', '商'), (4, '#9060c0', '老'), (5, '#40a0a0', '教'), (6, '#c03030', '贼'), (7, '#808890', '碑'),
			(8, '#a06030', '守'), (9, '#e0e0f0', '仙'), (10, '#c06020', '铸'), (11, '#30b0b0', '灵'), (12, '#708040', '猎')]:
		img(g % (10, m), 16, 24, c, w, fg='black' if m == 9 else 'white', size=12)
	img(g % (10, 21), 32, 16, '#a0d0ff', '剑', fg='black', size=12); img(g % (10, 27), 32, 48, '#e0c040', '灵器', fg='black', size=12)
	img(g % (12, 0), 32, 16, cells=(2, 1, ['！', '？'], ['#ffffff']), fg='black')
	img(g % (12, 1), 32, 16, cells=(2, 1, ['…', '♪'], ['#ffffff']), fg='black')
	# group 11 UI: backgrounds with baked words, buttons, icon strips, digit strips
	u = lambda k: g % (11, k)
	screen(u(80), '菜单'); screen(u(83), '状态', *(box(205, 178, 245, 200, '#3c4a6c', '等级', 14) + box(24, 292, 72, 312, '#3c4a6c', '攻击', 14)
		+ box(170, 292, 218, 312, '#3c4a6c', '暴击', 14) + box(24, 324, 72, 344, '#3c4a6c', '防御', 14)
		+ box(170, 324, 218, 344, '#3c4a6c', '闪避', 14))); screen(u(93), '任务'); screen(u(98), '技能'); screen(u(99), '天赋')
	screen(u(100), '物品·装备'); screen(u(101), '物品'); screen(u(107), '商店', *box(150, 64, 196, 88, '#504020', '金钱', 14))
	screen(u(89), '系统'); screen(u(91), '进度')
	for k, title in [(120, '帮助'), (123, '关于')]:	# these screens write black text
		img(u(k), 320, 480, '#e8e0c8', extra=box(0, 0, 319, 30, '#3c4a6c', title, 18) + box(226, 420, 316, 476, '#8c3030', '返回', 20))
	screen(u(113), '物品'); screen(u(115), '商店'); screen(u(111), '技能')
	screen(u(121), '设置', *(box(30, 260, 95, 360, '#405080', '－', 30) + box(208, 260, 285, 360, '#405080', '＋', 30)
		+ box(100, 220, 200, 250, '#28324a', '音量', 18)))
	img(u(119), 320, 480, '#e8e0c8', extra=box(0, 0, 319, 30, '#3c4a6c', '商城', 18) + box(4, 414, 88, 476, '#307030', '确定', 20)
		+ box(228, 414, 316, 476, '#8c3030', '取消', 20))
	img(u(81), 75, 246, cells=(1, 6, ['状态', '物品', '技能', '天赋', '任务', '系统'], ['#40506c']))
	img(u(82), 75, 246, cells=(1, 6, ['状态', '物品', '技能', '天赋', '任务', '系统'], ['#c08030']))
	sys_words = ['保存游戏', '购买金钱', '购买等级', '三倍经验', '天赋点数', '御剑飞行', '游戏帮助', '游戏设置', '返回标题']
	img(u(90), 303, 234, cells=(2, 9, [w for x in sys_words for w in (x, x)], ['#40506c', '#c08030']), size=16)
	img(u(92), 160, 32, '#e0a04040', border='#e0a040')
	img(u(94), 137, 77, cells=(2, 2, ['主线', '支线', '主线', '支线'], ['#c08030', '#c08030', '#40506c', '#40506c']))
	img(u(95), 166, 60, cells=(1, 2, [], ['#c08030', '#8090a8']))
	img(u(96), 24, 16, '#c08030', '▲', size=12)
	img(u(97), 207, 77, cells=(3, 2, ['云天', '阿青', '侠客', '云天', '阿青', '侠客'], ['#c08030'] * 3 + ['#40506c'] * 3))
	img(u(88), 202, 117, cells=(2, 3, ['云天', '云天', '阿青', '阿青', '侠客', '侠客'], ['#c08030', '#40506c']))
	img(u(42), 72, 144, cells=(2, 4, ['攻', '攻', '疗', '疗', '防', '防', '体', '体'], ['#3080c0', '#606060']))
	img(u(41), 72, 108, cells=(2, 3, ['灵', '灵', '灵', '灵', '灵', '灵'], ['#c0a030', '#606060']))
	img(u(109), 108, 18, cells=(6, 1, ['灵'] * 6, ['#c0a030']))
	img(u(21), 324, 18, cells=(18, 1, ['药', '丹', '还'] + [''] * 15, ['#b04040', '#4080c0', '#40a060']))
	img(u(22), 324, 18, cells=(18, 1, ['剑', '剑', '剑', '鞭', '甲', '冠', '戒', '灵', '令', '牙'] + [''] * 8, ['#607090', '#806040']))
	img(u(10), 120, 30, cells=(4, 1, ['一', '二', '三', '四'], ['#8040c0']))
	img(u(33), 224, 74, cells=(4, 2, ['装备', '药品', '精魄', '其他'] * 2, ['#c08030'] * 4 + ['#40506c'] * 4))
	# two-option pop-ups (cells of 124x124, one per highlighted option; itemEquipPressed taps)
	for k, top, bottom, first in [(40, '装备', '出售', 0), (32, '使用', '出售', 0), (31, '更换', '卸下', 1)]:
		hi = lambda cell, row: '#c08030' if (row == 0) == (cell == first) else '#40506c'
		img(u(k), 248, 124, '#28324a', extra=[a for c in (0, 1) for a in
			box(124 * c + 4, 4, 124 * c + 119, 58, hi(c, 0), top, 20, 248, 124) + box(124 * c + 4, 64, 124 * c + 119, 119, hi(c, 1), bottom, 20, 248, 124)])
	img(u(52), 108, 17, cells=(6, 1, [], ['#e0c020'] * 5 + ['#505050']))
	img(u(84), 83, 36, cells=(1, 3, [], ['#d03030', '#3050d0', '#30b050']))
	img(u(16), 61, 24, cells=(1, 4, [], ['#202020', '#202020', '#d03030', '#3050d0']))
	img(u(106), 60, 177, cells=(2, 3, ['云', '云', '青', '青', '侠', '侠'], ['#3060d0', '#30a050', '#808080']))
	img(u(105), 95, 50, '#00000000', border='#00000000', extra=box(0, 0, 72, 24, '#40506c', '云天', 14, 95, 50)
		+ box(0, 25, 46, 49, '#40506c', '阿青', 14, 95, 50) + box(47, 25, 94, 49, '#40506c', '侠客', 14, 95, 50))
	img(u(103), 80, 60, '#40506c'); img(u(104), 90, 64, '#e0a04040', border='#ffe000')
	img(u(114), 52, 52, '#e0a04030', border='#ffe000'); img(u(108), 72, 36, '#e0a04030', border='#ffe000')
	img(u(87), 204, 51, cells=(4, 1, [], ['#ffe00030', '#ffe00060']))
	img(u(110), 150, 40, '#e0a04040', border='#ffe000')
	for k in (124, 125, 126): img(u(k), 24, 24, '#ffe00060', '▼', fg='#ffe000', size=16)
	img(u(12), 56, 46, '#405080', '菜单'); img(u(13), 60, 48, '#806020', '商城')
	img(u(116), 50, 66, '#3070a0', '御剑'); img(u(117), 54, 66, '#7040a0', '洞天')
	img(u(102), 84, 50, '#308030', '对话')
	img(u(11), 78, 34, cells=(2, 2, ['确定', '返回', '选择', '关闭'], ['#307030', '#8c3030']))
	img(u(39), 60, 24, '#8c5020', '炼器'); img(u(36), 24, 24, '#40506c'); img(u(43), 107, 36, cells=(1, 2, [], ['#c08030', '#40506c']))
	img(u(44), 150, 50, cells=(3, 1, ['云天', '阿青', '侠客'], ['#3060d0', '#30a050', '#808080']), size=14)
	img(u(49), 40, 20, '#308030', '完成', size=14)
	img(u(3), 114, 105, '#4a5870'); img(u(37), 67, 29, '#4a5870'); img(u(38), 67, 29, '#56647c')
	img(u(8), 41, 214, '#3a4660'); img(u(4), 188, 14, '#c08030'); img(u(15), 176, 16, cells=(11, 1,
		['状', '物', '技', '天', '任', '系', '', '', '', '合', '锻'], ['#c08030']), size=12)
	img(u(6), 40, 12, '#c08030'); img(u(7), 100, 22, '#40506ca0'); img(u(62), 160, 40, '#28324ae0', border='#c08030')
	img(u(72), 24, 24, '#28324ae8', border='#c08030'); img(u(1), 14, 14, '#e0c020', '金', fg='black', size=11)
	img(u(2), 42, 19, cells=(3, 1, ['药', '装', '其'], ['#40506c'])); img(u(20), 20, 20, '#c08030')
	img(u(26), 36, 26, cells=(4, 2, ['◀', '▶', '◀', '▶'], ['#40506c'])); img(u(29), 12, 13, '#8090a8')
	img(u(9), 45, 14, '#c08030', '◀', size=12); img(u(122), 127, 92, '#00000000', border='none', extra=[a for i in range(8) for a in ('-fill', '#30b050', '-draw', 'rectangle %d,0 %d,91' % (i * 17, i * 17 + 7))])
	img(u(60), 120, 12, cells=(10, 1, list('一二三四五六七八九十'), ['#00000000']), border='#00000000', size=11)
	img(u(63), 91, 60, '#4a3a2a'); img(u(69), 28, 14, cells=(2, 1, ['金', '金'], ['#e0c020']), fg='black', size=11)
	img(u(71), 145, 67, cells=(1, 3, [], ['#40506c', '#c08030'])); img(u(57), 20, 20, '#308030', '√', size=14)
	for k in (30, 53, 55, 56, 59, 61, 76, 25): img(u(k), 40, 20, '#40506c')
	for k, cw, h, c, x in [(17, 9, 13, 'white', ''), (18, 8, 11, 'white', '/'), (19, 9, 13, '#ffe000', ''), (28, 9, 13, '#ffe000', '')]:
		digits(u(k), cw, h, c, x)
	# map tiles
	for name, c, edge in [('town_floor', '#b0a080', '#b0a080'), ('town_wall', '#6a4a3a', '#3a2a1a'), ('grass', '#60a050', '#60a050'),
			('tree', '#2a5a2a', '#103010'), ('cave_floor', '#7a7088', '#7a7088'), ('cave_wall', '#3a3048', '#1a1028')]:
		img('map/%s.png' % name, 16, 16, c, border=edge)

if __name__ == '__main__':
	data_files()
	if '--data-only' not in sys.argv:
		images()
