#!/usr/bin/env python3
# Stand-in server for runs and tests here: it stands in for the app's media API
# (ApiClient.API_URL: program/all/<id>, movies/all/, songs/all/) and for Instagram's
# "?__a=1" JSON pages (<username>/?__a=1 and p/<shortcode>/?__a=1), which cannot be
# reached from here. Everything it serves comes from media_data.json beside this file;
# the media files it points to are served from the media/ folder beside this file.
#
# Start:  python3 stubs/server/media_server.py PORT     (binds 127.0.0.1 only; PORT 0 picks
#         a free port). It prints "media_server listening on http://127.0.0.1:PORT" to stderr
#         once ready, and serves until killed.
# Python 3 standard library only.

import json
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA_FILE = os.path.join(HERE, "media_data.json")
MEDIA_DIR = os.path.join(HERE, "media")

CONTENT_TYPES = {
    ".jpg": "image/jpeg",
    ".jpeg": "image/jpeg",
    ".png": "image/png",
    ".mp4": "video/mp4",
}


def load_data():
    with open(DATA_FILE, encoding="utf-8") as f:
        data = json.load(f)
    return {
        "programs": {p["_id"]: p for p in data["programs"]},
        "movies": data["movies"],
        "songs": data["songs"],
        "users": {u["username"].lower(): u for u in data["instagram"]["users"]},
        "posts": {p["shortcode"]: p for p in data["instagram"]["posts"]},
    }


DATA = load_data()


def page_of(episodes, query):
    """Page P (1-based, default 1) of size N; without size, the whole list.
    Returns None when pageNo or size is not a positive integer."""
    if "size" not in query and "pageNo" not in query:
        return episodes
    try:
        page = int(query.get("pageNo", ["1"])[0])
        size = int(query["size"][0]) if "size" in query else len(episodes)
    except ValueError:
        return None
    if page < 1 or size < 1:
        return None
    start = (page - 1) * size
    return episodes[start:start + size]


class Handler(BaseHTTPRequestHandler):
    server_version = "media_server/1"

    # ---- replies ----

    def send_body(self, code, content_type, body):
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def send_json(self, obj, code=200):
        self.send_body(code, "application/json; charset=utf-8",
                       json.dumps(obj).encode("utf-8"))

    def send_not_found(self):
        self.send_body(404, "text/plain; charset=utf-8", b"Not Found")

    def media_url(self, name):
        host = self.headers.get("Host") or "%s:%d" % self.server.server_address[:2]
        return "http://" + host + "/media/" + name

    # ---- routes ----

    def do_GET(self):
        parts = urlsplit(self.path)
        segs = [unquote(s) for s in parts.path[1:].rstrip("/").split("/")]
        query = parse_qs(parts.query)

        if query.get("__a") == ["1"]:
            return self.instagram(segs)
        if len(segs) == 2 and segs[0] == "media":
            return self.media(segs[1])
        if len(segs) == 3 and segs[:2] == ["program", "all"]:
            return self.program(segs[2], query)
        if segs == ["movies", "all"]:
            return self.send_json({"status": True, "data": DATA["movies"]})
        if segs == ["songs", "all"]:
            return self.send_json({"status": True, "data": DATA["songs"]})
        return self.send_json({"status": False})

    def program(self, program_id, query):
        program = DATA["programs"].get(program_id)
        if program is None:
            return self.send_json({"status": False})
        episodes = page_of(program["episodes"], query)
        if episodes is None:
            return self.send_json({"status": False})
        self.send_json({
            "status": True,
            "program": {"_id": program["_id"], "pg_name": program["pg_name"]},
            "episodes": episodes,
        })

    def instagram(self, segs):
        if len(segs) == 1:
            user = DATA["users"].get(segs[0].lower())
            if user is None:
                return self.send_not_found()
            return self.send_json({"graphql": {"user": {
                "username": user["username"],
                "profile_pic_url_hd": self.media_url(user["profile_pic"]),
            }}})
        if len(segs) == 2 and segs[0] == "p":
            post = DATA["posts"].get(segs[1])
            if post is None:
                return self.send_not_found()
            media = {
                "__typename": post["typename"],
                "shortcode": post["shortcode"],
                "display_url": self.media_url(post["display"]),
            }
            if post["typename"] == "GraphVideo":
                media["video_url"] = self.media_url(post["video"])
                media["dash_info"] = {"is_dash_eligible": False,
                                      "video_dash_manifest": None,
                                      "number_of_representations": 0}
            return self.send_json({"graphql": {"shortcode_media": media}})
        return self.send_not_found()

    def media(self, name):
        name = os.path.basename(name.replace("\\", "/"))
        path = os.path.join(MEDIA_DIR, name)
        if name in ("", ".", "..") or not os.path.isfile(path):
            return self.send_not_found()
        with open(path, "rb") as f:
            body = f.read()
        ext = os.path.splitext(name)[1].lower()
        self.send_body(200, CONTENT_TYPES.get(ext, "application/octet-stream"), body)

    def log_message(self, fmt, *args):
        pass  # quiet


def main():
    if len(sys.argv) != 2:
        sys.stderr.write("usage: python3 media_server.py PORT\n")
        sys.exit(2)
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    server.daemon_threads = True
    sys.stderr.write("media_server listening on http://127.0.0.1:%d\n" % server.server_address[1])
    sys.stderr.flush()
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
