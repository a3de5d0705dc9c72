/*
 * Routes every JavaScript console message from a web view to the engine's handleMessage as text,
 * and returns true so the message counts as handled.
 */
package app.core;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {
   public final WebViewEngine engine;

   public ConsoleLogChromeClient(WebViewEngine engine) {
      super();
      this.engine = engine;
   }

   @Override
   public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      this.engine.handleMessage(consoleMessage.message());
      return true;
   }
}
