/*
 * Supplies the one navigation action from Second2Fragment back to First2Fragment; the private
 * constructor means the class is only used through its static factory.
 */
package tw.telvotix.qrcode;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

public class Second2FragmentDirections {
    private Second2FragmentDirections() {
    }

    @NonNull
    public static NavDirections actionSecond2FragmentToFirst2Fragment() {
        return new ActionOnlyNavDirections(R.id.action_Second2Fragment_to_First2Fragment);
    }
}
