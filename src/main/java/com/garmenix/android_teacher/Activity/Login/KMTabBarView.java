/*
 * A composite tab bar that inflates its own layout into itself and forwards taps on three tab
 * views to one listener as indices 0, 1 and 2. It also exposes methods that switch the visibility
 * of its icons, badges and sub-layouts. All three constructors funnel into initView, which
 * resolves every child view reference, so the show methods work only after construction. Callers
 * register the listener through setListener, and the click handlers use it without a null check,
 * so it has to be set before the first tap.
 */
package com.garmenix.android_teacher.Activity.Login;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmenix.android_teacher.R;

public class KMTabBarView extends FrameLayout {

    /**
     * Receives the index of the tapped tab: tab1 gives 0, tab2 gives 1 and tab3 gives 2.
     */
    public interface TabSelectListener {
        void onTabSelected(int index);
    }

    private Context context;
    private TabSelectListener listener;

    private ImageView tabIconOn;
    private ImageView tabIconOff;
    private ImageView tabIconAltOn;
    private ImageView tabIconAltOff;
    private ImageView badgeIconA;
    private ImageView badgeIconB;

    private LinearLayout primaryLayout;
    private LinearLayout secondaryLayout;
    private LinearLayout tertiaryLayout;

    public KMTabBarView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * The layout is inflated with attachToRoot true, so its views become children of this
     * FrameLayout and the findViewById lookups below can resolve them. attrs is null when the
     * one-argument constructor is used.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.k_m_tab_bar_layout, this, true);
        TypedArray uiTypeArray = context.obtainStyledAttributes(attrs, R.styleable.KMLoginEditText);
        uiTypeArray.getBoolean(R.styleable.KMLoginEditText_km_sms_code_mode, false);
        // recycle returns the TypedArray to the framework, so it must not be read after this line.
        uiTypeArray.recycle();

        // Indices follow the tab ids, not the order of registration: tab3 is wired before tab2 but
        // still reports 2.
        findViewById(R.id.tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTabSelected(0);
            }
        });

        findViewById(R.id.tab3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTabSelected(2);
            }
        });

        findViewById(R.id.tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTabSelected(1);
            }
        });

        tabIconOn = findViewById(R.id.icon_on);
        tabIconOff = findViewById(R.id.icon_off);
        tabIconAltOn = findViewById(R.id.icon_on_alt);
        tabIconAltOff = findViewById(R.id.icon_off_alt);
        badgeIconA = findViewById(R.id.badge_A);
        badgeIconB = findViewById(R.id.badge_B);
        primaryLayout = findViewById(R.id.tab_primary_layout);
        secondaryLayout = findViewById(R.id.tab_secondary_layout);
        tertiaryLayout = findViewById(R.id.tab_tertiary_layout);
    }

    public KMTabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public KMTabBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Hides both badges and the secondary layout and shows the primary layout. The tertiary layout
     * is set to INVISIBLE rather than GONE, so it keeps its space in the bar.
     */
    public void showPrimaryTab() {
        badgeIconA.setVisibility(View.GONE);
        badgeIconB.setVisibility(View.GONE);
        secondaryLayout.setVisibility(View.GONE);
        primaryLayout.setVisibility(View.VISIBLE);
        tertiaryLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps the icon pair so the first icon shows its on state and the alternate icon shows its
     * off state. Badges and layouts are left as they are.
     */
    public void showSecondaryTab() {
        tabIconOn.setVisibility(View.VISIBLE);
        tabIconOff.setVisibility(View.GONE);
        tabIconAltOn.setVisibility(View.GONE);
        tabIconAltOff.setVisibility(View.VISIBLE);
    }

    /**
     * Can be replaced at any time, and only the latest listener receives taps.
     */
    public void setListener(TabSelectListener listener) {
        this.listener = listener;
    }
}
