/*
 * Shows a static notice screen: inflates its layout and gives the title text view a font loaded
 * from the app's assets.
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

public class AttentionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle bundle) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View homeScreen = layoutInflater.inflate(R.layout.fragment_attention_maj, container, false);

        // Get typeface
        Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ARBLANCA.ttf");

        // Get title
        TextView title = homeScreen.findViewById(R.id.attention_maj);
        // Apply typeface
        title.setTypeface(tf);

        return homeScreen;
    }
}
