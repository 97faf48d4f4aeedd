/*
 * Interleaves header rows into the list of a wrapped RecyclerView adapter, so the RecyclerView
 * sees one list of header and wrapped rows. setSections turns each header's wrapped-adapter
 * position into a position in the combined list and keys the headers by that position. Every other
 * method checks a position against those keys: a hit is a header, and anything else is mapped back
 * to a wrapped position and passed to the wrapped adapter. View types are shifted so that headers
 * and wrapped rows can share the RecyclerView.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Wraps the alarm history adapter and puts a header row (one per year) in front of the rows of
 * each section. A section starts at a position of the wrapped adapter and has a title; the header
 * layout and its text view are given by the caller.
 */
public class AlarmHistorySectionedRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of header rows; wrapped rows get their own type plus one, so a non-negative
     * wrapped type never equals 0.
     */
    private static final int SECTION_TYPE = 0;

    /**
     * A header placed before the wrapped adapter's row firstPosition.
     */
    public static class Section {
        final int firstPosition;
        final CharSequence title;
        /** Position of the header in the sectioned list. */
        int sectionedPosition;

        public Section(int firstPosition, CharSequence title) {
            this.firstPosition = firstPosition;
            this.title = title;
        }
    }

    private final Context context;
    private final int sectionResourceId;
    private final int textResourceId;
    @SuppressWarnings("rawtypes")
    private final RecyclerView.Adapter baseAdapter;
    /**
     * Headers keyed by sectionedPosition, kept in ascending order because setSections appends them
     * sorted.
     */
    private final SparseArray<Section> sections = new SparseArray<>();

    @SuppressWarnings("rawtypes")
    public AlarmHistorySectionedRVAdapter(Context context, int sectionResourceId, int textResourceId,
                                          RecyclerView.Adapter baseAdapter) {
        this.context = context;
        this.sectionResourceId = sectionResourceId;
        this.textResourceId = textResourceId;
        this.baseAdapter = baseAdapter;

        // Changes of the wrapped rows refresh the whole list, since header positions may move.
        baseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Replaces the headers; the caller refreshes the list.
     */
    public void setSections(Section[] newSections) {
        sections.clear();
        // The array is sorted as a copy, but the Section objects are shared with the caller, whose
        // sectionedPosition fields are overwritten.
        Section[] sorted = newSections.clone();
        Arrays.sort(sorted, Comparator.comparingInt(section -> section.firstPosition));
        int offset = 0;
        for (Section section : sorted) {
            // Each header is moved down by the number of headers placed before it. For example,
            // sections at wrapped positions 0 and 3 land at 0 and 4. Two sections with the same
            // firstPosition still get distinct, consecutive positions.
            section.sectionedPosition = section.firstPosition + offset;
            sections.append(section.sectionedPosition, section);
            offset++;
        }
    }

    private boolean isSectionHeaderPosition(int position) {
        return sections.get(position) != null;
    }

    private int sectionedPositionToPosition(int sectionedPosition) {
        int offset = 0;
        for (int i = 0; i < sections.size(); i++) {
            // Counts the headers at or before the position and subtracts that count. With headers
            // at 0 and 4, position 5 becomes 5 - 2 = 3.
            if (sections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            offset--;
        }
        return sectionedPosition + offset;
    }

    @Override
    public int getItemCount() {
        // Wrapped changes do not recompute header positions, so sections must be set again when
        // wrapped rows move.
        return baseAdapter.getItemCount() + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : baseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == SECTION_TYPE) {
            View view = LayoutInflater.from(context).inflate(sectionResourceId, parent, false);
            return new SectionViewHolder(view, textResourceId);
        }
        // Undoes the +1 shift from getItemViewType before the wrapped adapter creates its view
        // holder.
        return baseAdapter.onCreateViewHolder(parent, viewType - 1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isSectionHeaderPosition(position)) {
            ((SectionViewHolder) holder).title.setText(sections.get(position).title);
        } else {
            // The holder came from the wrapped adapter's onCreateViewHolder, so the wrapped
            // adapter binds it at its own position.
            baseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    /**
     * Looks up the title view once, when the holder is created, using the id given to the adapter.
     */
    static class SectionViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        SectionViewHolder(View view, int textResourceId) {
            super(view);
            title = view.findViewById(textResourceId);
        }
    }
}
