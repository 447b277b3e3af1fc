/*
 * Runs a RelayServer on port 5212 around each test and connects Cliente instances that pair a tela
 * with a camera in rooms keyed by codigo. The tests cover text relayed both ways, the pairing
 * notices, close codes for refused requests, replacement of a member by a newer one with the same
 * papel, and removal of a room once all its members leave.
 */
package com.zenreren.voleipraia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RelayServerTest {
    /**
     * Notice a tela receives when a camera joins its room.
     */
    private static final String PAR = "{\"t\":\"par\",\"conectado\":true}";
    private final RelayServer servidor = new RelayServer(5212);

    @Before
    public void subir() {
        // Lets each test bind the port again right after the previous test's server stopped.
        servidor.setReuseAddr(true);
        servidor.start();
    }

    @After
    public void parar() throws InterruptedException {
        // Waits at most 500 ms for connections to close.
        servidor.stop(500);
    }

    @Test
    public void telaECameraPareiamETrocamTexto() throws Exception {
        Cliente tela = new Cliente("/sala?papel=tela&codigo=1234");
        Cliente camera = new Cliente("/sala?papel=camera&codigo=1234");
        assertEquals(PAR, tela.proxima());
        camera.send("lance");
        assertEquals("lance", tela.proxima());
        tela.send("ponto");
        assertEquals("ponto", camera.proxima());
    }

    @Test
    public void pedidosRecusados() throws Exception {
        // Expects 1008 for a wrong path, a three-digit codigo or papel juiz, and 4004 for a camera
        // joining a room with no tela.
        assertEquals(1008, new Cliente("/outra?papel=tela&codigo=1234").fechamento());
        assertEquals(1008, new Cliente("/sala?papel=tela&codigo=123").fechamento());
        assertEquals(1008, new Cliente("/sala?papel=juiz&codigo=1234").fechamento());
        assertEquals(4004, new Cliente("/sala?papel=camera&codigo=1234").fechamento());
    }

    @Test
    public void novoMembroSubstituiOAnterior() throws Exception {
        Cliente tela = new Cliente("/sala?papel=tela&codigo=5678");
        Cliente camera = new Cliente("/sala?papel=camera&codigo=5678");
        assertEquals(PAR, tela.proxima());
        Cliente novaTela = new Cliente("/sala?papel=tela&codigo=5678");
        // The replaced tela is closed with 4001, and the newcomer gets the pair notice because the
        // camera is still there.
        assertEquals(4001, tela.fechamento());
        assertEquals(PAR, novaTela.proxima());
        // A câmera substituída sai sem desfazer o par da nova.
        Cliente novaCamera = new Cliente("/sala?papel=camera&codigo=5678");
        assertEquals(4001, camera.fechamento());
        assertEquals(PAR, novaTela.proxima());
        novaCamera.send("saque");
        assertEquals("saque", novaTela.proxima());
    }

    @Test
    public void saidaDaCameraAvisaATelaESalaVaziaSome() throws Exception {
        Cliente tela = new Cliente("/sala?papel=tela&codigo=4321");
        Cliente camera = new Cliente("/sala?papel=camera&codigo=4321");
        assertEquals(PAR, tela.proxima());
        camera.closeBlocking();
        assertEquals("{\"t\":\"par\",\"conectado\":false}", tela.proxima());
        camera = new Cliente("/sala?papel=camera&codigo=4321");
        tela.closeBlocking();
        // With the tela gone the room still holds a camera, yet another camera is refused with
        // 4004.
        assertEquals(4004, new Cliente("/sala?papel=camera&codigo=4321").fechamento());
        camera.closeBlocking();
        Field salas = RelayServer.class.getDeclaredField("salas");
        salas.setAccessible(true);
        // Reads the private salas map by reflection and polls up to 100 times, 20 ms apart, since
        // the server handles the close on its own thread.
        for (int i = 0; i < 100 && !((Map<?, ?>) salas.get(servidor)).isEmpty(); i++) Thread.sleep(20);
        assertTrue(((Map<?, ?>) salas.get(servidor)).isEmpty());
    }
}
