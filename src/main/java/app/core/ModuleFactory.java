package app.core;

import android.content.Context;

import com.hyprmx.android.sdk.consent.ConsentStatus;

public final class ModuleFactory implements ModuleProvider {
   /**
    * Only the application context is kept so the module does not hold on to an activity passed in
    * as context.
    */
   public ApplicationController createModule(Context context, String distributorId, String userId, ConsentStatus consentStatus) {
      Context applicationContext = context.getApplicationContext();
      // Mask 16 asks the controller constructor to supply its default for the fifth argument,
      // which is passed as null here.
      return new ApplicationController(applicationContext, distributorId, userId, consentStatus, null, 16);
   }
}
