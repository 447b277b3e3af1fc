/*
 * Test WebSocket client for the relay on local port 5212: the constructor waits until the port
 * accepts TCP connections and then connects, and the callbacks fill a message queue and a future
 * holding the close code, which tests read with 5-second timeouts.
 */
package com.zenreren.voleipraia.tv;

import java.net.Socket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

/** Cliente do relay, como o celular ou a TV: guarda as mensagens e o código de fechamento. */
class Cliente extends WebSocketClient {
    final BlockingQueue<String> recebidas = new LinkedBlockingQueue<>();
    final CompletableFuture<Integer> fechado = new CompletableFuture<>();

    Cliente(String caminho) throws InterruptedException {
        super(URI.create("ws://127.0.0.1:5212" + caminho));
        // O relay abre a porta em outra thread.
        for (int i = 0; i < 100; i++) {
            try (Socket porta = new Socket("127.0.0.1", 5212)) {
                break;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        connectBlocking();
    }

    String proxima() throws InterruptedException {
        // Returns null if nothing arrives within 5 seconds, so a missing message shows up as a
        // failed equality rather than a hang.
        return recebidas.poll(5, TimeUnit.SECONDS);
    }

    int fechamento() throws Exception {
        return fechado.get(5, TimeUnit.SECONDS);
    }

    @Override public void onOpen(ServerHandshake h) {}
    @Override public void onMessage(String texto) { recebidas.add(texto); }
    /**
     * A future completes only once, so any later close keeps the first code.
     */
    @Override public void onClose(int code, String reason, boolean remote) { fechado.complete(code); }
    @Override public void onError(Exception e) {}
}
