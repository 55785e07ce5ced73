// Stand-in for the hotel's server: answers the app's operations by looking them up in a JSON data file.
package servidorhotel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML service: POST /<operacion>, body <operacion><Dato>..</Dato></operacion>, reply <Respuesta>..</Respuesta>
 * (objects by fields, lists as <item>) or <Error>text</Error>. JSON service: POST /api/AppClienteData/<operacion>.
 * GET /carrusel/<fichero> and GET /tiempo (also over TLS with servidor.p12 beside the data file).
 */
public class ServidorHotel
{
    public JsonObject Datos;
    private final File Carpeta;
    private final int PuertoHttp, PuertoTls;
    private HttpServer Http;
    private HttpsServer Https;
    private ExecutorService Hilos;
    private final Map<String, JsonObject> PreLogins = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> Sesiones = new ConcurrentHashMap<>();
    private final Map<String, List<String>> Tokens = new ConcurrentHashMap<>();

    public ServidorHotel(File datosJson, int puertoHttp, int puertoTls) throws IOException
    {
        try (InputStreamReader r = new InputStreamReader(new FileInputStream(datosJson), StandardCharsets.UTF_8))
        {
            Datos = JsonParser.parseReader(r).getAsJsonObject();
        }
        Carpeta = datosJson.getAbsoluteFile().getParentFile();
        PuertoHttp = puertoHttp;
        PuertoTls = puertoTls;
    }

    public void iniciar() throws Exception
    {
        InetAddress local = InetAddress.getByName("127.0.0.1");
        Hilos = Executors.newCachedThreadPool();
        Http = HttpServer.create(new InetSocketAddress(local, PuertoHttp), 0);
        Http.createContext("/", this::Atender);
        Http.setExecutor(Hilos);
        Http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream is = new FileInputStream(new File(Carpeta, "servidor.p12")))
        {
            ks.load(is, "othello".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "othello".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        Https = HttpsServer.create(new InetSocketAddress(local, PuertoTls), 0);
        Https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        Https.createContext("/", this::Atender);
        Https.setExecutor(Hilos);
        Https.start();
    }

    public void parar()
    {
        Http.stop(0);
        Https.stop(0);
        Hilos.shutdownNow();
    }

    public int getPuerto() { return Http.getAddress().getPort(); }

    public int getPuertoTls() { return Https.getAddress().getPort(); }

    /* Ultimo token guardado de la app */
    public String TokenFCM(String appId)
    {
        List<String> tokens = Tokens.get(appId);
        return tokens == null || tokens.isEmpty() ? null : tokens.get(tokens.size() - 1);
    }

    public void CaducarSesiones() { Sesiones.clear(); }

    private void Atender(HttpExchange ex) throws IOException
    {
        String ruta = ex.getRequestURI().getPath();
        byte[] respuesta;
        String tipo = "text/xml; charset=utf-8";
        int estado = 200;
        try
        {
            byte[] cuerpo = ex.getRequestBody().readAllBytes();
            if (ruta.equals("/tiempo"))
            {
                respuesta = Datos.get("tiempo").toString().getBytes(StandardCharsets.UTF_8);
                tipo = "application/json; charset=utf-8";
            }
            else if (ruta.startsWith("/carrusel/"))
            {
                File fichero = new File(new File(Carpeta, "carrusel"), new File(ruta).getName());
                respuesta = Files.readAllBytes(fichero.toPath());
                tipo = fichero.getName().endsWith(".mp4") ? "video/mp4" : "image/png";
            }
            else if (ruta.startsWith("/api/AppClienteData/"))
            {
                JsonObject p = JsonParser.parseString(new String(cuerpo, StandardCharsets.UTF_8)).getAsJsonObject();
                respuesta = AppCliente(ruta.substring(20), p).toString().getBytes(StandardCharsets.UTF_8);
                tipo = "application/json; charset=utf-8";
            }
            else
            {
                Element peticion = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(cuerpo)).getDocumentElement();
                respuesta = OperacionXml(ruta.substring(1), peticion).getBytes(StandardCharsets.UTF_8);
            }
        }
        catch (Exception e)
        {
            estado = e instanceof java.nio.file.NoSuchFileException ? 404 : 500;
            respuesta = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(estado, respuesta.length);
        try (OutputStream os = ex.getResponseBody())
        {
            os.write(respuesta);
        }
    }

    private String OperacionXml(String op, Element pet)
    {
        JsonObject mensajes = Datos.getAsJsonObject("mensajes");
        switch (op)
        {
            case "PreLogin":
                return PreLogin(Texto(pet, "Pin"));
            case "LoginAppPCI":
                return Login(Texto(pet, "Clave"), Texto(pet, "Pin"));
            case "LoginApp":
                return Login(Texto(pet, "Clave"), null);
            case "GuardarTokenFCMUsuarioDevice":
                // EliminaToken: el nuevo token sustituye a los anteriores de la app
                List<String> tokens = Tokens.computeIfAbsent(Texto(pet, "AppID"), k -> new CopyOnWriteArrayList<>());
                if (Boolean.parseBoolean(Texto(pet, "EliminaToken")))
                    tokens.clear();
                tokens.add(Texto(pet, "Token"));
                return Respuesta(new JsonPrimitive(1));
        }

        Element cabecera = Hijo(pet, "Usuario");
        JsonObject usuario = cabecera == null || Texto(cabecera, "Clave") == null ? null : Sesiones.get(Texto(cabecera, "Clave"));
        if (usuario == null)
        {
            if (op.equals("GetFacturaUsuarioDevice"))
                return Respuesta(Datos.get("cuentaSesionCaducada"));
            if (op.equals("EstadoPinVisorPuestoUsuarioDevice"))
                return Respuesta(Datos.get("estadoPinSesionCaducada"));
            return Error(mensajes.get("SesionNoValida").getAsString());
        }

        switch (op)
        {
            case "DevolverDatosUsuarioDevice":
                JsonObject u = Buscar(Datos.getAsJsonArray("usuarios"), "ID_Usuario", Texto(pet, "ID_Usuario"));
                return u == null ? Error(mensajes.get("UsuarioNoEncontrado").getAsString()) : Respuesta(Campos(u, "ID_Usuario", "Nombre", "Pin"));
            case "GetDepartamentosFrontUsuarioDevice":
                JsonArray lista = new JsonArray();
                for (JsonElement id : usuario.getAsJsonArray("departamentos"))
                    lista.add(Campos(Departamento(id.getAsString()), "ID_Depto", "Nombre"));
                return Respuesta(lista);
            case "GetDepartamentoUsuarioDevice":
                JsonObject d = Departamento(Texto(pet, "ID_Depto"));
                return d == null ? Error(mensajes.get("DepartamentoNoEncontrado").getAsString()) : Respuesta(Campos(d, "ID_Depto", "Nombre"));
            case "GetFacturaUsuarioDevice":
                JsonElement cuenta = Datos.getAsJsonObject("cuentas").get(Texto(pet, "ID_Cuenta"));
                return cuenta == null ? Error(mensajes.get("CuentaNoEncontrada").getAsString()) : Respuesta(cuenta);
            case "EstadoPinVisorPuestoUsuarioDevice":
                JsonElement estado = Datos.getAsJsonObject("estadoPinVisor").get(Texto(pet, "IPVisor"));
                return Respuesta(estado == null ? new JsonPrimitive(1) : estado);
            case "GetFicherosCarruselUsuarioDevice":
                return Respuesta(Datos.getAsJsonObject("carrusel").get("ficheros"));
            case "GetVersionImagesViewerUsuarioDevice":
                return Respuesta(Datos.getAsJsonObject("carrusel").get("version"));
        }

        // Preferencias del departamento: Get<Nombre>UsuarioDevice
        JsonObject depto = Departamento(Texto(cabecera, "ID_Depto"));
        if (depto != null && op.startsWith("Get") && op.endsWith("UsuarioDevice"))
        {
            JsonElement valor = depto.getAsJsonObject("preferencias").get(op.substring(3, op.length() - 13));
            if (valor != null && valor.isJsonPrimitive() && valor.getAsJsonPrimitive().isString())
                valor = new JsonPrimitive(valor.getAsString().replace("{puertoTls}", String.valueOf(getPuertoTls())));
            if (valor != null)
                return Respuesta(valor);
        }
        return Error(mensajes.get("OperacionDesconocida").getAsString() + " " + op);
    }

    private String PreLogin(String pin)
    {
        JsonObject r = new JsonObject();
        JsonObject u = Buscar(Datos.getAsJsonArray("usuarios"), "Pin", pin);
        if (u == null)
        {
            r.addProperty("Resultado", -1);
            r.addProperty("Error", Datos.getAsJsonObject("mensajes").get("PinIncorrecto").getAsString());
            return Respuesta(r);
        }
        String clave = UUID.randomUUID().toString();
        PreLogins.put(clave, u);
        r.addProperty("Resultado", 1);
        r.add("LoginPCI", u.get("LoginPCI"));
        r.add("ID_Usuario", u.get("ID_Usuario"));
        r.add("Usuario", u.get("Usuario"));
        r.add("Departamento", Departamento(u.getAsJsonArray("departamentos").get(0).getAsString()).get("Nombre"));
        r.addProperty("Clave", clave);
        return Respuesta(r);
    }

    /* Canjea la clave del prelogin por una sesion nueva */
    private String Login(String clavePrevia, String pin)
    {
        JsonObject u = clavePrevia == null ? null : PreLogins.remove(clavePrevia);
        JsonObject r = new JsonObject();
        if (u == null || (pin != null && !pin.equals(u.get("Pin").getAsString())))
        {
            r.addProperty("Resultado", -1);
            r.addProperty("Error", Datos.getAsJsonObject("mensajes").get("SesionNoValida").getAsString());
            return Respuesta(r);
        }
        String clave = UUID.randomUUID().toString();
        Sesiones.put(clave, u);
        JsonObject cabecera = new JsonObject();
        cabecera.add("ID_Usuario", u.get("ID_Usuario"));
        cabecera.addProperty("Clave", clave);
        r.addProperty("Resultado", 1);
        r.add("UserHeader", cabecera);
        if (pin != null)
            r.addProperty("Pin", pin);
        return Respuesta(r);
    }

    private JsonArray AppCliente(String op, JsonObject p)
    {
        JsonArray r = new JsonArray();
        switch (op)
        {
            case "GetHabitacionesHotelCLAppCliente":
                for (JsonElement e : Datos.getAsJsonArray("habitaciones"))
                    if (Igual(e, "iD_Cadena", p, "id_cadena") && Igual(e, "iD_Hotel", p, "id_hotel") && Igual(e, "iD_Idioma", p, "id_idioma"))
                        r.add(e);
                return r;
            case "GetServiciosCLAppCliente":
                for (JsonElement e : Datos.getAsJsonArray("servicios"))
                    if (Igual(e, "iD_Cadena", p, "id_cadena") && Igual(e, "iD_Hotel", p, "id_hotel") && Igual(e, "iD_Idioma", p, "id_idioma")
                            && Igual(e, "clase_ref", p, "clase_ref") && Igual(e, "iD_Rsv_Ref", p, "id_rsv_ref"))
                        r.add(e);
                return r;
            case "GetImagenesCLAppCliente":
            case "GetImagenesPrincipalVisorApp":
                List<JsonElement> tipos = p.has("tipoimagen") ? p.getAsJsonArray("tipoimagen").asList() : null;
                List<JsonElement> refs = p.has("idsref") ? p.getAsJsonArray("idsref").asList() : null;
                List<JsonElement> imagenes = new ArrayList<>();
                for (JsonElement e : Datos.getAsJsonArray("imagenes"))
                    if (Igual(e, "iD_Cadena", p, "id_cadena") && Igual(e, "clase_ref", p, "clase_ref")
                            && (refs != null ? refs.contains(e.getAsJsonObject().get("iD_Rsv_Ref")) : Igual(e, "iD_Rsv_Ref", p, "id_rsv_ref"))
                            && (tipos == null || tipos.contains(e.getAsJsonObject().get("tipo"))))
                        imagenes.add(e);
                if (tipos != null && p.has("ordenaimgstipo") && p.get("ordenaimgstipo").getAsBoolean())
                    imagenes.sort((a, b) -> tipos.indexOf(a.getAsJsonObject().get("tipo")) - tipos.indexOf(b.getAsJsonObject().get("tipo")));
                imagenes.forEach(r::add);
                return r;
        }
        throw new IllegalArgumentException("Operacion desconocida " + op);
    }

    private static boolean Igual(JsonElement dato, String campo, JsonObject p, String param)
    {
        JsonElement a = dato.getAsJsonObject().get(campo), b = p.get(param);
        return b == null || (a != null && a.getAsString().equals(b.getAsString()));
    }

    private JsonObject Departamento(String id)
    {
        return Buscar(Datos.getAsJsonArray("departamentos"), "ID_Depto", id);
    }

    private static JsonObject Buscar(JsonArray lista, String campo, String valor)
    {
        for (JsonElement e : lista)
            if (valor != null && e.getAsJsonObject().has(campo) && e.getAsJsonObject().get(campo).getAsString().equals(valor))
                return e.getAsJsonObject();
        return null;
    }

    private static JsonObject Campos(JsonObject o, String... nombres)
    {
        JsonObject r = new JsonObject();
        for (String n : nombres)
            r.add(n, o.get(n));
        return r;
    }

    private static Element Hijo(Element padre, String nombre)
    {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && n.getNodeName().equals(nombre))
                return (Element) n;
        return null;
    }

    private static String Texto(Element padre, String nombre)
    {
        Element e = Hijo(padre, nombre);
        return e == null ? null : e.getTextContent();
    }

    private static String Respuesta(JsonElement valor)
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        Xml(xml, "Respuesta", valor);
        return xml.toString();
    }

    private static String Error(String texto)
    {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><Error>" + Escapar(texto) + "</Error>";
    }

    private static void Xml(StringBuilder xml, String nombre, JsonElement valor)
    {
        if (valor == null || valor.isJsonNull())
            return;
        xml.append('<').append(nombre).append('>');
        if (valor.isJsonArray())
            for (JsonElement e : valor.getAsJsonArray())
                Xml(xml, "item", e);
        else if (valor.isJsonObject())
            for (Map.Entry<String, JsonElement> e : valor.getAsJsonObject().entrySet())
                Xml(xml, e.getKey(), e.getValue());
        else
            xml.append(Escapar(valor.getAsString()));
        xml.append("</").append(nombre).append('>');
    }

    private static String Escapar(String texto)
    {
        return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /* args: datos.json puertoHttp puertoTls */
    public static void main(String[] args) throws Exception
    {
        ServidorHotel s = new ServidorHotel(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]));
        s.iniciar();
        System.out.println("ServidorHotel en http://127.0.0.1:" + s.getPuerto() + " y https://127.0.0.1:" + s.getPuertoTls());
    }
}
