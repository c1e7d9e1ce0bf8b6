/*
 * Fills one vertical LinearLayout with an organization's contact details: rows of public phones,
 * an expandable service-hours block that says whether the place is open right now, and a card for
 * the chief with their own phones. onCreateView saves the inflater and the activity context in
 * fields before it calls setData, because every add step inflates through them, so the add methods
 * can't run before the view exists. setData calls the three steps in a fixed order.
 * addPublicPhones clears the layout when a phone book exists, so it has to come first.
 */
package com.lorvino.mamnadzor;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvino.mamnadzor.api.model.ChiefPhones;
import com.lorvino.mamnadzor.api.model.LazyOrganization;
import com.lorvino.mamnadzor.api.model.Phone;
import com.lorvino.mamnadzor.api.model.PhonesBook;
import com.lorvino.mamnadzor.api.model.PublicPhones;
import com.lorvino.mamnadzor.api.model.ServiceDay;
import com.lorvino.mamnadzor.api.model.ServiceDayEnum;
import com.lorvino.mamnadzor.api.model.ServiceHours;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class FragmentOrgInfo extends Fragment {
    /**
     * Null when the fragment is built through the no-argument constructor; onCreateView then
     * leaves the layout empty.
     */
    LazyOrganization org = null;
    /**
     * Both this and the context are set in onCreateView, and the add methods use them to inflate
     * rows and dividers.
     */
    LayoutInflater inflater = null;
    Context context = null;
    
    /**
     * The fragment manager restores a saved fragment through this constructor. It has no
     * organization and shows nothing: its activity asks for it again and replaces the fragment.
     */
    public FragmentOrgInfo() {
    }
    
    public FragmentOrgInfo(LazyOrganization org) {
        this.org = org;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        // The add methods cast this root to LinearLayout, so fragment_stub must have one at its
        // root.
        View v = inflater.inflate(R.layout.fragment_stub, container, false);
        context = this.getActivity();
        if (org != null)
            setData(v, org);
        return v;
    }
    
    /**
     * Without a phone book the layout is left as it is. With one, the layout is emptied first and
     * stays empty when there are no public phones. The counter puts a divider before every row
     * except the first, so three phones give phone, divider, phone, divider, phone.
     */
    public void addPublicPhones(View parent, LazyOrganization org) {
        PhonesBook pb = org.getPhones();
        if (pb == null) {
            return;
        }
        LinearLayout ll = (LinearLayout)parent;
        ll.removeAllViews();
        PublicPhones pp = pb.getPublicPhones();
        if (pp == null) {
            return;
        }
        ArrayList<Phone> phones = pp.getPhones();
        int i = 0;
        for (Phone p : phones) {
            if (i != 0) {
                Divider d = new Divider(0f, 0f);
                View vD = d.inflate(context, ll, false);
                ll.addView(vD);
            }
            // Inflated against ll only for its layout parameters, then added by hand; the row's
            // click action comes from the phone itself.
            LinearLayout llPhone = (LinearLayout)inflater.inflate(R.layout.fragment_phone, ll, false);
            llPhone.setOnClickListener(p.getOnClickListener(context));
            TextView tvPhone = (TextView)llPhone.findViewById(R.id.phone);
            tvPhone.setText(p.toString());
            ll.addView(llPhone);
            i++;
            Log.i("Phone", p.toString());
        }
        return;
    }

    /**
     * Adds a divider and a summary line that shows open or closed for the current moment, with a
     * hidden list of all days under it; nothing is added when the organization has no service
     * hours.
     */
    public void addServiceHours(View parent, LazyOrganization org) {
        final ServiceHours sh = org.getServiceHours();
        if (sh == null) {
            return;
        }
        LinearLayout ll = (LinearLayout)parent;
        View divider = inflater.inflate(R.layout.fragment_divider, ll, false);
        ll.addView(divider);
        final LinearLayout llServiceHours = (LinearLayout)inflater.inflate(R.layout.fragment_servicehours, ll, false);
        final TextView tvOpenCurrent = (TextView)llServiceHours.findViewById(R.id.text_open_current);
        final ImageView ivOpenCurrent = (ImageView)llServiceHours.findViewById(R.id.icon_open_current);
        final ImageView ivArrow = (ImageView)llServiceHours.findViewById(R.id.icon_arrow);
        // The current day and time come from the device's default time zone, and the Java
        // day-of-week code is mapped to the app's day enum to pick today's schedule.
        Calendar c = Calendar.getInstance(TimeZone.getDefault());
        int dow = c.get(Calendar.DAY_OF_WEEK);
        ServiceDayEnum currentDay = ServiceDayEnum.byJavaCode(dow);
        ServiceDay sd = sh.getDay(currentDay);
        // Time of day as fractional hours for isOpen: 14:30:36 gives 14 + 0.5 + 0.01 = 14.51.
        double d = c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE)/60.0 +c.get(Calendar.SECOND)/3600.0 ;
        boolean isOpen = sd.isOpen(d);
        if (isOpen) {
            tvOpenCurrent.setText(getResources().getString(R.string.currently_open));
            ivOpenCurrent.setImageResource(R.drawable.green_clock);
        } else {
            tvOpenCurrent.setText(getResources().getString(R.string.currently_closed));
            ivOpenCurrent.setImageResource(R.drawable.red_clock);
        }
        ll.addView(llServiceHours);
        final LinearLayout llDays = (LinearLayout)llServiceHours.findViewById(R.id.layout_days);
        // The day list starts collapsed; the click handler below toggles it and swaps the arrow
        // between up and down.
        llDays.setVisibility(View.GONE);
        divider = inflater.inflate(R.layout.fragment_divider, ll, false);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)divider.getLayoutParams();
        // A 5.2-point bottom margin, converted to pixels for this screen's density, separates the
        // list's top divider from the first day.
        int bottom = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 5.2f, getResources().getDisplayMetrics());
        lp.setMargins( 0, 0, 0, bottom);
        divider.setLayoutParams(lp);
        llDays.addView(divider);
        llServiceHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llDays.getVisibility() == View.GONE) {
                    llDays.setVisibility(View.VISIBLE);
                    ivArrow.setImageResource(R.drawable.arrow_up);
                } else {
                    llDays.setVisibility(View.GONE);
                    ivArrow.setImageResource(R.drawable.arrow_down);
                }
            }
        });
        // One row per enum value in declaration order, with sd reused for each day's schedule.
        // Today's row gets a green or red background, matching isOpen, and white text.
        ServiceDayEnum[] sdes = ServiceDayEnum.values();
        for (ServiceDayEnum sde : sdes) {
            sd = sh.getDay(sde);
            LinearLayout llDay = (LinearLayout)inflater.inflate(R.layout.fragment_day, llDays, false);
            TextView tvDay = (TextView)llDay.findViewById(R.id.text_day);
            tvDay.setText(sde.getName());
            TextView tvHours = (TextView)llDay.findViewById(R.id.text_hours);
            tvHours.setText(sd.toString());
            if (currentDay == sde) {
                llDay.setBackgroundColor((isOpen ? getResources().getColor(R.color.day_green) : getResources().getColor(R.color.day_red)));
                tvDay.setTextColor(getResources().getColor(R.color.white));
                tvHours.setTextColor(getResources().getColor(R.color.white));
            }
            llDays.addView(llDay);
        }
        // Trailing space at the end of the expanded list.
        Space space = new Space( 4.9f, 0f );
        View vSpace = space.inflate(context, llDays, false);
        llDays.addView(vSpace);
        return;
    }

    /**
     * Adds nothing when the phone book or its chief entry is missing. Otherwise it appends a
     * divider and the chief's card with name and position. The chief's phones then go into the
     * card's own layout_phones, with dividers between them as in the public list.
     */
    public void addChiefPhones(View parent, LazyOrganization org ) {
        PhonesBook pb = org.getPhones();
        if (pb == null) {
            return;
        }
        ChiefPhones cp = pb.getChiefPhones();
        if (cp == null) {
            return;
        }
        LinearLayout ll = (LinearLayout)parent;
        Divider divider = new Divider(0f, 0f);
        View vDivider = divider.inflate(context, ll, false);
        ll.addView(vDivider);
        ArrayList<Phone> phones = cp.getPhones();
        LinearLayout llChief = (LinearLayout)inflater.inflate(R.layout.fragment_chief, ll, false);
        TextView tvName = (TextView)llChief.findViewById(R.id.text_name);
        tvName.setText(cp.getName());
        TextView tvPosition = (TextView)llChief.findViewById(R.id.text_position);
        tvPosition.setText(cp.getPosition());
        ll.addView(llChief);
        LinearLayout llPhones = (LinearLayout)llChief.findViewById(R.id.layout_phones);
        int i = 0;
        for (Phone p : phones) {
            if (i != 0) {
                Divider d = new Divider(0f, 0f);
                View vD = d.inflate(context, llPhones, false);
                llPhones.addView(vD);
            }
            // Inflated against ll for its layout parameters but added to the card's inner list.
            LinearLayout llPhone = (LinearLayout)inflater.inflate(R.layout.fragment_phone, ll, false);
            llPhone.setOnClickListener(p.getOnClickListener(context));
            TextView tvPhone = (TextView)llPhone.findViewById(R.id.phone);
            tvPhone.setText(p.toString());
            llPhones.addView(llPhone);
            i++;
            Log.i("Phone", p.toString());
        }
        return;
    }
    
    /**
     * A null organization throws instead of leaving a half-built layout.
     */
    public void setData(View parent, LazyOrganization org) {
        if (org == null) {
            throw new RuntimeException("FragmentOrgInfo.setData( null );");
        }
        // This order sets the screen from top to bottom, and public phones must stay first since
        // that step clears the layout.
        addPublicPhones(parent, org);
        addServiceHours(parent, org);
        addChiefPhones(parent, org);
    }
}
