/*
 * A static intro slide that inflates custom_slide2 without attaching it to the container, since
 * the fragment manager attaches it. It has no behavior of its own.
 */
package app.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import brivador.musicplayer.blackmusicplayer.R;

public class Slide2Fragment extends Fragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.custom_slide2,container,false);

    }
}
