/*
 * Checks the activity's setup after launch: app name, keep-screen-on flag, 100 percent text zoom,
 * Relay plugin registration, launcher entries, and system bars that stay hidden, appear only
 * briefly on a swipe and are hidden again when focus returns.
 */
package com.zenreren.voleipraia.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.view.InsetsController;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void abreEmTelaCheiaComTelaLigadaEZoom100() {
        MainActivity app = Host.abrir().get();
        assertEquals("Vôlei Praia", app.getString(R.string.app_name));
        // Masking the window flags with the flag leaves a nonzero value only when its bit is set.
        assertTrue((app.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(100, app.getBridge().getWebView().getSettings().getTextZoom());
        assertNotNull(app.getBridge().getPlugin("Relay"));
        // Aparece no lançador do celular e no da TV.
        PackageManager pm = app.getPackageManager();
        // The regular launch intent and the leanback one must both resolve to this same activity.
        assertEquals(app.getComponentName(), pm.getLaunchIntentForPackage(app.getPackageName()).getComponent());
        assertEquals(app.getComponentName(), pm.getLeanbackLaunchIntentForPackage(app.getPackageName()).getComponent());
        InsetsController barras = (InsetsController) app.getWindow().getInsetsController();
        int sistema = WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars();
        // Zero after masking means neither the status bars nor the navigation bars are requested
        // visible.
        assertEquals(0, barras.getRequestedVisibleTypes() & sistema);
        assertEquals(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE, barras.getSystemBarsBehavior());
        // Ao voltar o foco, as barras que um gesto mostrou são escondidas de novo.
        barras.show(sistema);
        app.onWindowFocusChanged(true);
        assertEquals(0, barras.getRequestedVisibleTypes() & sistema);
    }
}
