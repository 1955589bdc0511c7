/*
 * Shows a three-page swipeable introduction the first time it runs, then leaves for the home
 * screen or the login screen. A stored boolean decides which way onCreate goes: if it is already
 * set, the activity moves on at once; otherwise it builds the pager, sets the flag and waits.
 * onPageSelected shows the start button only on the last page, and pressing it routes on login
 * state and finishes this screen. ButterKnife binds the views in onCreate and unbinds them in
 * onDestroy.
 */
package com.welvelin.android.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.welvelin.android.R;
import com.welvelin.android.ui.home.HomeActivity;
import com.welvelin.android.ui.user.LoginActivity;
import com.welvelin.android.utils.CommonUtils;
import com.welvelin.android.views.ZoomOutPageTransformer;
import com.welvelin.android.views.drawingsdk.utils.Remember;
import com.lwj.widget.viewpagerindicator.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {
    @BindView(R.id.centerViewPager)
    ViewPager viewPager;
    Unbinder unbinder;
    @BindView(R.id.indicator_line)
    ViewPagerIndicator viewPagerIndicator;
    @BindView(R.id.tvStart)
    TextView tvStart;

    /**
     * Stays null on the skip path; it is created only when the guide is shown, and onPageSelected
     * is only registered on that same path.
     */
    MyPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guider);
        // Must run before any view access, since tvStart is used right after on both paths.
        unbinder = ButterKnife.bind(this);
        // Once shown, the guide is passed over at launch: the app goes straight on as the start
        // button does.
        if (Remember.getBoolean("has_show_guide", false)) {
            // Passing tvStart directly satisfies the id check in onViewClicked, which starts the
            // next screen and finishes this one.
            onViewClicked(tvStart);
            return;
        }
        // The start button is hidden until onPageSelected reaches the last page.
        tvStart.setVisibility(View.GONE);

        viewPager.addOnPageChangeListener(this);
        viewPager.removeAllViews();

        adapter = new MyPagerAdapter(this, buildStartNavItemList());

        viewPager.setAdapter(adapter);
        // With three pages, a limit of 3 keeps every page alive once created; from page 0, pages 1
        // and 2 are both within range, so destroyItem is not reached for these pages.
        viewPager.setOffscreenPageLimit(3);
        // true reverses the drawing order of the pages while the transformer runs.
        viewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        viewPagerIndicator.setViewPager(viewPager);
        // Set as soon as the guide is first displayed, not when it is completed, so leaving
        // halfway still skips it next launch.
        Remember.putBoolean("has_show_guide", true);
    }

    /**
     * List order is page order; the last entry is the page that shows the start button.
     */
    private List<StartNavItem> buildStartNavItemList() {
        List<StartNavItem> list = new ArrayList<>();
        list.add(new StartNavItem(R.drawable.start_nav_edit, getResources().getString(R.string.guide_edit_title), getResources().getString(R.string.guide_edit_desc)));
        list.add(new StartNavItem(R.drawable.start_nav_pring, getResources().getString(R.string.guide_print_title), getResources().getString(R.string.guide_print_desc)));
        list.add(new StartNavItem(R.drawable.start_nav_share, getResources().getString(R.string.guide_share_title), getResources().getString(R.string.guide_share_desc)));
        return list;
    }

    @OnClick(R.id.tvStart)
    public void onViewClicked(View view) {
        // Shared by the bound click and the direct call from onCreate, so both routes go through
        // the same login check.
        if (view.getId() == R.id.tvStart) {
            if (CommonUtils.isLogin()) {
                startActivity(new Intent(this, HomeActivity.class));
            } else {
                startActivity(new Intent(this, LoginActivity.class));
            }
            // Removing this activity means pressing back on the next screen does not return to the
            // guide.
            finish();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // With three items the last index is 2; the indicator is made INVISIBLE rather than GONE
        // so it keeps its layout space while the button shows.
        if (position == adapter.getCount() - 1) {
            tvStart.setVisibility(View.VISIBLE);
            viewPagerIndicator.setVisibility(View.INVISIBLE);
        } else {
            tvStart.setVisibility(View.INVISIBLE);
            viewPagerIndicator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener goes before the unbind, which clears viewPager.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        unbinder.unbind();
    }

    /**
     * An inner class, so each instance keeps a reference to the activity.
     */
    public class StartNavItem {
        public int imageResId;
        public String title;
        public String subTitle;

        public StartNavItem(int imageResId, String title, String subTitle) {
            this.imageResId = imageResId;
            this.title = title;
            this.subTitle = subTitle;
        }
    }

    private class MyPagerAdapter extends PagerAdapter {
        Context mContext;
        List<StartNavItem> cards;


        public MyPagerAdapter(Activity mContext, List<StartNavItem> cards) {
            this.mContext = mContext;
            this.cards = cards;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages instead of throwing.
            return cards == null ? 0 : cards.size();
        }


        /**
         * Throws for positions outside the list; the pager only asks for positions below getCount.
         */
        public StartNavItem getItem(int position) {
            return cards.get(position);
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent, so the root's layout attributes from XML are not applied;
            // the view is then added to the container by hand.
            View guidePageItem = LayoutInflater.from(mContext).inflate(R.layout.guide_page_item, null);
            final ImageView ivNav = guidePageItem.findViewById(R.id.iv_nav);
            final TextView tvTitle = guidePageItem.findViewById(R.id.tv_title);
            final TextView tvSubTitle = guidePageItem.findViewById(R.id.tv_sub_title);
            final StartNavItem item = getItem(position);

            ivNav.setImageResource(item.imageResId);

            tvTitle.setText(item.title);
            tvSubTitle.setText(item.subTitle);

            container.addView(guidePageItem);
            return guidePageItem;
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes notifyDataSetChanged drop and rebuild every page instead of keeping existing
            // ones.
            return POSITION_NONE;
        }


    }


}
