/*
 * Supplies the two pages of a post-info pager, likes at position 0 and comments at position 1, and
 * creates each page's list fragment for the given post id. Tab headers are custom views built by
 * getTabView from a stored count and an icon for each position, not from page titles.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.legacy.app.FragmentPagerAdapter;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialCommentListFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialLikeListFragment;

public class PostInfoTabAdapter extends FragmentPagerAdapter {

    private int[] tabCounts;
    private int[] tabIcons = {
            R.drawable.social_like_stateful_icon,
            R.drawable.social_comment_stateful_icon
    };

    private Context context;
    private boolean showComments;
    private String postId;

    // Constructor
    public PostInfoTabAdapter(FragmentManager fm, Context context, boolean showComments, int commentCount, int likeCount, String postId) {
        super(fm);
        this.context = context;
        this.showComments = showComments;
        // Counts are stored likes first to match the tab order, although the constructor takes the
        // comment count first.
        this.tabCounts = new int[]{likeCount, commentCount};
        this.postId = postId;
    }

    @Override
    public int getCount() {
        // 2 tabs
        return 2;
    }

    /**
     * Any position other than 0 or 1 returns null; getCount keeps the pager to those two.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Like list fragment
                return SocialLikeListFragment.newInstance(postId);
            case 1:
                // Comment list fragment
                return SocialCommentListFragment.newInstance(showComments, postId);
        }
        return null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are null because the tab labels come from getTabView.
        return null;
    }

    public View getTabView(int position) {
        // Inflate the custom tab layout
        View tab = LayoutInflater.from(context).inflate(R.layout.custom_tab_post_info, null);
        TextView tv = (TextView) tab.findViewById(R.id.textView);
        // The count is read when the view is built; for example, with likeCount 5, tab 0 shows
        // "5". Positions outside 0..1 throw on both arrays.
        tv.setText(String.valueOf(tabCounts[position]));
        ImageView img = (ImageView) tab.findViewById(R.id.imgView);
        img.setImageResource(tabIcons[position]);

        return tab;
    }

    public void setTabTitle(int position, int count) {
        // Only updates the stored count; a tab view that was already built keeps its old text
        // until getTabView is called again for that position.
        this.tabCounts[position] = count;
    }
}
