#!/usr/bin/env python3
"""Stand-in for the patient back end that PatientApi talks to; the real server can't be had here.

Run: python3 stubs/patient_server.py [port]   (default 8090, on 127.0.0.1)

Data lives in memory. Every answer is HTTP 200 with JSON {"code", "msg", "data"}: code 0 and msg
"ok" on success, code 1 and a message where it refuses; an unknown path answers 404. It checks no
signature (sign-in is not rebuilt) and takes user_id from the query.
"""
import hashlib
import json
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PROFILE_FIELDS = ("first_name", "second_name", "sex", "birthday", "language", "time_zone")


class Refused(Exception):
    pass


class Store:
    def __init__(self, base):
        self.base = base
        self.lock = threading.Lock()
        self.accounts = {}  # account_key -> {"user_id", "password"}
        self.profiles = {}  # user_id -> profile
        self.faces = {}  # user_id -> bytes
        self.files = {}  # file_no -> bytes
        self.records = []

    def register(self, body, user_id):
        key = body["account_key"]
        if key in self.accounts:
            raise Refused("account taken")
        new_id = len(self.accounts) + 1
        self.accounts[key] = {"user_id": new_id, "password": hashlib.md5(body["password"].encode("utf-8")).hexdigest()}
        self.profiles[new_id] = {}
        return {"user_id": new_id}

    def login(self, body, user_id):
        account = self.accounts.get(body["login_key"])
        if account is None or account["password"] != body["password"]:
            raise Refused("wrong account or password")
        return {"user_id": account["user_id"], "token": secrets.token_hex(16)}

    def modify(self, body, user_id):
        if user_id not in self.profiles:
            raise Refused("unknown user")
        self.profiles[user_id].update({k: body[k] for k in PROFILE_FIELDS if k in body})
        return self.profiles[user_id]

    def face(self, data, user_id):
        self.faces[user_id] = data
        return {"url": "%s/face/%d" % (self.base, user_id)}

    def upload(self, data, user_id):
        file_no = "f%d" % (len(self.files) + 1)
        self.files[file_no] = data
        return {"file_no": file_no}

    def add_record(self, body, user_id):
        if body["file_no"] not in self.files:
            raise Refused("unknown file_no")
        record = {"id": len(self.records) + 1, "user_id": user_id, "file_no": body["file_no"],
                  "test_time": int(body["test_time"]), "type": int(body["type"]),
                  "condition": body["condition"], "stoplight": 0}
        self.records.append(record)
        return {"id": record["id"]}

    def get_records(self, query, user_id):
        number = lambda name, default: int(query.get(name, default))
        found = [r for r in self.records if r["user_id"] == user_id
                 and ("type" not in query or r["type"] == number("type", 0))
                 and ("stoplight" not in query or r["stoplight"] == number("stoplight", 0))
                 and number("starttime", r["test_time"]) <= r["test_time"] <= number("endtime", r["test_time"])
                 and (number("id", 0) <= 0 or r["id"] < number("id", 0))]
        found.sort(key=lambda r: r["test_time"] if number("style", 0) == 0 else r["id"], reverse=True)
        size = number("size", 10)
        page = found[number("index", 0) * size:][:size]
        return {"records": [{k: v for k, v in r.items() if k != "user_id"} for r in page]}


# path -> (method, handler, what the handler takes: the JSON body, the raw body or the query)
ROUTES = {
    "/pat/register": ("POST", Store.register, "json"),
    "/pat/login": ("POST", Store.login, "json"),
    "/pat/modify": ("POST", Store.modify, "json"),
    "/pat/face": ("POST", Store.face, "bytes"),
    "/file/upload": ("POST", Store.upload, "bytes"),
    "/record/add": ("POST", Store.add_record, "json"),
    "/record/get": ("GET", Store.get_records, "query"),
}
CONFIG_KEYS = {"pat_register": "/pat/register", "pat_login": "/pat/login", "pat_modify": "/pat/modify",
               "pat_face": "/pat/face", "upload_file": "/file/upload", "add_record": "/record/add",
               "get_record": "/record/get"}


class Handler(BaseHTTPRequestHandler):
    store = None

    def do_GET(self):
        self.handle_call("GET")

    def do_POST(self):
        self.handle_call("POST")

    def handle_call(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        data = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        store = self.store
        if method == "GET" and url.path.startswith("/face/") and url.path[6:].isdigit():
            picture = store.faces.get(int(url.path[6:]))
            return self.send(200, picture, "application/octet-stream") if picture else self.send(404, b"", "text/plain")
        if method == "GET" and url.path == "/config":
            return self.reply(0, "ok", {k: store.base + v for k, v in CONFIG_KEYS.items()})
        route = ROUTES.get(url.path)
        if route is None or route[0] != method:
            return self.send(404, b"", "text/plain")
        try:
            user_id = int(query.get("user_id") or 0)
            arg = {"json": lambda: json.loads(data or b"{}"), "bytes": lambda: data, "query": lambda: query}[route[2]]()
            with store.lock:
                self.reply(0, "ok", route[1](store, arg, user_id))
        except Refused as e:
            self.reply(1, str(e), None)
        except (KeyError, ValueError) as e:
            self.reply(1, "bad request: %s" % e, None)

    def reply(self, code, msg, data):
        self.send(200, json.dumps({"code": code, "msg": msg, "data": data}).encode("utf-8"), "application/json")

    def send(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8090
    Handler.store = Store("http://127.0.0.1:%d" % port)
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("patient back-end stand-in on %s" % Handler.store.base, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
