#!/usr/bin/env python3
"""Stand-in for the app's server, which is not to be had here: it serves the splash ad list and
the ads' pictures from a folder, on 127.0.0.1.

  python3 stubs/adserver/adserver.py FOLDER [PORT]     (PORT 8080 by default, 0 for any free one)

FOLDER/ads.json maps each page's EN_NAME to its ads: {"CN_NAME": ..., "LIST": [ad, ...]}, each ad
with the fields of SplashAdBean and PIC_URL naming a picture file of FOLDER. A POST to
/advert/getAdList with the JSON body {"EN_NAME": page} answers that page's ads (none for an unknown
page), PIC_URL pointing back at this server; a GET of /NAME serves the file FOLDER/NAME.
The first line printed is the address it listens on.
"""
import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse

FOLDER = sys.argv[1]


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        if urlparse(self.path).path != '/advert/getAdList':
            return self.send_error(404)
        request = json.loads(self.rfile.read(int(self.headers.get('Content-Length', 0))) or b'{}')
        with open(os.path.join(FOLDER, 'ads.json'), encoding='utf-8') as f:
            page = json.load(f).get(request.get('EN_NAME'), {})
        ads = page.get('LIST', [])
        base = 'http://%s:%d/' % self.server.server_address[:2]
        for ad in ads:
            ad['PIC_URL'] = base + ad['PIC_URL']
        body = {'COUNT': len(ads), 'CN_NAME': page.get('CN_NAME', ''), 'LIST': ads}
        self.reply('application/json; charset=utf-8',
                   json.dumps({'RSPCD': '200', 'RSPMSG': 'SUCCESS', 'BODY': body}, ensure_ascii=False).encode())

    def do_GET(self):
        name = os.path.basename(urlparse(self.path).path)
        path = os.path.join(FOLDER, name)
        if not name or name == 'ads.json' or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, 'rb') as f:
            self.reply('application/octet-stream', f.read())

    def reply(self, content_type, data):
        self.send_response(200)
        self.send_header('Content-Type', content_type)
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


if __name__ == '__main__':
    server = ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2]) if len(sys.argv) > 2 else 8080), Handler)
    print('listening on http://127.0.0.1:%d' % server.server_address[1], flush=True)
    server.serve_forever()
