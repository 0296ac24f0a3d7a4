package com.bratevio.segovia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * README's start command (not a test; it asserts nothing): starts the transit server from stubs/,
 * opens the app as Android does, through the manifest's launcher entry, leaves it on the home
 * screen once lines, stops and notices have loaded, writes a PNG of that screen and prints its
 * path and the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Arranque extends Pruebas {

    @Test
    @SuppressWarnings("unchecked")
    public void abrirLaApp() throws Exception {
        Intent inicio = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<Activity> lanzadora = (Class<Activity>) Class.forName(inicio.getComponent().getClassName());
        activity = (SegoviaActivity) Robolectric.buildActivity(lanzadora, inicio).setup().get();
        esperar(() -> activity.getParadas() != null && activity.getPublicidadActual() != null);
        // the notices' images, then a few frames so that the slider is laid out
        long fin = System.currentTimeMillis() + 2000;
        esperar(() -> System.currentTimeMillis() > fin);
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }

        View pantalla = activity.getWindow().getDecorView();
        Bitmap imagen = Bitmap.createBitmap(pantalla.getWidth(), pantalla.getHeight(), Bitmap.Config.ARGB_8888);
        pantalla.draw(new Canvas(imagen));
        File png = new File("target/pantalla-inicio.png");
        try (FileOutputStream salida = new FileOutputStream(png)) {
            imagen.compress(Bitmap.CompressFormat.PNG, 100, salida);
        }
        System.out.println("Screen: " + png.getAbsolutePath());
        System.out.println("Texts: " + textos(pantalla));
    }
}
