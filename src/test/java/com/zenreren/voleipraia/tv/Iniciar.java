package com.zenreren.voleipraia.tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Início do app no host Robolectric: abre a MainActivity, chama Relay.iniciar como a página web, mostra a
 * resposta e mantém o relay no ar por -Dsegundos (padrão 60). Fica fora do mvn test comum:
 * {@code mvn -q test -Dtest=Iniciar -Dsegundos=120}
 */
@RunWith(RobolectricTestRunner.class)
public class Iniciar {
    @Test
    public void iniciar() throws Exception {
        ActivityController<MainActivity> app = Host.abrir();
        System.out.println(Host.chamar(app.get(), "iniciar"));
        Thread.sleep(Long.getLong("segundos", 60) * 1000);
        app.pause().stop().destroy();
    }
}
