/*
 * Shows the welcome screen: inflates the fragment_welcome layout and gives its title text view a
 * font loaded from the app's assets before returning the view.
 */
package app.alarm;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alrevex.deezalarm.R;

public class WelcomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View homeScreen = layoutInflater.inflate(R.layout.fragment_welcome, container, false);

        TextView text = homeScreen.findViewById(R.id.welcome_text);

        // Get typeface
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ARBLANCA.ttf");

        // Get title
        TextView title = homeScreen.findViewById(R.id.welcome_title);
        // Apply typeface
        title.setTypeface(tf);

        return homeScreen;
    }
}
