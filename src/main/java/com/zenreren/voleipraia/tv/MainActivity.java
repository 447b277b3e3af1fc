package com.zenreren.voleipraia.tv;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

/**
 * Capacitor host activity: the WebView runs full screen with the display kept on.
 */
public class MainActivity extends BridgeActivity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Plugin nativo registrado ANTES do super (o Bridge é montado no super.onCreate).
    registerPlugin(RelayPlugin.class);
    super.onCreate(savedInstanceState);
    // Mantém a tela ligada.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // Tela inteira: esconde barra de status e de navegação (WebView em modo edge-to-edge).
    WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
    esconderBarras();
    // Trava o zoom de texto do WebView em 100%, ignorando a fontScale do sistema.
    getBridge().getWebView().getSettings().setTextZoom(100);
  }

  @Override
  public void onWindowFocusChanged(boolean temFoco) {
    super.onWindowFocusChanged(temFoco);
    // Esconde as barras de novo quando a janela volta a ter foco.
    if (temFoco) esconderBarras();
  }

  /**
   * Hides both status and navigation bars. A swipe from the edge shows them only transiently, and
   * then the system hides them again.
   */
  private void esconderBarras() {
    WindowInsetsControllerCompat insets =
        WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
    insets.hide(WindowInsetsCompat.Type.systemBars());
    insets.setSystemBarsBehavior(
        WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
  }
}
