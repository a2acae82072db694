/*
 * Shows a fixed layout in which the phone_off text view uses the ARBLANCA font from the app's
 * assets. The Typeface is loaded from the asset file again on every onCreateView, and
 * getActivity() must not be null at that point.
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

public class DeviceOffFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_off,container,false);
        TextView textView = view.findViewById(R.id.phone_off);
        Typeface myTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/ARBLANCA.ttf");
        textView.setTypeface(myTypeface);
        return view;

    }

}
