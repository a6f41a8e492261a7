/*
 * Builds the area picker shown under the phone field. It inflates km_login_area_menu, labels four
 * rows with a localized area name plus its dialing code, and reports a tap as an area index to the
 * AreaSelectListener given at construction. The indices follow KMCustomEditText.setPhoneArea
 * rather than the row order: mainland China 0, Taiwan 1, Hong Kong 2, Macau 3.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmenix.android_teacher.R;

public class KMLoginAreaPopupMenu extends LinearLayout {


    private Context context;

    private AreaSelectListener listener;

    /**
     * Receives the index of the tapped row; each tap calls it once.
     */
    public interface AreaSelectListener {
        void onAreaSelected(int areaIndex);
    }

    public KMLoginAreaPopupMenu(Context context, AreaSelectListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        initView();
    }

    private void initView () {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.km_login_area_menu, this, true);

        TextView chinaText = view.findViewById(R.id.area_CHN);
        TextView hongKongText = view.findViewById(R.id.area_HK);
        TextView macauText = view.findViewById(R.id.area_MAC);
        TextView taiwanText = view.findViewById(R.id.area_TW);

        // Each label is the localized area name, a space and the same code that setPhoneArea
        // writes for that row's index.
        chinaText.setText(getResources().getString(R.string.area_china_mainland) + " +86");

        hongKongText.setText(getResources().getString(R.string.area_hong_kong) + " +852");

        macauText.setText(getResources().getString(R.string.area_macau) + " +853");

        taiwanText.setText(getResources().getString(R.string.area_taiwan) + " +886");


        chinaText.setOnClickListener(chinaListener);

        hongKongText.setOnClickListener(hongKongListener);

        macauText.setOnClickListener(macauListener);

        taiwanText.setOnClickListener(taiwanListener);

    }

    /**
     * Each row's listener sends a fixed index and needs a non-null listener, which the constructor
     * stores unchecked.
     */
    private View.OnClickListener chinaListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAreaSelected(0);
        }
    };

    /**
     * Hong Kong sends 2, not 1, to match the +852 case in setPhoneArea.
     */
    private View.OnClickListener hongKongListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAreaSelected(2);
        }
    };

    private View.OnClickListener macauListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAreaSelected(3);
        }
    };

    private View.OnClickListener taiwanListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAreaSelected(1);
        }
    };
}
