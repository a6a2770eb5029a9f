#!/usr/bin/python3
"""Stand-in for a network document camera, on 127.0.0.1 (run it inside the loopback-only
network namespace, beside the program).

- mDNS (python3-zeroconf): announces NAME under the service type the program listens for, with
  the TXT properties it reads.
- HTTP on port 80 (http.server): /private.fcgi?{json} needs Basic authentication with USER and
  PASSWORD and applies each command; /public.fcgi?{"key_status":1} reports the camera's state.
- RTSP on port 554 (GStreamer's RTSP server): H.264 of a test picture at the size the last
  "codec" command chose.

A zoom button press is given on standard input, one line each: "in" or "out". It is reported
once, by the key_status answer that follows the program's next key_lock command.

Usage: netcam.py NAME [USER PASSWORD]
"""
import base64
import json
import socket
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

import gi
gi.require_version("Gst", "1.0")
gi.require_version("GstRtspServer", "1.0")
from gi.repository import GLib, Gst, GstRtspServer  # noqa: E402
from zeroconf import ServiceInfo, Zeroconf  # noqa: E402

SERVICE = "_ipevoIpCam._tcp.local."
H264_PATH = "/h264"
RESOLUTIONS = {1: (1920, 1080), 2: (1600, 900), 3: (1280, 720), 4: (1024, 576)}
TXT = {
    "h264_resolution_list": ",".join("%dx%d" % r for r in RESOLUTIONS.values()),
    "h264_path": H264_PATH,
    "ev_range": "0;15",
    "wb_range": "2800;6500",
    "focus_range": "0;1000",
}

name = sys.argv[1] if len(sys.argv) > 1 else "Stub Camera"
user, password = (sys.argv[2], sys.argv[3]) if len(sys.argv) > 3 else ("admin", "admin")

lock = threading.Lock()
state = {"led": 0, "ev": 7, "ev_lock": 0, "wb_auto": 1, "wb": 3000, "focus_auto": 1,
         "focus": 150, "focus_continue": 1, "codec": 1, "key_lock": 0}
focusing_until = 0.0
pending_press = 0          # key_status bit of a zoom button press not yet reported
press_armed = False        # a key_lock command came since the last key_status answer


def key_status():
    """The semicolon-separated hex fields, as the program parses them."""
    global pending_press, press_armed
    keys = 0x0040          # power frequency: 60 Hz
    if press_armed and pending_press:
        keys |= pending_press
        pending_press = 0
    press_armed = False
    focus = (state["focus"] & 0x07FF) | (0x2000 if time.time() < focusing_until else 0)
    focus |= (0x4000 if state["focus_continue"] else 0) | (0x8000 if state["focus_auto"] else 0)
    wb = (state["wb"] & 0x7FFF) | (0x8000 if state["wb_auto"] else 0)
    return "%x;%x;%x;%x;0;0;%x" % (keys, focus, state["led"], state["ev"] & 0x000F, wb)


class Handler(BaseHTTPRequestHandler):
    disable_nagle_algorithm = True   # headers and body leave at once, not 40 ms apart

    def do_GET(self):
        global focusing_until, press_armed
        path, _, query = self.path.partition("?")
        try:
            request = json.loads(unquote(query)) if query else {}
        except ValueError:
            return self.answer(400, {"error": "bad query"})
        if path == "/public.fcgi" and "key_status" in request:
            time.sleep(0.005)        # the camera's own time to look up its state
            with lock:
                return self.answer(200, {"key_status": key_status()})
        if path != "/private.fcgi":
            return self.answer(404, {"error": "not found"})
        wanted = "Basic " + base64.b64encode(("%s:%s" % (user, password)).encode()).decode()
        if self.headers.get("Authorization") != wanted:
            self.send_response(401)
            self.send_header("WWW-Authenticate", 'Basic realm="camera"')
            self.send_header("Content-Length", "0")
            self.end_headers()
            return
        with lock:
            for key, value in request.items():
                if key == "do_focus":
                    focusing_until = time.time() + 2
                elif key == "key_lock":
                    press_armed = True
                    state[key] = value
                elif key in state:
                    state[key] = int(value)
                    if key == "codec":
                        rtsp_factory.set_launch(pipeline())
        self.answer(200, {"result": 0})

    def answer(self, code, body):
        data = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("netcam http: %s\n" % (fmt % args))


def pipeline():
    width, height = RESOLUTIONS.get(state["codec"], RESOLUTIONS[1])
    return ("( videotestsrc is-live=true pattern=ball ! video/x-raw,width=%d,height=%d,framerate=15/1"
            " ! x264enc tune=zerolatency speed-preset=ultrafast key-int-max=15"
            " ! rtph264pay name=pay0 pt=96 config-interval=1 )" % (width, height))


def read_presses():
    global pending_press
    for line in sys.stdin:
        with lock:
            pending_press = {"in": 0x0002, "out": 0x0020}.get(line.strip(), 0)


Gst.init(None)
rtsp = GstRtspServer.RTSPServer()
rtsp.set_address("127.0.0.1")
rtsp.set_service("554")
rtsp_factory = GstRtspServer.RTSPMediaFactory()
rtsp_factory.set_launch(pipeline())
rtsp_factory.set_shared(False)
rtsp.get_mount_points().add_factory(H264_PATH, rtsp_factory)
rtsp.attach(None)

http = ThreadingHTTPServer(("127.0.0.1", 80), Handler)
threading.Thread(target=http.serve_forever, daemon=True).start()
threading.Thread(target=read_presses, daemon=True).start()

zeroconf = Zeroconf(interfaces=["127.0.0.1"])
info = ServiceInfo(SERVICE, "%s.%s" % (name, SERVICE), port=80, properties=TXT,
                   addresses=[socket.inet_aton("127.0.0.1")], server="netcam.local.")
zeroconf.register_service(info)
print("netcam ready: %s" % name, flush=True)
try:
    GLib.MainLoop().run()
finally:
    zeroconf.unregister_service(info)
    zeroconf.close()
