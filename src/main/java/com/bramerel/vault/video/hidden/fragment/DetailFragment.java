/*
 * Shows an information page whose skip label opens SecurityQuestionActivity and then closes the
 * host activity.
 */
package com.bramerel.vault.video.hidden.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bramerel.vault.video.hidden.R;
import com.bramerel.vault.video.hidden.activity.SecurityQuestionActivity;

public class DetailFragment extends Fragment {

    View view;
    private Activity activity;
    public DetailFragment() {
    }

    @SuppressLint("ValidFragment")
    public DetailFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_info, container, false);
        // The activity given to the constructor is used when present; when the fragment was built
        // through the no-arg constructor the field is null, so the host from getActivity is taken
        // instead.
        if(activity == null) {
            activity = getActivity();
        }

        TextView skip = view.findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any failure in starting the next screen or finishing the host is printed and
                // swallowed, so the user simply stays on this page.
                try {
                    activity.startActivity(new Intent(activity, SecurityQuestionActivity.class));
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return view;
    }
}
