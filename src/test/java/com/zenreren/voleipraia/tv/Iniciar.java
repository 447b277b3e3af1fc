/*
 * Starts the app, calls Relay.iniciar, prints the raw JavaScript response, then keeps the relay
 * running for the seconds in the "segundos" system property (60 by default) before tearing the
 * activity down.
 */
package com.zenreren.voleipraia.tv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Início do app no Robolectric, fora do mvn test comum: mvn -q test -Dtest=Iniciar -Dsegundos=120 */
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
