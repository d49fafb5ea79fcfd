package com.brilazo.app.shared;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.brilazo.app.model.type.DbAgency;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of agency ids, shown by title, that the user reorders by long-pressing a row and dragging
 * it up or down. The moves are made in the list given to setAgencyList, which the adapter shows.
 */
public class AgencyReorderableListView extends ListView {

    private List<Integer> mAgencyIds = new ArrayList<>();
    private int mDragPosition = INVALID_POSITION;

    public AgencyReorderableListView(Context context) {
        this(context, null);
    }

    public AgencyReorderableListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public AgencyReorderableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnItemLongClickListener((parent, view, position, id) -> {
            mDragPosition = position;
            return true;
        });
    }

    /** The ids in their current order; the adapter must show this same list. */
    public void setAgencyList(List<Integer> agencyIds) {
        mAgencyIds = agencyIds;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mDragPosition == INVALID_POSITION) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                int position = pointToPosition((int) event.getX(), (int) event.getY());
                if (position != INVALID_POSITION && position != mDragPosition) {
                    moveAgency(mDragPosition, position);
                    mDragPosition = position;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragPosition = INVALID_POSITION;
                return true;
            default:
                return true;
        }
    }

    private void moveAgency(int from, int to) {
        mAgencyIds.add(to, mAgencyIds.remove(from));
        ListAdapter adapter = getAdapter();
        if (adapter instanceof AgencyAdapter) {
            ((AgencyAdapter) adapter).notifyDataSetChanged();
        }
    }

    /** Shows each agency id as the agency's title in a row inflated from the given TextView layout. */
    public static class AgencyAdapter extends ArrayAdapter<Integer> {
        private final int mResource;

        public AgencyAdapter(@NonNull Context context, int resource, @NonNull List<Integer> agencyIds) {
            super(context, resource, agencyIds);
            mResource = resource;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(getContext()).inflate(mResource, parent, false));
            DbAgency agency = Active911Application.getModel().getAgency(getItem(position));
            row.setText(agency != null ? agency.title : String.valueOf(getItem(position)));
            return row;
        }
    }
}
