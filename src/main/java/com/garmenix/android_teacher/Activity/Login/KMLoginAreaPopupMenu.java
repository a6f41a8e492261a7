package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class KMLoginAreaPopupMenu extends LinearLayout {


    private Context context;

    private AreaSelectListener listener;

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
        View view = inflater.inflate(2131492970, this, true);

        TextView chinaText = view.findViewById(2131296349);
        TextView hongKongText = view.findViewById(2131296350);
        TextView macauText = view.findViewById(2131296351);
        TextView taiwanText = view.findViewById(2131296352);

        chinaText.setText(getResources().getString(2131820614) + " +86");

        hongKongText.setText(getResources().getString(2131820630) + " +852");

        macauText.setText(getResources().getString(2131820644) + " +853");

        taiwanText.setText(getResources().getString(2131820656) + " +886");


        chinaText.setOnClickListener(chinaListener);

        hongKongText.setOnClickListener(hongKongListener);

        macauText.setOnClickListener(macauListener);

        taiwanText.setOnClickListener(taiwanListener);

    }

    private View.OnClickListener chinaListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            listener.onAreaSelected(0);
        }
    };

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
