// Sustituto reducido de la libreria del fabricante: servicio XML del servidor del hotel (POST http://Direccion:Puerto/<operacion>).
package com.othello.clasesothello;

import android.os.AsyncTask;
import android.util.Log;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Peticion: <operacion><Dato>valor</Dato>...</operacion>; objetos por sus campos publicos, listas como <item>.
 * Respuesta: <Respuesta>...</Respuesta> con la misma forma, o <Error>texto</Error>. Fechas yyyy-MM-dd'T'HH:mm:ss.
 */
public class ServiceDeviceApp extends AsyncTask<String, Void, Object>
{
    public static final String FORMATO_FECHA = "yyyy-MM-dd'T'HH:mm:ss";

    public ControlServicios.Servicios serviceconected;
    public EntornoApp Entorno;
    protected AsyncTaskCompleteListener<Object> CallBack;

    public ServiceDeviceApp(EntornoApp Entorno, ControlServicios.Servicios Tipo, AsyncTaskCompleteListener<Object> Callback)
    {
        this.Entorno = Entorno;
        this.serviceconected = Tipo;
        this.CallBack = Callback;
    }

    public int GetURLConexionServicio()
    {
        if (serviceconected == null || serviceconected.Direccion == null || serviceconected.Direccion.isEmpty() || serviceconected.Puerto <= 0)
            return 0;
        return 1;
    }

    public String GetRequestXml(String operacion, LinkedHashMap<String, Object> datos)
    {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><").append(operacion).append('>');
        try
        {
            for (Map.Entry<String, Object> dato : datos.entrySet())
                EscribirValor(xml, dato.getKey(), dato.getValue());
        }
        catch (IllegalAccessException ex)
        {
            throw new IllegalStateException(ex);
        }
        return xml.append("</").append(operacion).append('>').toString();
    }

    private static void EscribirValor(StringBuilder xml, String nombre, Object valor) throws IllegalAccessException
    {
        if (valor == null)
            return;
        xml.append('<').append(nombre).append('>');
        if (valor instanceof Date)
            xml.append(new SimpleDateFormat(FORMATO_FECHA, Locale.ROOT).format((Date) valor));
        else if (valor instanceof String || valor instanceof Number || valor instanceof Boolean)
            xml.append(String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        else if (valor instanceof Collection)
            for (Object item : (Collection<?>) valor)
                EscribirValor(xml, "item", item);
        else if (valor.getClass().isArray())
            for (int i = 0; i < Array.getLength(valor); i++)
                EscribirValor(xml, "item", Array.get(valor, i));
        else
            for (Field campo : valor.getClass().getFields())
                if (!Modifier.isStatic(campo.getModifiers()))
                    EscribirValor(xml, campo.getName(), campo.get(valor));
        xml.append("</").append(nombre).append('>');
    }

    @Override
    protected Object doInBackground(String... params)
    {
        try
        {
            return EnviarPost("http://" + serviceconected.Direccion + ":" + serviceconected.Puerto + "/" + params[0], params[1], "text/xml");
        }
        catch (Exception ex)
        {
            Log.d("ServiceDeviceApp", params[0] + ": " + ex);
            return null;
        }
    }

    /* POST del cuerpo a la url; texto de la respuesta, o null si el servidor no contesta 200 */
    static String EnviarPost(String url, String cuerpo, String tipo) throws Exception
    {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setConnectTimeout(10000);
        con.setReadTimeout(30000);
        con.setRequestProperty("Content-Type", tipo + "; charset=utf-8");
        try (OutputStream os = con.getOutputStream())
        {
            os.write(cuerpo.getBytes(StandardCharsets.UTF_8));
        }
        return LeerTexto(con);
    }

    /* Texto de la respuesta, o null si no es 200 */
    public static String LeerTexto(HttpURLConnection con) throws Exception
    {
        if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
            return null;
        try (InputStream is = con.getInputStream())
        {
            ByteArrayOutputStream texto = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; )
                texto.write(buffer, 0, n);
            return texto.toString("UTF-8");
        }
    }

    @Override
    protected void onPostExecute(Object resultado)
    {
        if (CallBack != null)
            CallBack.onTaskComplete(resultado);
    }

    /* Raiz <Respuesta> de la respuesta; null si no hay respuesta o el servidor contesta <Error> */
    private static Element Respuesta(String resultado) throws Exception
    {
        if (resultado == null)
            return null;
        Element raiz = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(resultado.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
        if (!raiz.getNodeName().equals("Respuesta"))
        {
            Log.d("ServiceDeviceApp", raiz.getTextContent());
            return null;
        }
        return raiz;
    }

    /* Date, String, Integer u objeto por sus campos publicos; null si no hay respuesta valida */
    public Object GetResponseHttp(String operacion, Object destino, String resultado)
    {
        try
        {
            Element raiz = Respuesta(resultado);
            if (raiz == null)
                return null;
            if (destino instanceof Date || destino instanceof String || destino instanceof Integer)
                return LeerValor(raiz, destino.getClass(), null);
            return LlenarObjeto(raiz, destino);
        }
        catch (Exception ex)
        {
            Log.d(operacion, String.valueOf(ex));
        }
        return null;
    }

    /* Lista de objetos de la clase (o de String) */
    public Object GetResponseHttp(String operacion, List destino, Class<?> clase, String resultado)
    {
        try
        {
            Element raiz = Respuesta(resultado);
            return raiz == null ? null : LeerLista(raiz, destino, clase);
        }
        catch (Exception ex)
        {
            Log.d(operacion, String.valueOf(ex));
        }
        return null;
    }

    private static List LeerLista(Element padre, List destino, Class<?> clase) throws Exception
    {
        for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                destino.add(LeerValor((Element) n, clase, null));
        return destino;
    }

    private static Object LlenarObjeto(Element padre, Object destino) throws Exception
    {
        for (Field campo : destino.getClass().getFields())
        {
            if (Modifier.isStatic(campo.getModifiers()))
                continue;
            for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element && n.getNodeName().equals(campo.getName()))
                    campo.set(destino, LeerValor((Element) n, campo.getType(), campo.getGenericType()));
        }
        return destino;
    }

    private static Object LeerValor(Element e, Class<?> clase, Type tipo) throws Exception
    {
        String texto = e.getTextContent().trim();
        if (clase == String.class)
            return e.getTextContent();
        if (clase == int.class || clase == Integer.class)
            return Integer.valueOf(texto);
        if (clase == long.class || clase == Long.class)
            return Long.valueOf(texto);
        if (clase == double.class || clase == Double.class)
            return Double.valueOf(texto);
        if (clase == boolean.class || clase == Boolean.class)
            return Boolean.valueOf(texto);
        if (clase == Date.class)
            return new SimpleDateFormat(FORMATO_FECHA, Locale.ROOT).parse(texto);
        if (List.class.isAssignableFrom(clase))
            return LeerLista(e, new ArrayList<>(), (Class<?>) ((ParameterizedType) tipo).getActualTypeArguments()[0]);
        return LlenarObjeto(e, clase.getDeclaredConstructor().newInstance());
    }

    public static String getElementValue(Node elem)
    {
        if (elem != null && elem.hasChildNodes())
            for (Node hijo = elem.getFirstChild(); hijo != null; hijo = hijo.getNextSibling())
                if (hijo.getNodeType() == Node.TEXT_NODE || hijo.getNodeType() == Node.CDATA_SECTION_NODE)
                    return hijo.getNodeValue();
        return "";
    }

    /* Envia la operacion y devuelve el texto de la respuesta; null sin conexion o si falla */
    private String Enviar(String operacion, LinkedHashMap<String, Object> datos)
    {
        try
        {
            if (GetURLConexionServicio() > 0)
                return (String) execute(operacion, GetRequestXml(operacion, datos)).get();
        }
        catch (Exception ex)
        {
            Log.d(operacion, String.valueOf(ex));
        }
        return null;
    }

    public ClasesGenerales.CPreloginAndroid PreLogin(String Pin, String Usuario)
    {
        LinkedHashMap<String, Object> datos = new LinkedHashMap<>();
        datos.put("Pin", Pin);
        datos.put("Usuario", Usuario);
        return (ClasesGenerales.CPreloginAndroid) GetResponseHttp("PreLogin", new ClasesGenerales.CPreloginAndroid(), Enviar("PreLogin", datos));
    }

    public ClasesGenerales.CResultadoOthelloLogin LoginAppPCI(String Pin, String Usuario, String Departamento, String Clave, long PosicionDepto)
    {
        LinkedHashMap<String, Object> datos = new LinkedHashMap<>();
        datos.put("Pin", Pin);
        datos.put("Usuario", Usuario);
        datos.put("Departamento", Departamento);
        datos.put("Clave", Clave);
        datos.put("PosicionDepto", PosicionDepto);
        return (ClasesGenerales.CResultadoOthelloLogin) GetResponseHttp("LoginAppPCI", new ClasesGenerales.CResultadoOthelloLogin(), Enviar("LoginAppPCI", datos));
    }

    public ClasesGenerales.CResultadoOthello LoginApp(Integer ID_Usuario, String Clave)
    {
        LinkedHashMap<String, Object> datos = new LinkedHashMap<>();
        datos.put("ID_Usuario", ID_Usuario);
        datos.put("Clave", Clave);
        return (ClasesGenerales.CResultadoOthello) GetResponseHttp("LoginApp", new ClasesGenerales.CResultadoOthello(), Enviar("LoginApp", datos));
    }

    public ClasesGenerales.CCnfUsuario DevolverDatosUsuario(ClasesGenerales.CUserHeader UserHeader, int ID_Usuario)
    {
        LinkedHashMap<String, Object> datos = new LinkedHashMap<>();
        datos.put("Usuario", UserHeader);
        datos.put("ID_Usuario", ID_Usuario);
        return (ClasesGenerales.CCnfUsuario) GetResponseHttp("DevolverDatosUsuarioDevice", new ClasesGenerales.CCnfUsuario(), Enviar("DevolverDatosUsuarioDevice", datos));
    }

    /* 0 sin conexion, -1 si falla */
    public int GetVersionProtocolo(ClasesGenerales.CUserHeader UserHeader)
    {
        return PedirEntero("GetVersionProtocoloUsuarioDevice", UserHeader);
    }

    public int GetVersionImagesViewer(ClasesGenerales.CUserHeader UserHeader)
    {
        return PedirEntero("GetVersionImagesViewerUsuarioDevice", UserHeader);
    }

    private int PedirEntero(String operacion, ClasesGenerales.CUserHeader UserHeader)
    {
        if (GetURLConexionServicio() <= 0)
            return 0;
        LinkedHashMap<String, Object> datos = new LinkedHashMap<>();
        datos.put("Usuario", UserHeader);
        Integer valor = (Integer) GetResponseHttp(operacion, 0, Enviar(operacion, datos));
        return valor == null ? -1 : valor;
    }
}
