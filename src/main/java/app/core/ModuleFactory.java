package app.core;

import android.content.Context;

import com.hyprmx.android.sdk.consent.ConsentStatus;

public final class ModuleFactory implements ModuleProvider {
   /**
    * Only the application context is kept so the module does not hold on to an activity passed in
    * as context.
    */
   public HyprMXController2 createModule(Context context, String distributorId, String userId, ConsentStatus consentStatus) {
      Context applicationContext = context.getApplicationContext();
      // The controller builds its default module, the real one, for the other arguments.
      return new HyprMXController2(applicationContext, distributorId, userId, consentStatus);
   }
}
