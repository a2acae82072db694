/*
 * Inflates a no-connection layout and shows its text in a font loaded from the app's assets.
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

public class NoInternetFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_no_internet, container, false);

		TextView nointernet = view.findViewById(R.id.no_internet_text);
		// The font file is read from assets each time the view is created; getContext must not be
		// null here.
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/ARBLANCA.ttf");
		nointernet.setTypeface(typeFace);
		return (view);

	}

}
