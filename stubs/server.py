#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had.

Speaks the protocol between the native library (src/main/cpp) and the server: POST /q, /upload,
/time, /flag, /fix and GET /files/<name> (uploads, then the pages in stubs/files, each with the
content type of its extension). Write requests (codes 2xxxx) store, change or delete what they
carry and answer "1" ("0" when refused); read requests (1xxxx) answer a JSON matrix of string
rows computed from what is stored plus the seed (stubs/seed.json, loaded into a fresh database), or
an empty body when there are no rows. A write that creates something also sends the new id (or
version) in the header X-Data, the Long "data" of the refresh broadcast.

Start: python3 stubs/server.py   (SPIRIT_PORT, default 8790; SPIRIT_DATA, default a new temp dir)
"""
import json
import mimetypes
import os
import shutil
import sqlite3
import sys
import tempfile
import time
import traceback
from http.server import BaseHTTPRequestHandler, HTTPServer

PORT = int(os.environ.get('SPIRIT_PORT') or 8790)
DATA = os.environ.get('SPIRIT_DATA') or tempfile.mkdtemp(prefix='spirit-')
FILES = os.path.join(DATA, 'files')
PAGES = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'files')  # shipped pages (10309)
SEED = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'seed.json')
# Status texts the screens compare with oooo(9, n); the native library's placeholder is "#9-n".
S6, S7, S11, S12 = '#9-6', '#9-7', '#9-11', '#9-12'

os.makedirs(FILES, exist_ok=True)
fresh = not os.path.exists(os.path.join(DATA, 'spirit.db'))
db = sqlite3.connect(os.path.join(DATA, 'spirit.db'))
db.executescript('''CREATE TABLE IF NOT EXISTS rec(fam TEXT, id INTEGER, data TEXT, PRIMARY KEY(fam, id));
CREATE TABLE IF NOT EXISTS kv(k TEXT PRIMARY KEY, v TEXT);
CREATE TABLE IF NOT EXISTS log(t INTEGER, code TEXT, body TEXT);''')


# ---- storage: rows of a family are JSON objects; ids are per family ----
def q(fam, **match):
    rows = []
    for i, data in db.execute('SELECT id, data FROM rec WHERE fam=? ORDER BY id', (fam,)):
        row = dict(json.loads(data), id=str(i))
        if all(row.get(k) == v for k, v in match.items()):
            rows.append(row)
    return rows


def one(fam, id):
    rows = q(fam, id=id)
    return rows[0] if rows else None


def ins(fam, id=None, **data):
    if id is None:
        id = db.execute('SELECT COALESCE(MAX(id), 0) + 1 FROM rec WHERE fam=?', (fam,)).fetchone()[0]
    db.execute('INSERT INTO rec VALUES(?, ?, ?)', (fam, int(id), json.dumps(data)))
    return str(id)


def upd(fam, id, **data):
    row = one(fam, id)
    if row is None:
        return False
    row.update(data)
    id = int(row.pop('id'))
    db.execute('UPDATE rec SET data=? WHERE fam=? AND id=?', (json.dumps(row), fam, id))
    return True


def dele(fam, **match):
    rows = q(fam, **match)
    for row in rows:
        db.execute('DELETE FROM rec WHERE fam=? AND id=?', (fam, int(row['id'])))
    return len(rows)


def kv(k):
    row = db.execute('SELECT v FROM kv WHERE k=?', (k,)).fetchone()
    return row[0] if row else ''


def setkv(**pairs):
    for k, v in pairs.items():
        db.execute('INSERT OR REPLACE INTO kv VALUES(?, ?)', (k, v if isinstance(v, str) else json.dumps(v)))
    return True


def take(args, names):
    """The slots named, in order; a missing slot refuses the request."""
    names = names.split()
    if len(args) < len(names):
        raise IndexError('missing slot')
    return dict(zip(names, args))


def now():
    return time.strftime('%Y-%m-%d %H:%M')


def label(lst, key):
    return next((r['label'] for r in q('list', list=lst, key=key)), '')


def member_name(key):
    row = one('member', key)
    return row['name'] if row else ''


def values(payload):
    """[[fieldId, value], ...] as sent by the forms; rows without an id are not fields."""
    return {r[0]: r[1] for r in json.loads(payload) if r and r[0]}


# ---- reads: code -> args -> rows ----
def day(r):
    return [r['id'], r['date'], r['t1'], r['t2'], r['t3'], r['t4'], r['leave'], r['amount']]


def rec_row(r):  # 10607 / 19902: 14 columns, handed whole to BottomSheetHost
    return [r['id'], r['id'], r['ver'], r['outlet'], r['ver'], r['state'], r['name'], '',
            r['created'], r['updated'], label('5', r['outlet']), r['closed'], r['comment'], r['cat']]


def review_rows(done):  # 10608: 13 columns, handed whole to TargetActivity28
    if done == '0':
        return [[r['id'], r['id'], r['ver'], r['outlet'], r['name'], kv('account'), '', '', r['submitted'], '',
                 label('5', r['outlet']), r['id'], r['ver']] for r in q('rec', state='pending')]
    rows = []
    for v in q('review'):
        r = one('rec', v['rec'])
        if r:
            rows.append([v['id'], r['id'], v['ver'], r['outlet'], r['name'], kv('account'), v['decision'],
                         v['comment'], r['submitted'], v['at'], label('5', r['outlet']), r['id'], v['ver']])
    return rows


def claim_fields(claim):
    defs = {r['key']: r for r in q('list', list='13')}
    c = one('claim', claim)
    return [defs[k] for k in (c or {}).get('fields', []) if k in defs]


def field_row(f):
    return [f['key'], f['label'], f['cat'], f['max'], f['dec'], f['hint'], f['req']]


def filled_fields(sub):  # 104101: the fields of a submission's claim, col 8 = the value it sent (20407)
    s = one('sub', sub)
    return [field_row(f) + ['', s['values'].get(f['key']) or f['hint']] for f in claim_fields(s['claim'])] if s else []


def item_detail(item):  # 10409 / 104091
    it = one('item', item)
    cl = it and one('claim', it['claim'])
    if not cl:
        return []
    return [[it['c'], label('0', cl['d']), '', it['e'], it['f'], it['d'], it['g'], it['h'], cl['h'], cl['i']]]


def joined():  # 10406: what 20407 sent, newest first; col 0 is the submission
    rows = []
    for s in reversed(q('sub')):
        it, cl = one('item', s['item']), one('claim', s['claim'])
        if it and cl:
            rows.append([s['id'], it['id'], it['c'], it['d'], it['e'], it['f'], it['g'], s['state'], it['h'], cl['g']])
    return rows


def search(text):  # 10408
    rows = []
    for it in q('item'):
        cl = one('claim', it['claim'])
        if cl and text.lower() in ' '.join((it['c'], it['d'], cl['c'])).lower():
            rows.append([it['id'], cl['id'], it['c'], it['d'], '', it['f'], it['g'], it['e']])
    return rows


def target_label(l11, key):  # list-11 code "1": keys of Global list 2; "0": members (item picker)
    if l11 == '1':
        return label('2', key)
    return '#9-28' if key == '0' else member_name(key)


def photo_name(a):  # 10618: a plain name, not a matrix; CellView adds "-1.jpg"
    r = one('rec', a[0])
    return r['values'].get(a[2], '') if r else ''


R = {
    '10000': lambda a: [[r['key'], r['label']] for r in q('list', list=a[0])],
    '10007': lambda a: [[r['id'], r['name']] for r in q('team') if a[1].lower() in r['name'].lower()],
    '10101': lambda a: [[kv(k) for k in ('account', 'f90', 'f3', 'f91', 'f92', 'k2', 'k5', 'k4')]],
    '10103': lambda a: [[kv('t_name'), kv('t_kind'), label('2', kv('t_kind')), '', '',
                         kv('t_leader'), member_name(kv('t_leader'))]],
    '10104': lambda a: [[r['id'], r['name'], r['phone']] for r in q('contact')][:int(a[1])],
    '10106': lambda a: [[r['id'], r['name'], r['default']] for r in q('product')],
    '103051': lambda a: [[r['id'], r['text']] for r in q('entry') if not one('product', r['id'])],
    '10301': lambda a: [day(r) for r in q('day', kind=a[0])],
    '19801': lambda a: [day(r) for r in q('day', kind=a[0])],
    '10302': lambda a: [day(r) for r in q('day', member=a[0], status=a[1])],
    '10304': lambda a: [[r['id'], r['start'], r['end']] for r in q('pair')],
    '10305': lambda a: [[r['id']] + [r['c%d' % i] for i in range(1, 7)] for r in q('rank')],
    '10309': lambda a: [[r['path']] for r in q('page', cat=a[0])],
    '10311': lambda a: [[r['slot'], r['row']] for r in q('mark', sched=a[0], grp=a[1])],
    '10312': lambda a: [[r['id'], r['name'], r['grp'], r['prefix']] for r in q('sched')],
    '10313': lambda a: [[r['key'], r['start'], r['end']] for r in q('slot', grp=a[0])],
    '10314': lambda a: [[r['c0'], r['c1'], r['c2']] for r in q('row3', kind=a[0])],
    '10401': lambda a: [[r['id'], r['c'], r['e'], r['f'], r['g'], r['locked']] for r in reversed(q('claim'))],
    '10403': lambda a: [[r['id'], r['c'], r['e'], r['f'], r['d'], r['h'], r['i'], r['g']] for r in q('claim', id=a[0])],
    '10404': lambda a: [[r['id'], r['c']] for r in q('item', claim=a[0])],
    '10405': lambda a: [[r['id'], r['c'], r['d'], r['e'], r['f'], r['g'], r['h']] for r in q('item', id=a[0])],
    '10406': lambda a: joined(),
    '10408': lambda a: search(a[0]),
    '10409': lambda a: item_detail(a[0]),
    '104091': lambda a: item_detail(a[0]),
    '104101': lambda a: filled_fields(a[0]),
    '10411': lambda a: [[r['id'], r['lng'], r['lat'], r['alt'], r['acc']] for r in q('loc', item=a[0])],
    '10412': lambda a: [[r['h']] for r in q('claim', id=a[0]) if r['h']],
    '10413': lambda a: [field_row(f) for f in claim_fields(a[0])],
    '10501': lambda a: [[''] + json.loads(kv('r10501'))],
    '10502': lambda a: [json.loads(kv('r10502'))],
    '10504': lambda a: [[r['id'], r['code'], r['name'], r['id']] for r in q('member')],
    '105031': lambda a: [[r['id'], r['c1'], r['c2'], r['c3']] for r in q('entry31', member=a[0])],
    '10503': lambda a: [[r['id'], r['c1'], r['c2'], r['c3']] for r in q('entry31', member=a[0], id=a[1])],
    '10505': lambda a: [[r['key'], r['text']] for r in q('switch')],
    '10601': lambda a: [[r['id'], r['name'], r['state'], r['created']] for r in q('order')],
    '10603': lambda a: [[g['l10'], g['l11'], k, target_label(g['l11'], k)]
                        for g in q('group', order=a[0], no=a[1]) for k in g['keys']],
    '10607': lambda a: [rec_row(r) for r in reversed(q('rec', cat=a[0]))],
    '19902': lambda a: [rec_row(r) for r in reversed(q('rec', cat=a[0]))],
    '10608': lambda a: review_rows(a[0]),
    '10610': lambda a: [[r['fid'], r['type'], r['label'], r['max'], r['dec'], r['hint'], r['req'], r['code']]
                        for r in q('form', outlet=a[0])],
    '10612': lambda a: [[k, v] for r in q('rec', id=a[0]) for k, v in r['values'].items()],
    '10618': photo_name,
    '10619': lambda a: [[v['at'], v['comment']] for v in q('review', rec=a[0])],
    '10620': lambda a: [[g['no'], g['l10'], g['l11']] for g in sorted(q('group', order=a[0]), key=lambda g: int(g['no']))],
    '10621': lambda a: [[r['key'], r['label'], r['note']] for r in q('list', list='6')],
    '10622': lambda a: [[r['id'], r['c'], r['k6'], r['k4'], r['state'], r['d'], r['created'], r['member'],
                         member_name(r['member'])] for r in q('task')],
}
# Lists whose last two slots are page and page size (the client writes the page into the
# second-to-last slot); a size of 0 means no paging.
PAGED = {'10301', '19801', '10302', '10304', '10305', '103051', '10401', '10404', '10406', '10408',
         '10504', '105031', '10607', '19902', '10608'}


def page(rows, a):
    try:
        p, n = max(int(a[-2]), 1), int(a[-1])
    except (IndexError, ValueError):
        return rows  # e.g. 10504 sent without paging slots
    return rows[(p - 1) * n:p * n] if n > 0 else rows


# ---- writes: code -> args -> True / False / new id (sent as X-Data) ----
def step(fam, id, need, **data):
    """Changes row id only while it matches need (e.g. a state), else refuses."""
    return bool(q(fam, id=id, **need)) and upd(fam, id, **data)


def rec_step(id, need, **data):  # records of BottomSheetHost / TargetActivity28
    return step('rec', id, need, updated=now(), **data)


def rec_new(a):
    d = take(a, 'outlet name payload')
    return ins('rec', cat='-1', state=S11, outlet=d['outlet'], name=d['name'], ver='1', values=values(d['payload']),
               created=now(), updated=now(), submitted='', closed='', comment='')


def rec_save(a):
    d = take(a, 'id ver outlet name payload')
    r = one('rec', d['id'])
    return bool(r) and upd('rec', d['id'], outlet=d['outlet'], name=d['name'], updated=now(),
                           values=dict(r['values'], **values(d['payload'])))


def rec_revise(id):
    r = one('rec', id)
    ver = str(int(r['ver']) + 1) if r else ''
    return rec_step(id, {'state': S12}, state=S11, cat='-1', ver=ver) and ver


def review(a):
    d = take(a, 'id ver p11 p12 decision comment code')
    ok = d['decision'] == '1'
    return rec_step(d['id'], {'state': 'pending'}, state=S12 if ok else S11, cat='1' if ok else '2', comment=d['comment']) \
        and ins('review', rec=d['id'], ver=d['ver'], decision=d['decision'], comment=d['comment'], code=d['code'], at=now())


def photo(a):  # 20702 with the file that /upload stored under its own name (upload_name)
    d = take(a, 'id ver field')
    r = one('rec', d['id'])
    name = '-'.join((d['id'], d['ver'], d['field']))
    if not (r and upload_name):
        return False
    shutil.copyfile(os.path.join(FILES, upload_name), os.path.join(FILES, name + '-1.jpg'))
    return upd('rec', d['id'], values=dict(r['values'], **{d['field']: name}))


def submit_form(a):  # 20407: the form of a claim filled in for one of its items
    d = take(a, 'claim item payload')
    if not (one('claim', d['claim']) and one('item', d['item'])):
        return False
    dele('sub', claim=d['claim'], item=d['item'])
    return ins('sub', claim=d['claim'], item=d['item'], values=values(d['payload']), state='1')


def group_save(a):  # 20628: a new group (no = "") or the targets of group no
    d = take(a, 'order no l10 l11 keys')
    if not one('order', d['order']):
        return False
    keys = json.loads(d['keys'])
    if d['no']:
        g = q('group', order=d['order'], no=d['no'])
        return bool(g) and upd('group', g[0]['id'], l10=d['l10'], l11=d['l11'], keys=keys)
    return ins('group', order=d['order'], no=str(len(q('group', order=d['order'])) + 1),
               l10=d['l10'], l11=d['l11'], keys=keys)


def group_del(a):  # 20607: groups are numbered 1..n, as the client counts them
    if not dele('group', order=a[0], no=a[1]):
        return False
    for n, g in enumerate(sorted(q('group', order=a[0]), key=lambda g: int(g['no'])), 1):
        upd('group', g['id'], no=str(n))
    return True


def mark(a, on):  # 20310 sets a mark, 20311 clears it
    m = take(a, 'sched grp row slot')
    n = dele('mark', **m)
    return ins('mark', **m) if on else n > 0


def product_add(a):  # 20308: an entry of the 103051 list joins the 10106 list
    e = one('entry', a[0])
    if not e or one('product', a[0]) or len(a) < 2:
        return False
    ins('product', id=a[0], name=e['text'], default='0')
    return a[1] != '1' or product_default(a[0])


def product_default(id):
    p = one('product', id)
    if not p or p['default'] == '1':
        return False
    for r in q('product'):
        upd('product', r['id'], default='1' if r['id'] == id else '0')
    return True


def product_del(id):
    p = one('product', id)
    return bool(p and p['default'] != '1' and len(q('product')) > 1) and dele('product', id=id) > 0


W = {
    # settings and account (StatusFragment rows, TargetActivity14/39/46, DialogHelper)
    '20101': lambda a: a[0] in ('2', '4', '5'),
    '20102': lambda a: bool(a[0] and a[1] and a[2]) and setkv(**{'k' + a[2]: a[0]}),
    '20105': lambda a: setkv(**take(a, 't_name t_kind t_note t_leader')),
    '20106': lambda a: setkv(**{'f' + a[1]: a[0]}),
    '201061': lambda a: setkv(**{'f' + a[1]: a[0]}),
    '20107': lambda a: True,  # carries nothing; kept in the log only
    '20501': lambda a: setkv(r10501=a[:5]) if len(a) >= 5 else False,
    '20507': lambda a: setkv(r10502=a[:4]) if len(a) >= 4 else False,
    '20511': lambda a: setkv(t_pick=a[0]),
    '20513': lambda a: setkv(switches=[a[0], json.loads(a[1])]),
    '20512': lambda a: bool(one('team', a[0])) and setkv(flag0='1', team=a[0]),
    '20502': lambda a: kv('flag0') == '1' and setkv(flag0='0', team=''),
    '20510': lambda a: dele('member', id=a[0]) > 0,
    '20505': lambda a: upd('request', a[0], **take(a[1:], 'c1 c2 c3')),
    '20503': lambda a: bool(one('entry31', a[1])) and upd('entry31', a[1], c3=a[2]),
    '20701': lambda a: ins('note', parent=a[0], rec=a[1], text=a[2]),
    '20506': lambda a: dele('request', id=a[0]) > 0,
    # ProductListActivity / AlertListActivity
    '20308': product_add,
    '20312': lambda a: product_del(a[0]),
    '20313': lambda a: product_default(a[0]),
    # time pairs (TargetActivity24/20), ranks (TargetActivity16; 20304/20305 for the editor TA19)
    '20301': lambda a: ins('pair', **take(a, 'start end')),
    '20302': lambda a: upd('pair', a[0], **take(a[1:], 'start end')),
    '20303': lambda a: len(q('pair')) > 1 and dele('pair', id=a[0]) > 0,
    '20304': lambda a: ins('rank', **take(a, 'c1 c2 c3 c4 c5 c6')),
    '20305': lambda a: upd('rank', a[0], **take(a[1:], 'c1 c2 c3 c4 c5 c6')),
    '20306': lambda a: dele('rank', id=a[0]) > 0,
    # marks grid (TargetActivity35)
    '20310': lambda a: mark(a, True),
    '20311': lambda a: mark(a, False),
    # claims, their items and fields (TargetActivity07/08/10/02, RecordActivity)
    '20401': lambda a: ins('claim', locked='0', **take(a, 'c e f g d h i')),
    '20402': lambda a: upd('claim', a[0], **take(a[1:], 'c e f g d h i')),
    '20406': lambda a: upd('claim', a[0], locked='1'),
    '20412': lambda a: upd('claim', a[0], locked='0'),
    '20410': lambda a: upd('claim', a[0], fields=json.loads(a[1])),
    '20403': lambda a: bool(one('claim', a[0])) and ins('item', claim=a[0], **take(a[1:], 'c d e f g h')),
    '20404': lambda a: upd('item', a[0], **take(a[1:], 'c d e f g h')),
    '20405': lambda a: bool(one('item', a[0])) and ins('loc', item=a[0], **take(a[1:], 'lng lat alt acc speed')),
    '20407': submit_form,
    '20413': lambda a: step('sub', a[0], {'item': a[1]}, state='0'),
    # orders and groups (TargetActivity25/27)
    '20601': lambda a: ins('order', name=a[0], state=S6, created=now()),
    '20602': lambda a: upd('order', a[0], name=a[1]),
    '20603': lambda a: step('order', a[0], {'state': S6}, state=S7),
    '20604': lambda a: dele('group', order=a[0]) >= 0 and dele('order', id=a[0]) > 0,
    '20607': group_del,
    '20628': group_save,
    # tasks (TargetActivity29/33)
    '20629': lambda a: ins('task', state=S6, created=now(), **take(a, 'c k6 k4 d member')),
    '20630': lambda a: upd('task', a[0], **take(a[1:], 'c k6 k4 d member')),
    '20610': lambda a: step('task', a[0], {'state': S6}, state=S7),
    '20611': lambda a: dele('task', id=a[0]) > 0,
    # records: draft #9-11 -> pending -> #9-12 (approved) or back to draft; cancel; category 6 -> 7
    '20619': rec_new,
    '20620': rec_save,
    '20621': lambda a: bool(q('rec', id=a[0], state=S11)) and dele('rec', id=a[0]) > 0,
    '20622': lambda a: rec_step(a[0], {'state': S11}, state='pending', cat='0', submitted=now()),
    '206221': lambda a: rec_revise(a[0]),
    '20623': review,
    '20624': lambda a: rec_step(a[0], {'state': S12}, state='cancelled', cat='3', closed=now()),
    '20631': lambda a: rec_step(a[0], {'cat': '6'}, state='done', cat='7', closed=now()),
    '20702': photo,
}
upload_name = None


def handle(body):
    """A /q request: (reply body, X-Data or None)."""
    req = json.loads(body)
    code, a = str(req[0]), [str(x) for x in req[2:]]
    if code in R:
        try:
            rows = R[code](a)
        except (IndexError, KeyError, ValueError, TypeError):
            traceback.print_exc()
            return '', None
        if isinstance(rows, str):
            return rows, None
        rows = page(rows, a) if code in PAGED else rows
        return (json.dumps([[str(c) for c in r] for r in rows], ensure_ascii=False) if rows else ''), None
    if code in W:
        try:
            res = W[code](a)
        except (IndexError, KeyError, ValueError, TypeError):
            traceback.print_exc()
            res = False
        if res:
            db.execute('INSERT INTO log VALUES(?, ?, ?)', (int(time.time() * 1000), code, body))
        db.commit()
        return ('1' if res else '0'), (res if isinstance(res, str) else None)
    raise LookupError('unknown code ' + code)


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body=b'', extra=None, kind='text/plain; charset=utf-8'):
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        if extra:
            self.send_header('X-Data', extra)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        name = os.path.basename(self.path)
        path = next((p for p in (os.path.join(FILES, name), os.path.join(PAGES, name)) if os.path.isfile(p)), None)
        if not self.path.startswith('/files/') or not name or not path:
            return self.reply(404)
        with open(path, 'rb') as f:
            self.reply(200, f.read(), kind=mimetypes.guess_type(name)[0] or 'application/octet-stream')

    def do_POST(self):
        global upload_name
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            extra = None
            if self.path == '/q':
                out, extra = handle(raw.decode('utf-8'))
            elif self.path == '/upload':
                text, _, data = raw.partition(b'\n')
                upload_name = os.path.basename(self.headers.get('X-File') or '') or None
                if upload_name:
                    with open(os.path.join(FILES, upload_name), 'wb') as f:
                        f.write(data)
                try:
                    out, extra = handle(text.decode('utf-8'))
                finally:
                    upload_name = None
            elif self.path == '/time':
                code = str(json.loads(raw.decode('utf-8'))[0])
                out = str(db.execute('SELECT COALESCE(MAX(t), 0) FROM log WHERE code=?', (code,)).fetchone()[0])
            elif self.path == '/flag':
                out = '1' if kv('flag' + raw.decode().strip()) == '1' else '0'
            elif self.path == '/fix':
                fix = json.loads(raw.decode('utf-8'))
                ins('fix', at=now(), **take([str(x) for x in fix], 'lat lng acc distance src'))
                db.execute('INSERT INTO log VALUES(?, ?, ?)', (int(time.time() * 1000), 'fix', raw.decode()))
                db.commit()
                out = '1'
            else:
                return self.reply(404)
        except Exception:
            traceback.print_exc()
            return self.reply(400)
        self.reply(200, out.encode('utf-8'), extra)


def load_seed():
    with open(SEED, encoding='utf-8') as f:
        seed = json.load(f)
    setkv(**seed['kv'])
    for fam, rows in seed['rec'].items():
        for row in rows:
            ins(fam, **row)
    db.commit()


if __name__ == '__main__':
    if fresh:
        load_seed()
    print('spirit stand-in on 127.0.0.1:%d, data in %s' % (PORT, DATA), file=sys.stderr, flush=True)
    HTTPServer(('127.0.0.1', PORT), Handler).serve_forever()
