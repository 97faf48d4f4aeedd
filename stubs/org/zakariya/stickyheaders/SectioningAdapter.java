// Stand-in for the sticky-headers library (org.zakariya.stickyheaders), which is not served.
// A RecyclerView adapter whose rows are grouped in sections. Each section is an optional header row,
// its item rows, then an optional footer row; subclasses say how many sections and items there are
// and create/bind the holders of each kind. Headers are ordinary rows here (they scroll with the
// list).
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SectioningAdapter extends RecyclerView.Adapter<SectioningAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class FooterViewHolder extends ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * A placeholder row standing where a floating header would be drawn.
     */
    public static class GhostHeaderViewHolder extends ViewHolder {
        public GhostHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    // region what subclasses describe

    public int getNumberOfSections() {
        return 0;
    }

    public int getNumberOfItemsInSection(int sectionIndex) {
        return 0;
    }

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        return new HeaderViewHolder(new View(parent.getContext()));
    }

    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType) {
        return new ItemViewHolder(new View(parent.getContext()));
    }

    public FooterViewHolder onCreateFooterViewHolder(ViewGroup parent, int footerUserType) {
        return new FooterViewHolder(new View(parent.getContext()));
    }

    /**
     * Headers here are ordinary rows, so no placeholder rows are made and this is not called; it is
     * kept for subclasses that supply one.
     */
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        return new GhostHeaderViewHolder(new View(parent.getContext()));
    }

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    public void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType) {
    }

    public void onBindFooterViewHolder(FooterViewHolder viewHolder, int sectionIndex, int footerUserType) {
    }

    // endregion

    // region positions

    private int rowsInSection(int sectionIndex) {
        return (doesSectionHaveHeader(sectionIndex) ? 1 : 0)
                + getNumberOfItemsInSection(sectionIndex)
                + (doesSectionHaveFooter(sectionIndex) ? 1 : 0);
    }

    /**
     * The adapter position of the first row (header or first item) of the section.
     */
    private int getFirstPositionOfSection(int sectionIndex) {
        int position = 0;
        for (int section = 0; section < sectionIndex; section++) {
            position += rowsInSection(section);
        }
        return position;
    }

    /**
     * The section holding the row at the adapter position. Example: two sections with headers and
     * 2 and 3 items give rows H0 I I H1 I I I, so position 4 is in section 1.
     */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int first = 0;
        int sections = getNumberOfSections();
        for (int section = 0; section < sections; section++) {
            int rows = rowsInSection(section);
            if (adapterPosition >= first && adapterPosition < first + rows) {
                return section;
            }
            first += rows;
        }
        throw new IndexOutOfBoundsException("adapter position " + adapterPosition + " outside 0.." + (first - 1));
    }

    /**
     * The index, within its section, of the item at the adapter position (the header row is not
     * counted). In the example above position 4 is item 1 of section 1.
     */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        return adapterPosition - getFirstPositionOfSection(sectionIndex) - (doesSectionHaveHeader(sectionIndex) ? 1 : 0);
    }

    /**
     * Call after the sections or their items changed in any way.
     */
    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    // endregion

    // region RecyclerView.Adapter

    @Override
    public int getItemCount() {
        int count = 0;
        int sections = getNumberOfSections();
        for (int section = 0; section < sections; section++) {
            count += rowsInSection(section);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        int offset = position - getFirstPositionOfSection(section);
        if (doesSectionHaveHeader(section)) {
            if (offset == 0) {
                return TYPE_HEADER;
            }
            offset--;
        }
        return offset < getNumberOfItemsInSection(section) ? TYPE_ITEM : TYPE_FOOTER;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_HEADER:
                return onCreateHeaderViewHolder(parent, 0);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent, 0);
            default:
                return onCreateItemViewHolder(parent, 0);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                onBindHeaderViewHolder((HeaderViewHolder) holder, section, 0);
                break;
            case TYPE_FOOTER:
                onBindFooterViewHolder((FooterViewHolder) holder, section, 0);
                break;
            default:
                onBindItemViewHolder((ItemViewHolder) holder, section, getPositionOfItemInSection(section, position), 0);
                break;
        }
    }

    // endregion
}
