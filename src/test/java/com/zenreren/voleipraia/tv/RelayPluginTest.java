/*
 * Exercises the Relay plugin through the bridge: iniciar returns the server port and local IPv4
 * addresses, fails while the port is taken, answers again with the running server on a repeated
 * call, and releases the port when the activity is destroyed.
 */
package com.zenreren.voleipraia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RelayPluginTest {
    private static JSONObject iniciar(ActivityController<MainActivity> app) throws Exception {
        String js = Host.chamar(app.get(), "iniciar");
        // The response is a fromNative call; the text between its first opening parenthesis and
        // last closing one is the JSON object whose "data" holds the result.
        return new JSONObject(js.substring(js.indexOf('(') + 1, js.lastIndexOf(')'))).getJSONObject("data");
    }

    @Test
    public void iniciarRespondeIpsEPorta() throws Exception {
        ActivityController<MainActivity> app = Host.abrir();
        JSONObject dados = iniciar(app);
        assertEquals(5212, dados.getInt("porta"));
        JSONArray ips = dados.getJSONArray("ips");
        assertTrue(ips.length() > 0);
        for (int i = 0; i < ips.length(); i++) {
            String ip = ips.getString(i);
            // Each address must be four dot-separated digit groups and must not be a 127 loopback
            // address.
            assertTrue(ip, ip.matches("\\d+\\.\\d+\\.\\d+\\.\\d+") && !ip.startsWith("127."));
        }
        app.destroy();
    }

    @Test
    public void portaOcupadaRecusaRepetirIniciarEDestruirLiberaAPorta() throws Exception {
        ActivityController<MainActivity> app = Host.abrir();
        // While this socket holds the port the relay cannot bind, so the call reports the error
        // text; leaving the block frees the port for the next call.
        try (ServerSocket ocupada = new ServerSocket(5212)) {
            assertTrue(Host.chamar(app.get(), "iniciar").contains("Rede local indisponível"));
        }
        iniciar(app);
        // A segunda chamada responde de novo com o servidor que já está no ar.
        assertEquals(5212, iniciar(app).getInt("porta"));
        assertTrue(new Cliente("/sala?papel=tela&codigo=1234").isOpen());
        app.pause().stop().destroy();
        // Binding throws if the port is still held, so success shows that destroying the activity
        // closed the server.
        new ServerSocket(5212).close();
    }
}
