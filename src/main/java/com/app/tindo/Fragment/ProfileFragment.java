/*
 * Shows the signed-in user's stored name, age and picture, and routes taps to other screens. Views
 * and click wiring are set once in onCreateView. The displayed values are read from AppSettings in
 * onResume, so changes saved elsewhere show whenever the page comes back into view. One click
 * handler serves all four views and tells them apart by reference.
 */
package com.app.tindo.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.tindo.Activity.EditProfileActivity;
import com.app.tindo.Activity.MyProfile;
import com.app.tindo.Activity.SettingsActivity;
import com.app.tindo.Helper.AppSettings;
import com.app.tindo.Helper.Utils;
import com.bumptech.glide.Glide;
import com.pyramidions.tindo.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The profile page: the user's picture, name and age, and the ways to the profile, settings,
 * edit screen and gold upsell.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {
    CircleImageView profileImage;
    TextView userName, age;
    View settingsButton, editButton, goldButton;
    AppSettings appSettings;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        appSettings = new AppSettings(getActivity());
        profileImage = (CircleImageView) view.findViewById(R.id.profileImage);
        userName = (TextView) view.findViewById(R.id.userName);
        age = (TextView) view.findViewById(R.id.age);
        settingsButton = view.findViewById(R.id.settingsButton);
        editButton = view.findViewById(R.id.editButton);
        goldButton = view.findViewById(R.id.goldButton);
        profileImage.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        goldButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        userName.setText(appSettings.getUserName());
        // The age follows the name with a leading comma, so a stored age of 25 displays as ", 25".
        age.setText(", " + appSettings.getAge());
        // The error drawable is shown in place of the picture when the load fails.
        Glide.with(getActivity()).load(appSettings.getUserImageUrl()).error(R.drawable.ic_no_image_available).into(profileImage);
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity against the fields set in onCreateView, so a view not
        // listed here is ignored.
        if (v == profileImage) {
            startActivity(new Intent(getActivity(), MyProfile.class));
        } else if (v == settingsButton) {
            startActivity(new Intent(getActivity(), SettingsActivity.class));
        } else if (v == editButton) {
            startActivity(new Intent(getActivity(), EditProfileActivity.class));
        } else if (v == goldButton) {
            // A new Utils is made on each tap, so the gold dialog belongs to that instance and
            // closes through its own buttons or a purchase.
            new Utils(getActivity()).showGoogleGold(getActivity());
        }
    }
}
