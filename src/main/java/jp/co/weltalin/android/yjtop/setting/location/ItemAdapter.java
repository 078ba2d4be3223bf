/*
 * Lists places in a RecyclerView from a single Address list. Plain Address entries are selectable
 * locations; DisplayAddress entries mark special rows such as the current location, a login
 * appeal, an add action, a history header or history items, and an empty row. getItemViewType
 * reads each entry's kind, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills each holder by its class. The shared fields selectedGovernmentCode and
 * currentTitle decide which checkbox is ticked and what the current-location rows show. Taps reach
 * the four abstract callbacks that a subclass implements.
 */
package jp.co.weltalin.android.yjtop.setting.location;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import jp.co.weltalin.android.yjtop.domain.model.Address;

/**
 * Subclasses supply the click callbacks; the adapter itself only routes taps to them.
 */
abstract class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows in display order, marker rows included; the constructor stores the reference it is
     * given.
     */
    private final List<Address> addresses;
    /**
     * Compared with TextUtils.equals, so a null code matches only an Address whose government code
     * is also null.
     */
    private String selectedGovernmentCode;
    /**
     * When null or empty, both current-location row kinds fall back to a fixed string resource.
     */
    private String currentTitle;


    /**
     * Receives the tapped row view from CurrentLocationActionViewHolder.
     */
    abstract void onCurrentLocationClick(View v);

    abstract void onAddClick();

    /**
     * Called from both plain item rows and history rows; history rows pass a newly built plain
     * Address.
     */
    abstract void onLocationSelected(Address address);

    abstract void onLoginClick();

    ItemAdapter(List<Address> addresses) {
        this.addresses = addresses;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // viewType comes from getItemViewType, so each DisplayAddress constant maps to exactly one
        // layout and holder here, and TYPE_ITEM serves plain Address entries.
        switch (viewType) {
            case DisplayAddress.TYPE_CURRENT_LOCATION:
                return new LocationCurrentViewHolder(inflater.inflate(2131493215, parent, false));
            case DisplayAddress.TYPE_LOGIN_APPEAL:
                return new LoginAppealViewHolder(inflater.inflate(2131493221, parent, false));
            case DisplayAddress.TYPE_CURRENT_LOCATION_ACTION:
                return new CurrentLocationActionViewHolder(inflater.inflate(2131493223, parent, false));
            case DisplayAddress.TYPE_HISTORY_ITEM:
                return new HistoryItemViewHolder(inflater.inflate(2131493219, parent, false));
            case DisplayAddress.TYPE_CURRENT_FROM_LIFETOOL:
                return new LocationCurrentFromLifetoolViewHolder(inflater.inflate(2131493216, parent, false));
            case DisplayAddress.TYPE_ADD_CURRENT:
                return new ActionViewHolder(inflater.inflate(2131493213, parent, false));
            case DisplayAddress.TYPE_HISTORY_HEADER:
                return new HistoryHeaderViewHolder(inflater.inflate(2131493218, parent, false));
            case DisplayAddress.TYPE_EMPTY_ITEM:
                return new EmptyViewHolder(inflater.inflate(2131493224, parent, false));
            case DisplayAddress.TYPE_ITEM:
                return new LocationItemViewHolder(inflater.inflate(2131493220, parent, false));
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // The count includes the marker rows, because they are entries in the same list.
        return addresses.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders are matched by class rather than by view type, and at most one of these blocks
        // applies to a given holder.
        if (holder instanceof LocationCurrentViewHolder) {
            // no bottom padding when the login appeal follows
            Address next = addresses.get(position + 1);
            // Example: for [currentLocation(), loginAppeal(), …], position 0 gets hasPadding false
            // and a bottom padding of 0; if a plain Address follows instead, hasPadding is true.
            boolean hasPadding = !(next instanceof DisplayAddress
                    && ((DisplayAddress) next).getViewType() == DisplayAddress.TYPE_LOGIN_APPEAL);

            ((LocationCurrentViewHolder) holder).bind(currentTitle, hasPadding);
        }

        if (holder instanceof LocationCurrentFromLifetoolViewHolder) {
            ((LocationCurrentFromLifetoolViewHolder) holder).bind(currentTitle);
        }

        if (holder instanceof LocationItemViewHolder) {
            Address address = addresses.get(position);
            ((LocationItemViewHolder) holder).bind(address);
        }

        // Example: a header at position 0 gets the top margin dimension, while a header at
        // position 3 gets a margin of 0.
        if (holder instanceof HistoryHeaderViewHolder) {
            boolean isFirst = position == 0;
            ((HistoryHeaderViewHolder) holder).setTopMargin(isFirst);
        }

        if (holder instanceof HistoryItemViewHolder) {
            Address address = addresses.get(position);
            // A HistoryItemViewHolder is created only for TYPE_HISTORY_ITEM, which only a
            // DisplayAddress can carry, so this check passes for these rows.
            if (address instanceof DisplayAddress) {
                ((HistoryItemViewHolder) holder).bind((DisplayAddress) address);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Address address = addresses.get(position);
        // Any entry that is not a DisplayAddress is treated as a selectable location.
        if (address instanceof DisplayAddress) {
            return ((DisplayAddress) address).getViewType();
        }

        return DisplayAddress.TYPE_ITEM;
    }

    /**
     * The new code takes effect when LocationItemViewHolder rows are next bound.
     */
    void setSelectedGovernmentCode(String governmentCode) {
        this.selectedGovernmentCode = governmentCode;
    }

    void setCurrentTitle(String title) {
        this.currentTitle = title;
    }

    /**
     * An Address that also carries a row kind. Marker rows hold empty strings and childEnabled
     * false, while history rows copy a real Address's four fields.
     */
    static class DisplayAddress extends Address {

        private static final long serialVersionUID = -277685410355954467L;

        /**
         * The constants are distinct because they serve directly as RecyclerView view types.
         */
        static final int TYPE_ITEM = 2;
        static final int TYPE_CURRENT_LOCATION = 0;
        static final int TYPE_CURRENT_LOCATION_ACTION = 1;
        static final int TYPE_LOGIN_APPEAL = 3;
        static final int TYPE_CURRENT_FROM_LIFETOOL = 4;
        static final int TYPE_EMPTY_ITEM = 5;
        static final int TYPE_HISTORY_HEADER = 6;
        static final int TYPE_ADD_CURRENT = 7;
        static final int TYPE_HISTORY_ITEM = 8;


        private final int mViewType;

        DisplayAddress(int viewType) {
            // Marker rows stand for no place, so they are built from an Address with empty strings
            // and childEnabled false.
            this(new Address("", "", "", false), viewType);
        }

        DisplayAddress(Address address, int viewType) {
            super(address.getAutonomyName(), address.getAddressLine(), address.getGovernmentCode(), address.isChildEnabled());
            this.mViewType = viewType;
        }

        int getViewType() {
            return mViewType;
        }

        /**
         * The location data is kept so that a tap can rebuild a plain Address from it.
         */
        static DisplayAddress historyItem(Address address) {
            return new DisplayAddress(address, TYPE_HISTORY_ITEM);
        }

        static DisplayAddress currentLocation() {
            return new DisplayAddress(TYPE_CURRENT_LOCATION);
        }

        static DisplayAddress currentFromLifetool() {
            return new DisplayAddress(TYPE_CURRENT_FROM_LIFETOOL);
        }

        static DisplayAddress addAction() {
            return new DisplayAddress(TYPE_ADD_CURRENT);
        }

        static DisplayAddress historyHeader() {
            return new DisplayAddress(TYPE_HISTORY_HEADER);
        }

        static DisplayAddress loginAppeal() {
            return new DisplayAddress(TYPE_LOGIN_APPEAL);
        }

        static DisplayAddress currentLocationAction() {
            return new DisplayAddress(TYPE_CURRENT_LOCATION_ACTION);
        }

        static DisplayAddress emptyItem() {
            return new DisplayAddress(TYPE_EMPTY_ITEM);
        }
    }

    /**
     * Used for TYPE_ADD_CURRENT; the whole row is the click target.
     */
    private class ActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ActionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onAddClick();
        }
    }

    /**
     * Used for TYPE_CURRENT_LOCATION_ACTION; the tapped view is passed on to the callback.
     */
    private class CurrentLocationActionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CurrentLocationActionViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            onCurrentLocationClick(v);
        }
    }

    /**
     * Used for TYPE_EMPTY_ITEM; it has no bound views, and onBindViewHolder has no branch for it.
     */
    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    class LocationCurrentViewHolder extends RecyclerView.ViewHolder {

        @BindView
        TextView mTitle;

        LocationCurrentViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * An empty or null title shows the fallback string resource instead.
         */
        public void bind(String title, boolean hasPadding) {
            if (TextUtils.isEmpty(title)) {
                mTitle.setText(2131821586);
            } else {
                mTitle.setText(title);
            }

            // Only the bottom padding changes, so a recycled holder gets its bottom padding set
            // again or removed on each bind.
            int paddingLeft = itemView.getPaddingLeft();
            int paddingTop = itemView.getPaddingTop();
            int paddingRight = itemView.getPaddingRight();
            int paddingBottom;
            if (hasPadding) {
                paddingBottom = itemView.getResources().getDimensionPixelSize(2131166167);
            } else {
                paddingBottom = 0;
            }

            itemView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * This holder binds no fields; the login button's click is wired to onClick by its ButterKnife
     * binding.
     */
    class LoginAppealViewHolder extends RecyclerView.ViewHolder {

        LoginAppealViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick
        public void onClick() {
            onLoginClick();
        }
    }

    class LocationItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView
        CheckBox mCheckBox;

        @BindView
        TextView mTextView;

        /**
         * Stays null until the first bind, so onClick ignores taps that arrive before then.
         */
        private Address address;

        LocationItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(Address address) {
            mTextView.setText(address.getAutonomyName());
            // The checkbox is set in both directions because holders are recycled and may still
            // show a previous row's state.
            if (TextUtils.equals(address.getGovernmentCode(), selectedGovernmentCode)) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }

            this.address = address;
        }

        @Override
        public void onClick(View v) {
            if (address == null) {
                return;
            }
            onLocationSelected(address);
        }
    }

    class LocationCurrentFromLifetoolViewHolder extends RecyclerView.ViewHolder {

        @BindView
        TextView mTitle;

        @BindView
        TextView mWeatherNoticeTitle;

        LocationCurrentFromLifetoolViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * The weather notice title is shown only when no current title is known, and hidden
         * otherwise.
         */
        public void bind(String title) {
            if (TextUtils.isEmpty(title)) {
                mTitle.setText(2131821586);
                mWeatherNoticeTitle.setVisibility(View.VISIBLE);
            } else {
                mTitle.setText(title);
                mWeatherNoticeTitle.setVisibility(View.GONE);
            }
        }
    }

    class HistoryHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView
        TextView mTextView;

        HistoryHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        void setTopMargin(boolean has) {
            // This requires the TextView's parent to give it MarginLayoutParams; any other params
            // type throws ClassCastException.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mTextView.getLayoutParams();
            if (has) {
                layoutParams.topMargin = mTextView.getResources().getDimensionPixelSize(2131166196);
            } else {
                layoutParams.topMargin = 0;
            }
            // The params are set back on the view so that the changed margin takes effect in a new
            // layout pass.
            mTextView.setLayoutParams(layoutParams);
        }
    }

    class HistoryItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView
        TextView mTextView;

        private DisplayAddress address;

        HistoryItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(DisplayAddress address) {
            mTextView.setText(address.getAutonomyName());
            this.address = address;
        }

        @Override
        public void onClick(View view) {
            if (address == null) {
                return;
            }
            // A new plain Address is passed, so onLocationSelected gets the same kind of object as
            // it does from item rows, with no view type attached.
            onLocationSelected(new Address(address.getAutonomyName(), address.getAddressLine(), address.getGovernmentCode(), address.isChildEnabled()));
        }
    }
}
