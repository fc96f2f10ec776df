/*
 * Starts the contact-us activity from the given activity, passing no extras and awaiting no
 * result.
 */
package quanodor;

import android.app.Activity;
import android.content.Intent;

import defPackage.ContractUsActivity;

/** Opens the contact-us page (ContractUsActivity). */
public class ContactUsLauncher {

    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, ContractUsActivity.class));
    }
}
