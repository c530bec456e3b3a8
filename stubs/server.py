#!/usr/bin/env python3
"""Stand-in for the vendor's data server, which cannot be had here.

It answers the app's GET requests from data.json beside it, by the query's parameters only,
whatever the host and path (the app sends them through Java's http.proxyHost/http.proxyPort,
so each request line holds the whole URL), with 404 where the data has no text in the asked
language. Each request's URL is printed on its own line.

    python3 stubs/server.py [--port N]    (0, the default, takes a free port; the first line says which)
"""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8"))


def trial(crop, area, year):
    for t in DATA["trials"]:
        if (t["crop"], t["area"], t["year"]) == (crop, area, year):
            return t
    return {"reference": "", "results": {}}


def answer(q):
    """(status, body) for the query q; a dict body is sent as JSON."""
    lang = q.get("lang", "")
    if q.get("dbupdate", "").lower() == "y":
        return 200, DATA["dbupdate"]
    if "years" in q:
        return 200, {"years": DATA["years"]}
    if "areas" in q:
        return 200, {"areas": [{"guid": a["guid"], "name": a["name"][lang], "description": a["description"][lang],
                                "location": a["location"]} for a in DATA["areas"]]}
    if "crops" in q:
        return 200, {"crops": [{"guid": c["guid"], "name": c["name"][lang], "source": c["source"][lang]}
                               for c in DATA["crops"]]}
    if "crop" in q:
        t = trial(q["crop"], q.get("area"), q.get("year"))
        if q.get("noparameters", "").lower() == "y":
            varieties = []
            for guid in t["results"]:
                v = DATA["varieties"][guid]
                varieties.append({"guid": guid, "name": v["name"], "issc": v["issc"],
                                  "description": v["description"][lang],
                                  "isreference": "true" if guid == t["reference"] else "false"})
            return 200, {"varieties": varieties}
        params = DATA["parameters"].get(q["crop"], [])
        return 200, {
            "varieties": [{"guid": guid, "paramvalues": [{"type": p["type"], "value": value, "refvalue": ref}
                                                         for p, (value, ref) in zip(params, results)]}
                          for guid, results in t["results"].items()],
            "parameters": [{"guid": p["guid"], "name": p["name"][lang]} for p in params]}
    return 400, "unknown request"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        print(self.path, flush=True)
        query = {k: v[0] for k, v in parse_qs(urlsplit(self.path).query).items()}
        try:
            status, body = answer(query)
        except KeyError:
            # the data has no text in the asked language
            status, body = 404, "no data in language " + query.get("lang", "")
        if isinstance(body, dict):
            data, kind = json.dumps(body, ensure_ascii=False).encode("utf-8"), "application/json"
        else:
            data, kind = body.encode("utf-8"), "text/plain"
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[sys.argv.index("--port") + 1]) if "--port" in sys.argv else 0
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("listening on", server.server_address[1], flush=True)
    server.serve_forever()
