/*
 * Inflates the background-permission screen and draws its allow_background text in a typeface
 * loaded from the app's font assets.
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

public class BackgroundPermissionFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_background, container, false);

        TextView changePolicy = view.findViewById(R.id.allow_background);

        // The font is loaded from the assets each time the view is created.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),"fonts/ARBLANCA.ttf");
        changePolicy.setTypeface(font);

        return view;
    }
}
