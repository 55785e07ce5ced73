// Sustituto reducido de la libreria del fabricante: pagina donde el huesped firma.
package com.othello.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.othello.R;

import java.io.ByteArrayOutputStream;

public class PageFirmaBase extends AppCompatActivity {

    public enum ResulUserSignature {
        WaitingSignature,
        SignatureOK,
        FirmaCanceled
    }

    public static volatile ResulUserSignature EstadoFirma = ResulUserSignature.WaitingSignature;
    public static volatile byte[] ResulFirma = null;
    public static volatile boolean UsoComercialChecked = false;

    private static volatile PageFirmaBase Abierta = null;

    private static final String[][] DatosHuesped = {
            {"NUMDOCU", "Documento"}, {"TIPODOCU", "Tipo documento"}, {"FECHAEXPE", "Expedición"},
            {"FECHACADU", "Caducidad"}, {"FECHANACI", "Nacimiento"}, {"SEXO", "Sexo"}, {"HAB", "Habitación"},
            {"LLEGADA", "Llegada"}, {"SALIDA", "Salida"}, {"EMAIL", "Email"}, {"TELEFONO", "Teléfono"},
            {"NACIONALIDAD", "Nacionalidad"}, {"Localizador", "Localizador"}, {"Regimen", "Régimen"},
            {"Importe", "Importe"}};

    private final Handler Temporizador = new Handler(Looper.getMainLooper());
    private PanelFirma Panel;
    private CheckBox ChkUsoComercial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.othellopagefirma);
        Abierta = this;
        ResulFirma = null;

        SetTexto(R.id.Lb_FirmaHotel, "NOMHOTEL");
        SetTexto(R.id.Lb_FirmaTitulo, "TITULO");
        SetTexto(R.id.Lb_FirmaDescripcion, "DESCRIPCION");
        SetTexto(R.id.Lb_FirmaInfoAdicional, "INFOADICIONAL");
        SetTexto(R.id.Lb_FirmaProteccionDatos, "PROTECDATOS");
        SetTexto(R.id.Lb_FirmaTextoCheck, "TEXTOCHKPROTECDATOS");

        StringBuilder huesped = new StringBuilder();
        for (String[] dato : DatosHuesped) {
            String valor = getIntent().getStringExtra(dato[0]);
            if (valor != null && !valor.isEmpty()) {
                huesped.append(dato[1]).append(": ").append(valor).append('\n');
            }
        }
        ((TextView) findViewById(R.id.Lb_FirmaHuesped)).setText(huesped.toString().trim());

        ChkUsoComercial = findViewById(R.id.Chk_FirmaUsoComercial);
        ChkUsoComercial.setText(getIntent().getStringExtra("TEXTOCONSENTIMIENTOCOMERCIAL"));
        ChkUsoComercial.setChecked("S".equals(getIntent().getStringExtra("CHKUSOCOMERCIAL")));

        Panel = new PanelFirma(this);
        ((FrameLayout) findViewById(R.id.Frm_PanelFirma)).addView(Panel);

        View cancelar = findViewById(R.id.Bt_FirmaCancelar);
        cancelar.setVisibility("N".equals(getIntent().getStringExtra("VISIBLEBOTONCANCELAR")) ? View.GONE : View.VISIBLE);
        cancelar.setOnClickListener(v -> Terminar(ResulUserSignature.FirmaCanceled));
        findViewById(R.id.Bt_FirmaAceptar).setOnClickListener(v -> Terminar(ResulUserSignature.SignatureOK));

        try {
            int segundos = Integer.parseInt(getIntent().getStringExtra("TIMEOUT"));
            if (segundos > 0) {
                Temporizador.postDelayed(() -> Terminar(ResulUserSignature.FirmaCanceled), segundos * 1000L);
            }
        } catch (NumberFormatException ex) {
            // sin TIMEOUT la pagina espera a la firma
        }
    }

    private void SetTexto(int id, String extra) {
        ((TextView) findViewById(id)).setText(getIntent().getStringExtra(extra));
    }

    private void Terminar(ResulUserSignature estado) {
        if (isFinishing()) {
            return;
        }
        if (estado == ResulUserSignature.SignatureOK) {
            ResulFirma = Panel.GetPng();
            UsoComercialChecked = ChkUsoComercial.isChecked();
        } else {
            ResulFirma = null;
        }
        EstadoFirma = estado;
        finish();
    }

    @Override
    public void onBackPressed() {
        Terminar(ResulUserSignature.FirmaCanceled);
    }

    @Override
    protected void onDestroy() {
        Temporizador.removeCallbacksAndMessages(null);
        if (Abierta == this) {
            Abierta = null;
        }
        super.onDestroy();
    }

    public static void FuerzaCierre() {
        PageFirmaBase pagina = Abierta;
        if (pagina != null) {
            pagina.runOnUiThread(() -> pagina.Terminar(ResulUserSignature.FirmaCanceled));
        }
    }

    static class PanelFirma extends View {
        private final Path Trazos = new Path();
        private final Paint Pincel = new Paint(Paint.ANTI_ALIAS_FLAG);

        PanelFirma(Context contexto) {
            super(contexto);
            Pincel.setColor(Color.BLACK);
            Pincel.setStyle(Paint.Style.STROKE);
            Pincel.setStrokeWidth(4f);
        }

        @Override
        public boolean onTouchEvent(MotionEvent evento) {
            if (evento.getAction() == MotionEvent.ACTION_DOWN) {
                Trazos.moveTo(evento.getX(), evento.getY());
            } else {
                Trazos.lineTo(evento.getX(), evento.getY());
            }
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(Trazos, Pincel);
        }

        byte[] GetPng() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            ByteArrayOutputStream salida = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, salida);
            return salida.toByteArray();
        }
    }
}
