/*
 * Inflates the first parallax intro screen and applies the application's intro typeface to its
 * welcome message. It uses the support-library Fragment, unlike the home and video fragments, and
 * needs its activity's application to be a VideoCastApplication.
 */
package fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import application.VideoCastApplication;

import com.peltemex.videocast.R;

public class IntroFragment extends Fragment {
    View mParentView;
    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mParentView = inflater.inflate(R.layout.parallax_intro_screen1, container, false);
        TextView mWelcmMsg = (TextView) mParentView.findViewById(R.id.welcm_msg);
        Typeface typeface= ((VideoCastApplication)getActivity().getApplication()).getIntroTypeface();
        mWelcmMsg.setTypeface(typeface);
        return mParentView;
    }
}
