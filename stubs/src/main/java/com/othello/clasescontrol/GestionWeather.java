// Sustituto reducido de la libreria del fabricante: descarga y lectura del tiempo del widget.
package com.othello.clasescontrol;

import com.othello.R;
import com.othello.clasesothello.ClasesGenerales.WeekWeather;
import com.othello.clasesothello.EntornoApp;
import com.othello.clasesothello.ServiceDeviceApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GestionWeather {

    public String GetWidgetTiempo(EntornoApp Entorno, String url) {
        HttpURLConnection conexion = null;
        try {
            conexion = (HttpURLConnection) new URL(url).openConnection();
            conexion.setConnectTimeout(10000);
            conexion.setReadTimeout(10000);
            String texto = ServiceDeviceApp.LeerTexto(conexion);
            return texto == null ? "" : texto;
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        } finally {
            if (conexion != null) {
                conexion.disconnect();
            }
        }
    }

    public List<WeekWeather> GetDataWidgetTiempo(String datos) {
        List<WeekWeather> Lista = new ArrayList<>();
        if (datos == null || datos.isEmpty()) {
            return Lista;
        }
        try {
            JSONArray dias = new JSONArray(datos);
            for (int i = 0; i < dias.length(); i++) {
                JSONObject dia = dias.getJSONObject(i);
                WeekWeather item = new WeekWeather();
                item.dia = dia.optString("dia");
                item.provincia = dia.optString("provincia");
                item.estadoCielo = GetIconoCielo(dia.optString("estado"));
                item.cieloDescrip = dia.optString("cieloDescrip");
                item.probPrecipitacion = dia.optString("probPrecipitacion");
                item.tempMaxima = dia.optString("tempMaxima");
                item.tempMinima = dia.optString("tempMinima");
                item.humedad = dia.optString("humedad");
                item.temperaturaActual = dia.optString("temperaturaActual", null);
                Lista.add(item);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return Lista;
    }

    private int GetIconoCielo(String estado) {
        switch (estado) {
            case "despejado": return R.drawable.cielo_despejado;
            case "nuboso": return R.drawable.cielo_nuboso;
            case "cubierto": return R.drawable.cielo_cubierto;
            case "lluvia": return R.drawable.cielo_lluvia;
            case "nieve": return R.drawable.cielo_nieve;
            case "tormenta": return R.drawable.cielo_tormenta;
            case "niebla": return R.drawable.cielo_niebla;
            default: return R.drawable.cielo_desconocido;
        }
    }
}
