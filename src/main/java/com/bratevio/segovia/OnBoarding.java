package com.bratevio.segovia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratevio.segovia.Utils.SegoviaUtils;

/**
 * First-run screen: the user chooses the language and the visual theme, which the activity
 * applies when it starts.
 */
public class OnBoarding extends Fragment {

    public static final String TAG = "OnBoarding";

    public OnBoarding() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.onboarding, container, false);

        final RadioGroup idioma = rootView.findViewById(R.id.grupo_idioma);
        final RadioGroup tema = rootView.findViewById(R.id.grupo_tema);
        Button btn_aceptar = rootView.findViewById(R.id.btn_aceptar);

        btn_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 Spanish, 2 English; themes 1 to 4 in the order of the layout's buttons.
                SegoviaUtils.setIdioma(idioma.getCheckedRadioButtonId() == R.id.idioma_en ? 2 : 1, getActivity());
                SegoviaUtils.setTema(tema.indexOfChild(tema.findViewById(tema.getCheckedRadioButtonId())) + 1, getActivity());

                // Back to the home screen, then a new start so that both settings take effect.
                FragmentActivity activity = requireActivity();
                activity.getSupportFragmentManager().popBackStackImmediate();
                activity.recreate();
            }
        });

        return rootView;
    }
}
