// Sustituto reducido de la libreria del fabricante: ficheros del carrusel en la cache de la app.
package com.othello.imagenes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.othello.clasescontrol.FileCacheUpdateFiles;
import com.othello.clasesothello.ControlServicios;
import com.othello.clasesothello.EntornoApp;
import com.othello.clasesothello.ServiceDeviceApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileCache {

    private static final String OPERACION_FICHEROS = "GetFicherosCarruselUsuarioDevice";

    public Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    private final Activity Actividad;
    private final boolean TiempoActivo;
    private final File Carpeta;
    private volatile List<File> Ficheros;
    private int CurrentIndex = 0;
    private Thread HiloActualizar = null;

    public FileCache(Activity actividad, boolean tiempoActivo) {
        Actividad = actividad;
        TiempoActivo = tiempoActivo;
        Carpeta = new File(actividad.getCacheDir(), "carrusel");
        Carpeta.mkdirs();
        Ficheros = LeerCarpeta(Carpeta);
    }

    private static List<File> LeerCarpeta(File carpeta) {
        File[] lista = carpeta.listFiles();
        List<File> ficheros = new ArrayList<>(lista == null ? Collections.<File>emptyList() : Arrays.asList(lista));
        Collections.sort(ficheros); // los nombres llevan delante su posicion en la lista del servidor
        return ficheros;
    }

    public boolean EsImagenVacia() {
        return Ficheros.isEmpty();
    }

    public void InicializarCurrentIndex() {
        CurrentIndex = 0;
    }

    public void DisplayFile(ImageView imagen, VideoView video) {
        List<File> lista = Ficheros;
        if (lista.isEmpty()) {
            video.setVisibility(View.GONE);
            // sin ficheros se ve el tiempo a pantalla completa o, sin tiempo, el icono de la app
            imagen.setVisibility(TiempoActivo ? View.GONE : View.VISIBLE);
            imagen.setImageResource(Actividad.getApplicationInfo().icon);
            return;
        }
        if (CurrentIndex >= lista.size()) {
            CurrentIndex = 0;
        }
        File fichero = lista.get(CurrentIndex++);
        if (fichero.getName().toLowerCase().matches(".*\\.(mp4|3gp|webm|mkv)")) {
            imagen.setVisibility(View.GONE);
            video.setVisibility(View.VISIBLE);
            video.setVideoPath(fichero.getAbsolutePath());
            video.start();
        } else {
            video.setVisibility(View.GONE);
            imagen.setVisibility(View.VISIBLE);
            Bitmap bitmap = memoryCache.get(fichero.getName());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(fichero.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(fichero.getName(), bitmap);
                }
            }
            imagen.setImageBitmap(bitmap);
        }
    }

    public void ActualizarFilesCache(EntornoApp Entorno, FileCacheUpdateFiles callback, int nuevaVersion) {
        if (HiloActualizar != null && HiloActualizar.isAlive()) {
            return;
        }
        HiloActualizar = new Thread(new Runnable() {
            @Override
            public void run() {
                int version = nuevaVersion >= 0 ? nuevaVersion : callback.getNewVersionFilesCache();
                // una cache vacia (p. ej. borrada por el sistema) tambien se vuelve a pedir
                if ((version != callback.getLocalVersionFilesCache() || EsImagenVacia()) && Descargar(Entorno)) {
                    callback.setRefrescarVersionFileCache(version);
                }
            }
        });
        HiloActualizar.start();
    }

    private boolean Descargar(EntornoApp Entorno) {
        try {
            ControlServicios.Servicios servicio = Entorno.ServicioConexion;
            ServiceDeviceApp peticion = new ServiceDeviceApp(Entorno, servicio, null);
            if (peticion.GetURLConexionServicio() <= 0) {
                return false;
            }
            LinkedHashMap<String, Object> datos = new LinkedHashMap<>();
            datos.put("Usuario", Entorno.UserHeader);
            String xml = peticion.GetRequestXml(OPERACION_FICHEROS, datos);
            String resultado = (String) peticion.execute(OPERACION_FICHEROS, xml).get();
            if (resultado == null) {
                return false;
            }
            List<String> nombres = (List<String>) peticion.GetResponseHttp(OPERACION_FICHEROS, new ArrayList<String>(), String.class, resultado);
            if (nombres == null) {
                return false;
            }

            File nueva = new File(Carpeta.getParentFile(), "carrusel.nuevo");
            Borrar(nueva);
            nueva.mkdirs();
            for (int i = 0; i < nombres.size(); i++) {
                URL url = new URL("http://" + servicio.Direccion + ":" + servicio.Puerto + "/carrusel/"
                        + URLEncoder.encode(nombres.get(i), "UTF-8").replace("+", "%20"));
                HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
                conexion.setConnectTimeout(10000);
                conexion.setReadTimeout(30000);
                if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    conexion.disconnect();
                    return false;
                }
                try (InputStream entrada = conexion.getInputStream();
                     FileOutputStream salida = new FileOutputStream(new File(nueva, String.format("%04d_%s", i, nombres.get(i))))) {
                    byte[] buffer = new byte[8192];
                    int leidos;
                    while ((leidos = entrada.read(buffer)) > 0) {
                        salida.write(buffer, 0, leidos);
                    }
                }
                conexion.disconnect();
            }

            Actividad.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Borrar(Carpeta);
                    nueva.renameTo(Carpeta);
                    memoryCache.clear();
                    Ficheros = LeerCarpeta(Carpeta);
                    CurrentIndex = 0;
                }
            });
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    private static void Borrar(File carpeta) {
        File[] lista = carpeta.listFiles();
        if (lista != null) {
            for (File fichero : lista) {
                fichero.delete();
            }
        }
        carpeta.delete();
    }
}
