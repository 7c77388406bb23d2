/*
 * Supplies the navigation action from SecondFragment to FirstFragment; its private constructor
 * leaves only the static method for use.
 */
package tw.telvotix.qrcode;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class SecondFragmentDirections {
    private SecondFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionSecondFragmentToFirstFragment() {
        return new ActionOnlyNavDirections(R.id.action_SecondFragment_to_FirstFragment);
    }
}
