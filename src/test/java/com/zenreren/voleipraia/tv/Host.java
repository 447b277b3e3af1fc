/*
 * Plays the device and its web page: abrir installs a fake WebView package and runs the activity
 * through its full setup, and chamar posts a Capacitor bridge message to the Relay plugin, then
 * pumps the main looper until the JavaScript callback with the matching id appears.
 */
package com.zenreren.voleipraia.tv;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.getcapacitor.MessageHandler;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** O papel do host Android (Robolectric) e o da página web. */
final class Host {
    /**
     * Incremented on every call so each callbackId is unique and an earlier response cannot be
     * taken for the current one.
     */
    private static int chamadas;

    /** Abre a MainActivity como num aparelho, que tem um WebView instalado. */
    static ActivityController<MainActivity> abrir() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0.0.0";
        // Gives the shadow a current WebView package, so the activity finds one installed when it
        // builds its WebView.
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Chama Relay.metodo como o native-bridge.js e devolve o window.Capacitor.fromNative(...) da resposta. */
    static String chamar(MainActivity app, String metodo) throws InterruptedException {
        WebView webView = app.getBridge().getWebView();
        String id = "cb" + ++chamadas;
        ((MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge")).postMessage("{\"callbackId\":\""
                + id + "\",\"pluginId\":\"Relay\",\"methodName\":\"" + metodo + "\",\"options\":{}}");
        // O plugin roda na thread de plugins do Capacitor; a resposta volta pelo looper principal.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String js = shadowOf(webView).getLastEvaluatedJavascript();
            if (js != null && js.contains("\"" + id + "\"")) return js;
            Thread.sleep(10);
        }
        throw new AssertionError("sem resposta de Relay." + metodo);
    }
}
