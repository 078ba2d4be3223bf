/*
 * Lists every AstrologyCode with an icon and label, marks the code currently stored in the
 * lifetool preference, and saves a new code when a row is tapped. The adapter keeps the selected
 * code. The click handler maps the list's checked position back to a code, stores it, logs it, and
 * refreshes the adapter so the check mark moves. The "kick_from" argument written by newInstance
 * records which screen opened the fragment.
 */
package jp.co.weltalin.android.yjtop.setting.fortune;

import jp.co.weltalin.android.yjtop.domain.repository.preference2.LifetoolPreference;

import jp.co.weltalin.android.yjtop.servicelogger.ServiceLogger2;

import jp.co.weltalin.android.yjtop.setting.ActionBarHost;

import jp.co.weltalin.android.yjtop.domain.DomainRegistry;

import jp.co.weltalin.android.yjtop.setting.StringFormatter;

import android.content.Context;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import jp.co.weltalin.android.yjtop.R;
import jp.co.weltalin.android.yjtop.domain.model.AstrologyCode;
import jp.co.weltalin.android.yjtop.smartsensor.screen.setting.SettingFortuneScreen;
import jp.co.weltalin.android.yjtop.setting.SettingConsts;

public class FortuneSettingFragment extends Fragment {

    private ActionBarHost listener;

    private final LifetoolPreference settings = DomainRegistry.getInstance().getPreferenceRepositories().lifetool();

    /**
     * Passes 0 as the layout resource to the superclass because getView always inflates its own
     * row layout.
     */
    static class AstrologyAdapter extends ArrayAdapter<AstrologyCode> {
        private final LayoutInflater inflater;
        /**
         * Compared by identity in getView, which works because AstrologyCode is an enum.
         */
        private AstrologyCode selected;

        AstrologyAdapter(Context context, AstrologyCode[] objects) {
            super(context, 0, objects);
            inflater = LayoutInflater.from(context);
        }

        void setSelected(AstrologyCode ac) {
            this.selected = ac;
        }

        static private class AstrologyViewHolder {
            ImageView icon;
            CheckedTextView label;
        }

        /**
         * Reuses a recycled row and its tagged holder when one is given, otherwise inflates a new
         * row and tags it with a holder. A null item hides the row. The icon must be a
         * LevelListDrawable; item.getValue() picks its level.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AstrologyViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_setting_fortune, parent, false);
                ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
                CheckedTextView label = (CheckedTextView) convertView.findViewById(R.id.text1);
                holder = new AstrologyViewHolder();
                holder.icon = icon;
                holder.label = label;
                convertView.setTag(holder);
            } else {
                holder = (AstrologyViewHolder) convertView.getTag();
            }

            final AstrologyCode item = getItem(position);
            if (item == null) {
                convertView.setVisibility(View.GONE);
                return convertView;
            }

            final LevelListDrawable iconDrawable = (LevelListDrawable) holder.icon.getDrawable();
            iconDrawable.setLevel(item.getValue());

            String label = StringFormatter.format(item, inflater.getContext().getResources());
            holder.label.setText(label);

            // The check mark is also explicitly removed on other rows because recycled rows may
            // still carry it from an earlier position.
            if (item == selected) {
                holder.label.setCheckMarkDrawable(R.drawable.lt_list_checkbox_selector);
            } else {
                holder.label.setCheckMarkDrawable(null);
            }
            return convertView;
        }


    }


    /**
     * The code comes from the list's checked item position rather than the clicked position
     * parameter, and is stored before logging and the redraw.
     */
    private void onAstrologySelected(
            ListView listView,
            AstrologyAdapter adapter,
            AdapterView<?> parent,
            View view,
            int position,
            long id) {

        final AstrologyCode code = AstrologyCode.create(listView.getCheckedItemPosition());
        final boolean isNone = code == AstrologyCode.NONE;
        settings.setAstrologyCode(code);

        // Falls back to the UNKNOWN ordinal when there are no arguments or no "kick_from" key.
        int kickFrom = getArguments() != null ? getArguments().getInt("kick_from", SettingConsts.From.UNKNOWN.ordinal()) : SettingConsts.From.UNKNOWN.ordinal();

        // Every branch, including the fallback, sends the same fortuneLog event with the isNone
        // flag, so the source screen does not change what is logged.
        if (kickFrom == SettingConsts.From.SETTING.ordinal()){
            ServiceLogger2.log(SettingFortuneScreen.EventLogs.fortuneLog(isNone));
        } else if (kickFrom == SettingConsts.From.ASSIST.ordinal()){
            ServiceLogger2.log(SettingFortuneScreen.EventLogs.fortuneLog(isNone));
        } else if (kickFrom == SettingConsts.From.LIFETOOL.ordinal()){
            ServiceLogger2.log(SettingFortuneScreen.EventLogs.fortuneLog(isNone));
        }else{
            ServiceLogger2.log(SettingFortuneScreen.EventLogs.fortuneLog(isNone));
        }

        // notifyDataSetChanged makes the visible rows rebind, so the check mark moves to the new
        // code.
        adapter.setSelected(code);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores kickFrom under "kick_from", the key that onAstrologySelected reads back.
     */
    public static FortuneSettingFragment newInstance(int kickFrom){
        FortuneSettingFragment fragment = new FortuneSettingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("kick_from", kickFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActionBarHost) {
            listener = (ActionBarHost) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        if (listener != null) {
            listener.setTitle(getString(R.string.setting_top_lifetool_fortune));
        }

        // Backed by all AstrologyCode values in declaration order, so a list position corresponds
        // to an enum position.
        final AstrologyAdapter adapter = new AstrologyAdapter(getActivity(), AstrologyCode.values());

        final ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_setting_fortune, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.fortune_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onAstrologySelected(listView, adapter, parent, view, position, id));

        // Setting the selection after setAdapter is enough because the rows are drawn only after
        // the view is returned.
        adapter.setSelected(settings.getAstrologyCode());

        return rootView;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Tells the host on each resume that the fragment is ready.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (listener != null) {
            listener.onFragmentReady(this);
        }
    }

}
