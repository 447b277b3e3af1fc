/*
 * Lazily starts a single relay WebSocket server on a fixed port and returns the device's IPv4
 * addresses with that port to the web side. The server lives in a field and is reused by later
 * calls, and destroy stops it and clears the field. Startup blocks on the server's latch, which
 * its start or a server-level error releases.
 */
package com.zenreren.voleipraia.tv;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Controle por celular (relay): sobe um servidor WebSocket na rede local (porta 5212)
 * e devolve os IPs locais e a porta para o lado web.
 */
@CapacitorPlugin(name = "Relay")
public class RelayPlugin extends Plugin {
    private static final int PORTA = 5212;
    private RelayServer servidor;

    @PluginMethod
    public void iniciar(PluginCall call) {
        try {
            if (servidor == null) {
                servidor = new RelayServer(PORTA);
                servidor.setReuseAddr(true);
                servidor.start();
                // Espera o bind, feito na thread do servidor.
                servidor.iniciado.await();
                // A bind error comes back through falha, and the field is cleared before
                // rethrowing so the next call builds a fresh server.
                if (servidor.falha != null) {
                    Exception falha = servidor.falha;
                    servidor = null;
                    throw falha;
                }
            }
            JSObject retorno = new JSObject();
            JSArray ips = new JSArray();
            for (String ip : ipsLocais()) ips.put(ip);
            retorno.put("ips", ips);
            retorno.put("porta", PORTA);
            call.resolve(retorno);
        } catch (Exception e) {
            // Failures from starting or from listing interfaces both reject with the exception
            // message.
            call.reject("Rede local indisponível: " + e.getMessage());
        }
    }

    @Override
    protected void handleOnDestroy() {
        // Stop waits up to 500 ms, and errors are swallowed so the field is still cleared.
        try { if (servidor != null) servidor.stop(500); } catch (Exception ignorado) {}
        servidor = null;
    }

    /** IPv4 não-loopback das interfaces ativas, faixas privadas (192.168, 10, 172) primeiro. */
    static List<String> ipsLocais() throws Exception {
        List<String> ips = new ArrayList<>();
        for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (!ni.isUp() || ni.isLoopback()) continue;
            for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                if (addr instanceof Inet4Address && !addr.isLoopbackAddress()) {
                    ips.add(addr.getHostAddress());
                }
            }
        }
        ips.sort((a, b) -> Integer.compare(peso(a), peso(b)));
        return ips;
    }

    private static int peso(String ip) {
        if (ip.startsWith("192.168.")) return 0;
        if (ip.startsWith("10.")) return 1;
        if (ip.startsWith("172.")) return 2;
        return 3;
    }
}
