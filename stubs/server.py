#!/usr/bin/env python3
"""Stand-in for the dairy company's server, for local runs and tests of the app.

It answers the calls of ec.ideas.lacteosapp.webservice (servidor + accion, form values by POST or
query values by GET) in the shapes the app reads, from the data in stubs/data.json, read at start.
Every call but getlastversion checks usuario and clave (the md5 hex of the user's password); a
wrong login gets status 401 and an empty body. What the app uploads is kept in memory, with new
ids, and a client sent up is in that user's next client download.

    python3 stubs/server.py [PORT]      (default 8095; 0 takes a free port)

When ready it prints "listening on <port>" and serves on 127.0.0.1 until killed.
"""
import hashlib
import json
import os
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
SUBIDOS = {"pedidos": [], "comprobantes": [], "captaciones": [], "visitas": [], "posiciones": []}
CANDADO = threading.Lock()
SIGUIENTE = {"persona": 1 + max([u["idpersona"] for u in DATA["usuarios"]]
                                + [c["idpersona"] for c in DATA["clientes"]]
                                + [g["personaid"] for r in DATA["rutas"] for g in r["ganaderos"]])}

CAMPOS_CLIENTE = ["idpersona", "nip", "razonsocial", "nombrecomercial", "parroquiaid", "direccion",
                  "fono1", "fono2", "fono3", "correo"]
CAMPOS_CLIENTE2 = CAMPOS_CLIENTE + ["lat", "lon", "apellidos", "nombres", "direccion2", "referencia",
                                    "tipocliente", "observacion", "referidopor", "proximocontacto",
                                    "provincia", "canton", "parroquia"]
ENTEROS = {"idpersona", "parroquiaid", "referidopor"}
DECIMALES = {"lat", "lon"}


class LoginError(Exception):
    pass


def nuevo_id(tipo):
    valor = SIGUIENTE.get(tipo, 1)
    SIGUIENTE[tipo] = valor + 1
    return valor


def md5(texto):
    return hashlib.md5(texto.encode("utf-8")).hexdigest()


def login(p):
    """The user named by usuario whose password's md5 is clave."""
    for u in DATA["usuarios"]:
        if u["usuario"] == p.get("usuario") and p.get("clave", "").lower() == md5(u["password"]):
            return u
    raise LoginError()


def valor(campo, texto):
    if campo in ENTEROS:
        return int(texto) if str(texto).strip() else 0
    if campo in DECIMALES:
        return float(texto) if str(texto).strip() else 0.0
    return texto


def guardar_cliente(u, datos):
    """Stores a client of user u, found by idpersona or else by nip among that user's clients, or
    new with a new id; returns its id."""
    if isinstance(datos, str):
        datos = json.loads(datos)
    datos = {k: valor(k, v) for k, v in datos.items() if k not in ("usuario", "clave")}
    propios = [c for c in DATA["clientes"] if c["usuario"] == u["usuario"]]
    cliente = next((c for c in propios if datos.get("idpersona") and c["idpersona"] == datos["idpersona"]), None) \
        or next((c for c in propios if c["nip"] == datos.get("nip")), None)
    if cliente is None:
        cliente = {k: valor(k, "") for k in CAMPOS_CLIENTE}
        cliente.update(usuario=u["usuario"], idpersona=nuevo_id("persona"))
        DATA["clientes"].append(cliente)
    datos["idpersona"] = cliente["idpersona"]
    cliente.update(datos)
    return cliente["idpersona"]


def clientes(u, campos):
    return [{k: c[k] for k in campos if k in c} for c in DATA["clientes"] if c["usuario"] == u["usuario"]]


def registramovil(p):
    u = login(p)
    u["phone"] = p.get("phone", "")
    sucursal = next(s for s in DATA["sucursales"] if s["idsucursal"] == u["sucursal"])
    return [{"idpersona": u["idpersona"], "razonsocial": u["razonsocial"], "usuario": u["usuario"],
             "perfil": u["perfil"], "auth": u["auth"], "parroquiaid": u["parroquiaid"], "sucursal": sucursal}]


def wsrutas(p):
    u = login(p)
    return [r for r in DATA["rutas"] if r["choferid"] == u["idpersona"]]


def loadpedido(p):
    u = login(p)
    pedido = json.loads(p["pedido"])
    pedido["cliente"] = guardar_cliente(u, pedido["cliente"])
    pedido.update(usuario=u["usuario"], idpedido=nuevo_id("pedido"))
    SUBIDOS["pedidos"].append(pedido)
    return {"idpersona": pedido["cliente"], "idpedido": pedido["idpedido"]}


def loadComprobante(p):
    """Comprobantes sent one after the other share a transaction: transaccion 0 opens a new one."""
    u = login(p)
    comprobante = json.loads(p["comprobante"])
    comprobante["cliente"] = guardar_cliente(u, comprobante["cliente"])
    transaccion = int(p.get("transaccion") or 0) or nuevo_id("transaccion")
    comprobante.update(usuario=u["usuario"], idcomprobante=nuevo_id("comprobante"), transaccion=transaccion)
    SUBIDOS["comprobantes"].append(comprobante)
    return {"idcomprobante": comprobante["idcomprobante"], "idpersona": comprobante["cliente"],
            "transaccion": transaccion}


def wsloadfrecuencia(p):
    """A frecuencia sent again (same idfrecuencia of the same user) replaces the earlier one."""
    u = login(p)
    captacion = json.loads(p["captacion"])
    anterior = next((c for c in SUBIDOS["captaciones"]
                     if c["usuario"] == u["usuario"] and c["idfrecuencia"] == captacion["idfrecuencia"]), None)
    if anterior is not None:
        SUBIDOS["captaciones"].remove(anterior)
    captacion.update(usuario=u["usuario"], fechaapp=p.get("fechaapp", ""), finalizada=False,
                     id=anterior["id"] if anterior else nuevo_id("captacion"))
    SUBIDOS["captaciones"].append(captacion)
    return "OK"


def wsfinalizacargacaptacion(p):
    u = login(p)
    for c in SUBIDOS["captaciones"]:
        if c["usuario"] == u["usuario"] and c["idfrecuencia"] == p.get("frecuencia"):
            c["finalizada"] = True
            return "OK"
    return None


def wsloadvisita(p):
    u = login(p)
    visita = json.loads(p["visita"])
    visita.update(usuario=u["usuario"], idvisita=nuevo_id("visita"))
    SUBIDOS["visitas"].append(visita)
    return "OK"


def loadposicion(p):
    u = login(p)
    SUBIDOS["posiciones"].append({"idposicion": nuevo_id("posicion"), "usuario": u["usuario"],
                                  "lat": float(p["lat"]), "lon": float(p["lon"]), "fechaapp": p.get("fechaapp", "")})
    return "OK"


ACCIONES = {
    "getlastversion": lambda p: DATA["version"],
    "registramovil": registramovil,
    "wsrutas": wsrutas,
    "wsclientes": lambda p: clientes(login(p), CAMPOS_CLIENTE),
    "wsclientes2": lambda p: clientes(login(p), CAMPOS_CLIENTE2),
    "loadcliente": lambda p: str(guardar_cliente(login(p), p)),
    "loadcliente2": lambda p: {"idcliente": guardar_cliente(login(p), p)},
    "wscatalogo": lambda p: login(p) and DATA["catalogos"],
    "wsproducto": lambda p: login(p) and DATA["productos"],
    "loadpedido": loadpedido,
    "loadComprobante": loadComprobante,
    "wsloadfrecuencia": wsloadfrecuencia,
    "wsfinalizacargacaptacion": wsfinalizacargacaptacion,
    "wsloadvisita": wsloadvisita,
    "loadposicion": loadposicion,
}


class Manejador(BaseHTTPRequestHandler):
    def atender(self):
        url = urlsplit(self.path)
        texto = url.query
        largo = int(self.headers.get("Content-Length") or 0)
        if largo:
            texto += "&" + self.rfile.read(largo).decode("utf-8")
        p = {k: v[-1] for k, v in parse_qs(texto, keep_blank_values=True).items()}
        accion = ACCIONES.get(url.path.strip("/"))
        estado, respuesta = 404, None
        if accion is not None:
            try:
                with CANDADO:
                    respuesta = accion(p)
                estado = 200 if respuesta is not None else 404
            except LoginError:
                estado = 401
            except (KeyError, ValueError, TypeError, AttributeError):
                estado = 400
        if isinstance(respuesta, str):
            cuerpo, tipo = respuesta.encode("utf-8"), "text/plain; charset=utf-8"
        elif respuesta is not None:
            cuerpo, tipo = json.dumps(respuesta, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8"
        else:
            cuerpo, tipo = b"", "text/plain; charset=utf-8"
        self.send_response(estado)
        self.send_header("Content-Type", tipo)
        self.send_header("Content-Length", str(len(cuerpo)))
        self.end_headers()
        self.wfile.write(cuerpo)

    do_GET = do_POST = atender

    def log_message(self, formato, *args):
        pass


if __name__ == "__main__":
    servidor = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8095), Manejador)
    print("listening on", servidor.server_address[1], flush=True)
    servidor.serve_forever()
