package com.zenreren.voleipraia.tv;

import android.net.Uri;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Servidor de salas do controle por celular. Cada sala (código de 4 a 8 dígitos) tem uma
 * tela e uma câmera; um novo membro do mesmo papel substitui o anterior, a câmera só entra
 * em sala já aberta pela tela, a tela é avisada quando a câmera entra ou sai, e a sala sem
 * membros é removida. Mensagens de texto são repassadas ao outro papel.
 */
class RelayServer extends WebSocketServer {
    private static final class Sala {
        WebSocket tela;
        WebSocket camera;
    }

    /**
     * Attached to each accepted socket so handlers find its room and role directly.
     */
    private static final class Quem {
        final String papel;
        final String codigo;

        Quem(String papel, String codigo) {
            this.papel = papel;
            this.codigo = codigo;
        }
    }

    /**
     * Only touched inside synchronized callbacks, so a plain HashMap suffices.
     */
    private final Map<String, Sala> salas = new HashMap<>();

    /** Liberado no onStart ou na falha do servidor. */
    final CountDownLatch iniciado = new CountDownLatch(1);
    Exception falha;

    RelayServer(int porta) {
        super(new InetSocketAddress(porta));
    }

    @Override
    public synchronized void onOpen(WebSocket ws, ClientHandshake h) {
        // The resource descriptor holds only the path and query. A fixed scheme and host make it a
        // full URI for Uri parsing.
        Uri pedido = Uri.parse("http://relay" + h.getResourceDescriptor());
        String papel = pedido.getQueryParameter("papel");
        String codigo = pedido.getQueryParameter("codigo");
        String path = pedido.getPath() == null ? "" : pedido.getPath();
        boolean papelValido = "tela".equals(papel) || "camera".equals(papel);
        // Rejected before any room lookup, so such sockets get no attachment and are ignored in
        // onMessage and onClose.
        if (!path.startsWith("/sala") || codigo == null || !codigo.matches("[0-9]{4,8}") || !papelValido) {
            ws.close(1008, "pedido inválido");
            return;
        }
        Sala sala = salas.get(codigo);
        if ("camera".equals(papel) && (sala == null || sala.tela == null)) {
            // Câmera só entra onde a tela já montou a sala: sem criar nada.
            ws.close(4004, "sala não encontrada");
            return;
        }
        if (sala == null) {
            sala = new Sala();
            salas.put(codigo, sala);
        }
        // Novo membro do mesmo papel substitui o anterior.
        WebSocket anterior = "tela".equals(papel) ? sala.tela : sala.camera;
        // The old socket's onClose finds a different socket in the slot, so it leaves the new
        // member and the room intact.
        if (anterior != null) anterior.close(4001, "substituído");
        if ("tela".equals(papel)) sala.tela = ws;
        else sala.camera = ws;
        ws.setAttachment(new Quem(papel, codigo));
        // With both roles present, the screen learns of the camera. This also happens when a
        // screen replaces another.
        if (sala.camera != null) avisarTela(sala, true);
    }

    @Override
    public synchronized void onMessage(WebSocket ws, String texto) {
        Quem quem = ws.getAttachment();
        if (quem == null) return;
        Sala sala = salas.get(quem.codigo);
        if (sala == null) return;
        // Texto é encaminhado ao outro papel da sala.
        WebSocket destino = "tela".equals(quem.papel) ? sala.camera : sala.tela;
        if (destino != null && destino.isOpen()) destino.send(texto);
    }

    @Override
    public synchronized void onClose(WebSocket ws, int code, String reason, boolean remote) {
        Quem quem = ws.getAttachment();
        if (quem == null) return;
        Sala sala = salas.get(quem.codigo);
        if (sala == null) return;
        // The identity check keeps a replaced member's close from clearing its successor.
        if ("tela".equals(quem.papel) && sala.tela == ws) sala.tela = null;
        if ("camera".equals(quem.papel) && sala.camera == ws) {
            sala.camera = null;
            avisarTela(sala, false);
        }
        // Sala vazia é removida.
        if (sala.tela == null && sala.camera == null) salas.remove(quem.codigo);
    }

    private void avisarTela(Sala sala, boolean conectado) {
        if (sala.tela != null && sala.tela.isOpen()) {
            // Sends {"t":"par","conectado":true} or {"t":"par","conectado":false}.
            sala.tela.send("{\"t\":\"par\",\"conectado\":" + conectado + "}");
        }
    }

    @Override
    public void onStart() {
        // Detecta conexão que sumiu da rede e a fecha, passando pelo onClose acima.
        setConnectionLostTimeout(30);
        iniciado.countDown();
    }

    @Override
    public void onError(WebSocket ws, Exception e) {
        // Erros de conexões isoladas são ignorados; sem socket, falhou o próprio servidor.
        if (ws == null) {
            falha = e;
            iniciado.countDown();
        }
    }
}
