package app.core;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ConsoleLogChromeClient extends WebChromeClient {
   public final WebViewEngine logger;

   public ConsoleLogChromeClient(WebViewEngine logger) {
      super();
      this.logger = logger;
   }

   @Override
   public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      WebViewEngine engine = this.logger;
      String message = consoleMessage.message();
      engine.handleMessage(message);
      return true;
   }
}
