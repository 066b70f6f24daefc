// Stand-in for the servers the app needs and that can't be had: the show's backend (programs,
// chat, gallery, users, quiniela, reports) over http, with sign-up, sign-in and chat posts over
// https only, and Facebook's Graph API, Twitter's API and YouTube's Data API over https. One small
// server on 127.0.0.1:80 and :443 that answers from its own state: seeded from a data folder (JSON
// and image files) and changed by what the app posts.
// The app's host names reach it through a JVM hosts file (stubs/hosts).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the Graph, Twitter and YouTube hosts from seeded JSON alone. It checks no credentials
 * beyond the presence of a Graph access_token, unlike the real services, which refuse requests
 * that lack valid authentication.
 */
public final class StubServer {

    private static final String JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter FECHA = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
    private static final DateTimeFormatter FECHA_TWITTER =
            DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    /** Folders of the data folder served as files, by path prefix (http and https). */
    private static final String[] ARCHIVOS_HTTP =
            {"/Programas/", "/Galeria/Portadas/", "/Galeria/Imagenes/", "/ResRally/", "/ResIndividual/", "/ResEquipo/"};
    private static final String[] ARCHIVOS_HTTPS = {"/imagenes/"};
    private static final Set<String> REDES = Set.of("graph.facebook.com", "api.twitter.com", "www.googleapis.com");
    /** Backend paths that carry personal data: refused over http. */
    private static final Set<String> SOLO_HTTPS =
            Set.of("/Usuario/RegistraUsuario", "/Usuario/IngresaUsuario", "/Usuario/ValidaCodigo", "/Chat/Comentar");

    private static StubServer activo;

    private File datos;
    private HttpServer http;
    private HttpsServer https;
    private final SecureRandom azar = new SecureRandom();

    // State, reloaded by reset().
    private JSONObject programas, enVivo, paises, comentarios, albums, quiniela, resultados, facebook, twitter, youtube;
    private int descargasIniciales;
    private final Map<Integer, JSONObject> usuarios = new LinkedHashMap<>();
    private final Map<String, String> codigos = new HashMap<>();          // correo (minúsculas) -> código
    private final Map<Integer, JSONObject> quinielasEnviadas = new HashMap<>(); // idUsuario -> respuestas
    private final Map<String, byte[]> subidas = new HashMap<>();          // archivo -> bytes
    private final Map<String, Integer> reportes = new HashMap<>();        // reporte + "\n" + item -> veces

    private record Respuesta(int estado, String tipo, byte[] cuerpo) {}

    private StubServer(File datos) {
        this.datos = datos;
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server once per JVM; later calls reset it on that data folder, listening again after stop(). */
    public static synchronized StubServer start(File dataDir) {
        StubServer s = activo != null ? activo : new StubServer(dataDir);
        s.datos = dataDir;
        s.reset();
        if (s.http == null) {
            try {
                s.escuchar();
            } catch (Exception e) {
                throw new IllegalStateException("stub: no se pudo iniciar el servidor: " + e, e);
            }
        }
        activo = s;
        return s;
    }

    /** Stops listening: the app's requests find no server until the next start(). */
    public static synchronized void stop() {
        if (activo != null && activo.http != null) {
            activo.http.stop(0);
            if (activo.https != null) {
                activo.https.stop(0);
            }
            activo.http = null;
            activo.https = null;
        }
    }

    /** Reloads all state from the data folder. */
    public synchronized void reset() {
        try {
            programas = leer("programas.json");
            enVivo = leer("en_vivo.json");
            paises = leer("paises.json");
            comentarios = leer("comentarios.json");
            albums = leer("albums.json");
            quiniela = leer("quiniela.json");
            resultados = leer("resultados.json");
            facebook = leer("facebook.json");
            twitter = leer("twitter.json");
            youtube = leer("youtube.json");
            JSONObject u = leer("usuarios.json");
            descargasIniciales = u.getInt("descargasIniciales");
            usuarios.clear();
            JSONArray lista = u.getJSONArray("usuarios");
            for (int i = 0; i < lista.length(); i++) {
                usuarios.put(lista.getJSONObject(i).getInt("IdUsuario"), lista.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stub: datos no válidos en " + datos + ": " + e, e);
        }
        codigos.clear();
        quinielasEnviadas.clear();
        subidas.clear();
        reportes.clear();
    }

    /** How many times a report ("DescargaPrograma", "Reproduccion", ...) was received for an item. */
    public synchronized int count(String report, String item) {
        return reportes.getOrDefault(report + "\n" + item, 0);
    }

    /** The last sign-in code mailed to that e-mail, or null. */
    public synchronized String codeFor(String correo) {
        return correo == null ? null : codigos.get(correo.trim().toLowerCase(Locale.ROOT));
    }

    // ---------------------------------------------------------------- plumbing

    private void escuchar() throws Exception {
        var hilos = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", ex -> atender(ex, false));
        http.setExecutor(hilos);
        http.start();
        String almacen = System.getProperty("stubs.keystore");
        if (almacen == null) {
            return;
        }
        char[] clave = System.getProperty("stubs.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(almacen)) {
            ks.load(in, clave);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, clave);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ex -> atender(ex, true));
        https.setExecutor(hilos);
        https.start();
    }

    private void atender(HttpExchange ex, boolean seguro) throws IOException {
        String metodo = ex.getRequestMethod();
        URI uri = ex.getRequestURI();
        String ruta = uri.getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "127.0.0.1" : host.replaceFirst(":\\d+$", "");
        Respuesta r;
        try {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            Map<String, String> q = formulario(uri.getRawQuery());
            Map<String, String> f = formulario(new String(cuerpo, StandardCharsets.ISO_8859_1));
            synchronized (this) {
                r = seguro && REDES.contains(host) ? redes(metodo, ruta, q)
                        : !seguro && SOLO_HTTPS.contains(ruta)
                        ? json(403, new JSONObject().put("result", false).put("msg", "Usa una conexión segura"))
                        : backend(metodo, ruta, q, f);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = new Respuesta(500, JSON, "{\"result\":false,\"msg\":\"Error interno del servidor\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.tipo());
        ex.sendResponseHeaders(r.estado(), r.cuerpo().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.cuerpo());
        }
        System.out.println("stub: " + metodo + " " + host + ruta + " -> " + r.estado());
    }

    private JSONObject leer(String nombre) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(new File(datos, nombre).toPath()), StandardCharsets.UTF_8));
    }

    /** Form or query string: UTF-8, or ISO-8859-1 when the bytes are not UTF-8 (httpclient 4.0's default). */
    private static Map<String, String> formulario(String texto) {
        Map<String, String> m = new HashMap<>();
        if (texto == null) {
            return m;
        }
        for (String par : texto.split("&")) {
            if (par.isEmpty()) {
                continue;
            }
            int i = par.indexOf('=');
            m.put(decodificar(i < 0 ? par : par.substring(0, i)), i < 0 ? "" : decodificar(par.substring(i + 1)));
        }
        return m;
    }

    private static String decodificar(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '+') {
                b.write(' ');
            } else if (c == '%' && i + 2 < s.length()
                    && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 256) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        byte[] bytes = b.toByteArray();
        try {
            return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes)).toString();
        } catch (CharacterCodingException e) {
            return new String(bytes, StandardCharsets.ISO_8859_1);
        }
    }

    private static int entero(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static Respuesta json(int estado, Object cuerpo) {
        return new Respuesta(estado, JSON, cuerpo.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Respuesta ok(Object cuerpo) {
        return json(200, cuerpo);
    }

    private static Respuesta exito() throws JSONException {
        return ok(new JSONObject().put("result", true));
    }

    private static Respuesta rechazo(String msg) throws JSONException {
        return ok(new JSONObject().put("result", false).put("msg", msg));
    }

    /** A file of the data folder (or an uploaded photo) named by the rest of the path after a prefix. */
    private Respuesta archivo(String ruta, String[] prefijos) throws IOException {
        for (String p : prefijos) {
            if (!ruta.startsWith(p)) {
                continue;
            }
            String nombre = ruta.substring(p.length());
            if (nombre.isEmpty() || nombre.contains("/") || nombre.contains("\\") || nombre.startsWith(".")) {
                return null;
            }
            byte[] bytes = p.equals("/Galeria/Imagenes/") ? subidas.get(nombre) : null;
            File f = new File(datos, p.substring(1) + nombre);
            if (bytes == null && f.isFile()) {
                bytes = Files.readAllBytes(f.toPath());
            }
            return bytes == null ? null : new Respuesta(200, tipoDe(nombre), bytes);
        }
        return null;
    }

    private static String tipoDe(String nombre) {
        String n = nombre.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".mp3")) return "audio/mpeg";
        if (n.endsWith(".wav")) return "audio/wav";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- the show's backend (http)

    private Respuesta backend(String metodo, String ruta, Map<String, String> q, Map<String, String> f) throws Exception {
        if (metodo.equals("GET")) {
            switch (ruta) {
                case "/Programa/ObtenerPrograma": return ok(programas);
                case "/Programa/ObtenerEnlaceLive": return ok(enVivo);
                case "/Chat/ObtenerComentarios": return ok(comentarios);
                case "/Galeria/ObtenerAlbums": return ok(listaAlbums());
                case "/Galeria/ObtenerImagenesAlbum": return imagenesAlbum(q.get("album"));
                case "/Usuario/ObtenerPaises": return ok(paises);
                case "/Quiniela/QuinielaDisponible":
                    return ok(new JSONObject().put("result", quiniela.getBoolean("abierta"))
                            .put("status", quinielasEnviadas.containsKey(entero(q.get("idUsuario")))));
                case "/Quiniela/ObtenerQuiniela":
                    return ok(new JSONObject().put("quiniela", new JSONObject()
                            .put("IdQuiniela", quiniela.getInt("IdQuiniela"))
                            .put("Nombre", quiniela.getString("Nombre"))
                            .put("PreguntaBonus", quiniela.getString("PreguntaBonus"))));
                case "/Quiniela/ObtenerPilotos": return pilotos(entero(q.get("idQuiniela")));
                case "/Quiniela/ObtenerResultados": return ok(new JSONObject().put("imagenes", resultados.getJSONArray("ResRally")));
                case "/Quiniela/ObtenerResultadosIndividuales": return ok(new JSONObject().put("imagenes", resultados.getJSONArray("ResIndividual")));
                case "/Quiniela/ObtenerResultadosEquipo": return ok(new JSONObject().put("imagenes", resultados.getJSONArray("ResEquipo")));
                default:
                    Respuesta r = archivo(ruta, ARCHIVOS_HTTP);
                    if (r != null) return r;
            }
        } else if (metodo.equals("POST")) {
            switch (ruta) {
                case "/Analytics/DescargaPrograma": return reporte("DescargaPrograma", f.get("idPrograma"));
                case "/Analytics/Reproduccion": return reporte("Reproduccion", f.get("idPrograma"));
                case "/Analytics/Visualizacion": return reporte("Visualizacion", f.get("idGaleria"));
                case "/Analytics/DescargaGaleria":
                    String imagen = f.getOrDefault("imagen", "");
                    return reporte("DescargaGaleria", imagen.startsWith("/") ? imagen.substring(1) : imagen);
                case "/Galeria/SolicitudImagen": return solicitarImagen(f);
                case "/Chat/Comentar": return comentar(f);
                case "/Galeria/SubirFotografia": return subirFotografia(f);
                case "/Usuario/RegistraUsuario": return registrarUsuario(f);
                case "/Usuario/IngresaUsuario": return ingresarUsuario(f);
                case "/Usuario/ValidaCodigo": return validarCodigo(f);
                case "/Quiniela/RegistraQuiniela": return registrarQuiniela(f);
                default:
            }
        }
        return json(404, new JSONObject().put("result", false).put("msg", "No existe la ruta " + ruta));
    }

    private Respuesta reporte(String reporte, String item) throws JSONException {
        reportes.merge(reporte + "\n" + (item == null ? "" : item), 1, Integer::sum);
        return exito();
    }

    /** A registered user asks for the original of an image that the gallery holds (its URL). */
    private Respuesta solicitarImagen(Map<String, String> f) throws JSONException {
        String imagen = f.getOrDefault("imagen", "");
        String archivo = imagen.substring(imagen.lastIndexOf('/') + 1);
        boolean existe = false;
        JSONArray todos = albums.getJSONArray("albums");
        for (int i = 0; i < todos.length(); i++) {
            JSONArray imgs = todos.getJSONObject(i).getJSONArray("imagenes");
            for (int j = 0; j < imgs.length(); j++) existe |= imgs.getJSONObject(j).getString("Imagen").equals(archivo);
        }
        if (usuario(f.get("idUsuario")) == null) return rechazo("Usuario no registrado");
        if (!imagen.contains("/Galeria/Imagenes/") || !existe) return rechazo("La imagen no existe");
        return reporte("SolicitudImagen", imagen);
    }

    private JSONObject usuario(String id) {
        return usuarios.get(entero(id));
    }

    private JSONObject usuarioPorCorreo(String correo) throws JSONException {
        for (JSONObject u : usuarios.values()) {
            if (u.getString("Correo").equalsIgnoreCase(correo.trim())) return u;
        }
        return null;
    }

    private Respuesta comentar(Map<String, String> f) throws JSONException {
        JSONObject u = usuario(f.get("idUsuario"));
        String mensaje = f.getOrDefault("mensaje", "");
        if (u == null) return rechazo("Usuario no registrado");
        if (mensaje.trim().isEmpty()) return rechazo("El mensaje está vacío");
        String autor = u.optString("Nickname", "").trim().isEmpty() ? u.getString("Nombre") : u.getString("Nickname");
        JSONArray anterior = comentarios.getJSONArray("comentarios");
        JSONArray nueva = new JSONArray().put(new JSONObject().put("Autor", autor)
                .put("FechaString", LocalDateTime.now().format(FECHA)).put("Mensaje", mensaje));
        for (int i = 0; i < anterior.length(); i++) nueva.put(anterior.get(i));
        comentarios.put("comentarios", nueva);
        return exito();
    }

    private JSONObject listaAlbums() throws JSONException {
        JSONArray lista = new JSONArray();
        JSONArray todos = albums.getJSONArray("albums");
        for (int i = 0; i < todos.length(); i++) {
            JSONObject a = todos.getJSONObject(i);
            lista.put(new JSONObject().put("IdAlbum", a.getInt("IdAlbum")).put("Nombre", a.getString("Nombre"))
                    .put("Portada", a.getString("Portada")));
        }
        return new JSONObject().put("result", true).put("albums", lista);
    }

    private JSONObject album(String nombre, int id) throws JSONException {
        JSONArray todos = albums.getJSONArray("albums");
        for (int i = 0; i < todos.length(); i++) {
            JSONObject a = todos.getJSONObject(i);
            if (nombre != null ? a.getString("Nombre").equalsIgnoreCase(nombre.trim()) : a.getInt("IdAlbum") == id) return a;
        }
        return null;
    }

    private Respuesta imagenesAlbum(String nombre) throws JSONException {
        JSONObject a = nombre == null ? null : album(nombre, 0);
        if (a == null) return rechazo("El álbum no existe");
        return ok(new JSONObject().put("result", true).put("imagenes", a.getJSONArray("imagenes")));
    }

    private Respuesta subirFotografia(Map<String, String> f) throws JSONException {
        JSONObject u = usuario(f.get("idUsuario"));
        JSONObject a = album(null, entero(f.get("idAlbum")));
        if (u == null) return rechazo("Usuario no registrado");
        if (a == null) return rechazo("El álbum no existe");
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(f.getOrDefault("imagen", "").replaceAll("\\s", ""));
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (bytes.length == 0) return rechazo("La imagen no es válida");
        boolean png = bytes.length > 8 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
        int id = 0;
        JSONArray todos = albums.getJSONArray("albums");
        for (int i = 0; i < todos.length(); i++) {
            JSONArray imgs = todos.getJSONObject(i).getJSONArray("imagenes");
            for (int j = 0; j < imgs.length(); j++) id = Math.max(id, imgs.getJSONObject(j).getInt("IdGaleria"));
        }
        id++;
        String archivo = "subida-" + id + (png ? ".png" : ".jpg");
        subidas.put(archivo, bytes);
        a.getJSONArray("imagenes").put(new JSONObject().put("IdGaleria", id).put("Imagen", archivo));
        return exito();
    }

    private Respuesta registrarUsuario(Map<String, String> f) throws JSONException {
        String nombre = f.getOrDefault("nombre", "").trim();
        String correo = f.getOrDefault("correo", "").trim();
        if (nombre.isEmpty() || correo.isEmpty() || !correo.contains("@")) {
            return rechazo("El nombre y un correo válido son obligatorios");
        }
        if (usuarioPorCorreo(correo) != null) return rechazo("El correo ya está registrado");
        int id = usuarios.keySet().stream().mapToInt(Integer::intValue).max().orElse(0) + 1;
        String nickname = f.getOrDefault("nickname", "").trim();
        JSONObject u = new JSONObject().put("IdUsuario", id).put("Nombre", nombre)
                .put("Apellido", f.getOrDefault("apellido", "").trim()).put("Correo", correo)
                .put("Nickname", nickname.isEmpty() ? nombre : nickname)
                .put("TipoUsuario", entero(f.get("tipoUsuario"))).put("IdPais", entero(f.get("pais")))
                .put("Edad", f.getOrDefault("edad", "")).put("Plataforma", f.getOrDefault("plataforma", ""))
                .put("Descargas", descargasIniciales);
        usuarios.put(id, u);
        return ok(new JSONObject().put("result", true).put("idusuario", id));
    }

    private Respuesta ingresarUsuario(Map<String, String> f) throws JSONException {
        JSONObject u = usuarioPorCorreo(f.getOrDefault("correo", ""));
        if (u == null) return rechazo("El correo no está registrado");
        String correo = u.getString("Correo");
        String codigo = String.format("%06d", azar.nextInt(1_000_000));
        codigos.put(correo.toLowerCase(Locale.ROOT), codigo);
        System.out.println("stub: mail to " + correo + ": codigo " + codigo);
        return exito();
    }

    /** The code stays valid until another one is mailed to the same address. */
    private Respuesta validarCodigo(Map<String, String> f) throws JSONException {
        JSONObject u = usuarioPorCorreo(f.getOrDefault("correo", ""));
        String esperado = u == null ? null : codigos.get(u.getString("Correo").toLowerCase(Locale.ROOT));
        if (esperado == null || !esperado.equals(f.getOrDefault("codigo", "").trim())) {
            return rechazo("El código no es válido");
        }
        int id = u.getInt("IdUsuario");
        return ok(new JSONObject().put("result", true).put("idusuario", id).put("usuario", u)
                .put("quiniela", quinielasEnviadas.containsKey(id)));
    }

    private Respuesta pilotos(int idQuiniela) throws JSONException {
        boolean existe = idQuiniela == quiniela.getInt("IdQuiniela");
        JSONObject r = new JSONObject().put("result", existe)
                .put("pilotos", existe ? quiniela.getJSONArray("pilotos") : new JSONArray())
                .put("respuestasBonus", existe ? quiniela.getJSONArray("respuestasBonus") : new JSONArray());
        return ok(existe ? r : r.put("msg", "La quiniela no existe"));
    }

    private static boolean contiene(JSONArray lista, String campo, int id) throws JSONException {
        for (int i = 0; i < lista.length(); i++) {
            if (lista.getJSONObject(i).getInt(campo) == id) return true;
        }
        return false;
    }

    private Respuesta registrarQuiniela(Map<String, String> f) throws JSONException {
        int idUsuario = entero(f.get("idUsuario"));
        if (!usuarios.containsKey(idUsuario)) return rechazo("Usuario no registrado");
        if (!quiniela.getBoolean("abierta")) return rechazo("La quiniela está cerrada");
        if (entero(f.get("idQuiniela")) != quiniela.getInt("IdQuiniela")) return rechazo("La quiniela no existe");
        if (quinielasEnviadas.containsKey(idUsuario)) return rechazo("Ya enviaste tu quiniela");
        JSONObject entrada = new JSONObject();
        for (String r : new String[] {"r1", "r2", "r3", "r4", "r5"}) {
            if (!contiene(quiniela.getJSONArray("pilotos"), "IdPiloto", entero(f.get(r)))) {
                return rechazo("Elige un piloto válido para cada posición");
            }
            entrada.put(r, entero(f.get(r)));
        }
        if (!contiene(quiniela.getJSONArray("respuestasBonus"), "IdRespuestaBonus", entero(f.get("bonusQuiz")))) {
            return rechazo("Elige una respuesta válida para la pregunta bonus");
        }
        quinielasEnviadas.put(idUsuario, entrada.put("bonusQuiz", entero(f.get("bonusQuiz"))));
        return exito();
    }

    // ---------------------------------------------------------------- Facebook, Twitter, YouTube (https)

    private Respuesta redes(String metodo, String ruta, Map<String, String> q) throws Exception {
        if (metodo.equals("GET")) {
            Respuesta r = archivo(ruta, ARCHIVOS_HTTPS);
            if (r != null) return r;
            if (ruta.equals("/1.1/statuses/user_timeline.json")) return lineaDeTiempo(q);
            if (ruta.equals("/youtube/v3/playlists")) return listasYoutube(q.get("channelId"));
            return graph(ruta, q);
        }
        // Any method other than GET gets this 404 on all three hosts, whereas the real Graph,
        // Twitter and YouTube APIs accept POST and other methods on many of their endpoints.
        return json(404, new JSONObject().put("error", new JSONObject().put("message", "Unknown path " + ruta)));
    }

    private static Respuesta errorGraph(int estado, String msg, int codigo) throws JSONException {
        return json(estado, new JSONObject().put("error", new JSONObject()
                .put("message", msg).put("type", estado == 404 ? "GraphMethodException" : "OAuthException").put("code", codigo)));
    }

    /** Copy of o with "id" and the listed fields ("a,b"). */
    private static JSONObject campos(JSONObject o, String pedidos) throws JSONException {
        JSONObject r = new JSONObject().put("id", o.get("id"));
        for (String c : pedidos.split(",")) {
            if (o.has(c.trim())) r.put(c.trim(), o.get(c.trim()));
        }
        return r;
    }

    private Respuesta graph(String ruta, Map<String, String> q) throws JSONException {
        // A path with a version prefix such as /v2.0/me splits into two parts and ends in the 404
        // below, while the real Graph API accepts versioned paths.
        String[] partes = ruta.substring(1).split("/");
        // Only the presence of access_token is checked here, so any value, even an empty one,
        // passes; the real Graph API refuses an invalid or expired token with an OAuthException,
        // code 190.
        if (!q.containsKey("access_token")) {
            return errorGraph(400, "An active access token must be used to query information about the current user.", 2500);
        }
        if (partes.length == 1 && partes[0].equals("me")) {
            return ok(campos(facebook.getJSONObject("me"), q.get("fields")));
        }
        JSONArray posts = facebook.getJSONArray("posts");
        if (partes.length == 2 && partes[1].equals("posts") && partes[0].equals(facebook.getJSONObject("page").getString("id"))) {
            // The app asks for the page's posts without "fields": Graph then gives its default ones.
            JSONArray data = new JSONArray();
            for (int i = 0; i < posts.length(); i++) {
                data.put(campos(posts.getJSONObject(i), q.getOrDefault("fields", "created_time,message,link,picture,actions")));
            }
            return ok(new JSONObject().put("data", data));
        }
        for (int i = 0; partes.length == 1 && i < posts.length(); i++) {
            if (posts.getJSONObject(i).getString("id").equals(partes[0])) {
                return ok(campos(posts.getJSONObject(i), q.get("fields")));
            }
        }
        return errorGraph(404, "Unsupported get request. Object with ID '" + ruta.substring(1)
                + "' does not exist, cannot be loaded due to missing permissions, or does not support this operation.", 100);
    }

    private static String fechaTwitter(String iso) {
        return Instant.parse(iso).atOffset(ZoneOffset.UTC).format(FECHA_TWITTER);
    }

    private Respuesta lineaDeTiempo(Map<String, String> q) throws JSONException {
        // No OAuth header or bearer token is required here, unlike Twitter's API 1.1, which
        // answers unauthenticated requests with an error. The count parameter is also ignored, so
        // every seeded tweet of the user comes back, where Twitter returns at most count tweets
        // per request.
        String nombre = q.getOrDefault("screen_name", "");
        JSONObject usuario = null;
        JSONArray usuariosTw = twitter.getJSONArray("users");
        for (int i = 0; i < usuariosTw.length(); i++) {
            if (usuariosTw.getJSONObject(i).getString("screen_name").equalsIgnoreCase(nombre)) {
                usuario = new JSONObject(usuariosTw.getJSONObject(i).toString());
                break;
            }
        }
        if (usuario == null) {
            return json(404, new JSONObject().put("errors", new JSONArray()
                    .put(new JSONObject().put("code", 34).put("message", "Sorry, that page does not exist."))));
        }
        usuario.put("id_str", String.valueOf(usuario.getLong("id")));
        List<JSONObject> lista = new ArrayList<>();
        JSONArray tweets = twitter.getJSONArray("tweets");
        for (int i = 0; i < tweets.length(); i++) {
            JSONObject t = tweets.getJSONObject(i);
            if (!t.getString("screen_name").equalsIgnoreCase(nombre)) continue;
            // Here source, lang, the counts and the flags are fixed, and the entities are always
            // empty even when the text holds hashtags, links or mentions; Twitter instead reports
            // each tweet's own values and parses its entities from the text.
            lista.add(new JSONObject().put("created_at", fechaTwitter(t.getString("created_at")))
                    .put("id", t.getLong("id")).put("id_str", String.valueOf(t.getLong("id")))
                    .put("text", t.getString("text")).put("source", "web").put("truncated", false)
                    .put("favorited", false).put("retweeted", false).put("retweet_count", 0)
                    .put("favorite_count", 0).put("lang", "es")
                    .put("entities", new JSONObject().put("hashtags", new JSONArray()).put("urls", new JSONArray())
                            .put("user_mentions", new JSONArray()).put("symbols", new JSONArray()))
                    .put("user", usuario));
        }
        lista.sort((a, b) -> Long.compare(b.optLong("id"), a.optLong("id")));
        return ok(new JSONArray(lista));
    }

    /** The playlists of the channel asked for (none for another channel). */
    private Respuesta listasYoutube(String canal) throws JSONException {
        JSONArray items = new JSONArray();
        JSONArray listas = youtube.getJSONArray("playlists");
        // The part and key parameters are ignored and the snippet is always filled in, while the
        // YouTube Data API requires part plus an API key or OAuth token. It also pages results by
        // maxResults, with pageInfo and nextPageToken, none of which appear here, where every
        // playlist comes back in one response.
        for (int i = 0; youtube.getString("channelId").equals(canal) && i < listas.length(); i++) {
            JSONObject p = listas.getJSONObject(i);
            items.put(new JSONObject().put("kind", "youtube#playlist").put("id", p.getString("id"))
                    .put("snippet", new JSONObject().put("title", p.getString("title"))
                            .put("description", p.optString("description", ""))
                            .put("channelId", youtube.getString("channelId"))
                            .put("thumbnails", new JSONObject().put("high", new JSONObject()
                                    .put("url", p.getString("thumbnail")).put("width", 480).put("height", 360)))));
        }
        return ok(new JSONObject().put("kind", "youtube#playlistListResponse").put("items", items));
    }
}
