/*
 * Adapts a Kotlin one-argument function to Android's ValueCallback, passing each received value to
 * it and discarding the function's result.
 */
package app.core;

import android.webkit.ValueCallback;

import kotlin.jvm.functions.Function1;

public final class CallbackValueReceiver implements ValueCallback {
   public final Function1 callback;

   public CallbackValueReceiver(Function1 callback) {
      this.callback = callback;
   }

   @Override
   public final void onReceiveValue(Object value) {
      this.callback.invoke(value);
   }
}
