/*
 * Shows the details of one route, which arrives as a serialized intent extra. The screen has a
 * header (title, severity, bike, save time, bike image) and a two-page pager: a map page and a
 * charts-and-tables page, each given the route. The edit button opens RouteEditActivity for a
 * result. On return the activity either finishes, passing one result code back, or reloads the
 * route from the server, refreshes the header and notifies a RouteUpdatedListener. While resumed
 * it listens on the event bus for share requests. Activity results go to ShareUtil while a share
 * is in progress, and to the application's callback manager otherwise.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ShareRouteEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes.RouteDetailsFragmentChartsTable;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes.RouteDetailsFragmentMap;
import com.google.android.material.tabs.TabLayout;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity for showing detailed information about an specific route. It shows a map for the whole
 * route and a page with charts and tables.
 *
 */
public class RouteDetailActivity extends ViewPagerActivity implements BaseActivity.OnDispatchActivityEventListener,
	ShareUtil.ShareListener
{
	/**
	 * One key serves the incoming intent, the extras for the edit screen, the data the edit screen
	 * returns and each page's fragment arguments.
	 */
	public final static String EXTRA_ROUTE_ENTITY = "EXTRA_ROUTE_ENTITY";
	/**
	 * Hidden in landscape; in portrait it shows icon-only tabs for the two pages.
	 */
	private TabLayout tabLayout;

	// Data members
	private RouteEntityV2 routeEntity;

	// UI Handlers
	private LinearLayout evaluationLayout;
	private TextView titleView;
	private TextView severityView;
	private TextView bikeView;
	private TextView dateView;
	private ImageView routeImageView;
	private RatingBar ratingBar;
	private ImageButton editButton;
	private ImageButton shareButton;

	// Listener
	private RouteUpdatedListener routeUpdatedListener;


	/**
	 * Fills the header from routeEntity; it runs in onCreate and again after a reload. Fields with
	 * no value are left unchanged, so after a reload they keep their earlier text or image.
	 * Example: severity 3 shows "3", while -1 hides the whole evaluation layout.
	 */
	private void populateViews()
	{
		if (routeEntity.getSeverity() >= 0)
		{
			severityView.setText(String.valueOf(routeEntity.getSeverity()));
		}
		else
		{
			UserInterfaceHelper.hide(evaluationLayout);
		}

		if (routeEntity.getTitle() != null && !routeEntity.getTitle()
														  .isEmpty())
		{
			titleView.setText(routeEntity.getTitle());
		}
		else
		{
			titleView.setText(getString(R.string.not_available));
		}

		if (!routeEntity.getBikeFullName()
						.isEmpty())
		{
			bikeView.setText(routeEntity.getBikeFullName());
		}

		// The save time is read as epoch milliseconds by new Date; 0 or less leaves the date view
		// unchanged.
		if (routeEntity.getSaveTime() > 0)
		{
			// The pattern gives the weekday name in the default locale, the day of the month and a
			// 24-hour time, e.g. "Monday, 05 - 14.30"; month and year are not shown.
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, dd - HH.mm", Locale.getDefault());
			String dateString = sdf.format(new Date(routeEntity.getSaveTime()));
			dateView.setText(dateString);
		}

		if (routeEntity.getBikeImage() != null && !routeEntity.getBikeImage()
															  .isEmpty())
		{
			// The URL is the server path, then the path stored under the key "bikeGetImage", then
			// an image query parameter holding the route's bike image name.
			String bikeImageUrl = ApplicationSingleton.getApplication()
													  .getServerPath() + ApplicationSingleton.getApplication()
																							 .getPath(
																									 "bikeGetImage") + "?image=" + routeEntity.getBikeImage();
			// Picasso resizes the image to a square of the bike image dimension and center-crops
			// it; the helper then applies the circle transform before loading it into the view.
			AppHelpers.applyCircleTransform(Picasso.with(this)
												   .load(Uri.parse(bikeImageUrl))
												   .placeholder(R.drawable.no_route_image)
												   .error(R.drawable.no_route_image)
												   .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
												   .centerCrop())
					.into(routeImageView);

		}
	}


	/**
	 * Turns off swipe paging on the inherited pager; the tabs still switch pages.
	 */
	public void disableViewPagerSwipe()
	{
		vpPager.setSwipeAllowed(false);
	}


	@Override
	protected AbstractPagerAdapter getPagerAdapter(final FragmentManager fragmentManager)
	{
		return new RouteDetailViewPager(fragmentManager);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnData)
	{
		super.onActivityResult(requestCode, resultCode, returnData);
		// On this pair the same result code is passed back to the caller and the screen closes.
		// NewRoutesActivity forwards exactly this result code to its fragment when the request
		// code is 355.
		if (resultCode == 2795 && requestCode == 355)
		{
			setResult(2795);
			finish();
		}
		else if (resultCode == 2796 && requestCode == 355)
		{
			// This result carries the edited route. It replaces the field first, so the reload
			// below uses the edited route's id.
			routeEntity = (RouteEntityV2) returnData.getSerializableExtra(EXTRA_ROUTE_ENTITY);

			// Only parsed results act; the raw success and error callbacks do nothing.
			RouteDetailLogic.getRouteV2Details(AppHelpers.getCurrentUserId(), routeEntity.getId(), new VolleyResponseListener()
			{
				@Override
				public void onResponseSuccess(String endpoint, String response)
				{
				}


				@Override
				public void onResponseError(String endpoint, int errorCode)
				{
				}


				@Override
				public void onResponseParsed(String endpoint, Object result)
				{
					// Parsed results for any other endpoint are ignored.
					if (endpoint.equals(RouteDetailLogic.getRouteDetailEndpoint()))
					{
						routeEntity = (RouteEntityV2) result;
						populateViews();

						// The listener is optional; when it is set, it receives the freshly parsed
						// route after the header is refreshed.
						if (routeUpdatedListener != null)
						{
							routeUpdatedListener.onRouteUpdated(routeEntity);
						}

					}
				}
			});
		}
		// Runs for every result, including the pairs handled above. An active share takes
		// precedence over the application's callback manager.
		if (ShareUtil.get()
					 .isSharingInProgress())
		{
			ShareUtil.get()
					 .onActivityResult(requestCode, resultCode, returnData);
		}
		else
		{
			ApplicationSingleton.getApplication()
								.getCallbackManager()
								.onActivityResult(requestCode, resultCode, returnData);
		}
	}


	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// The bus event is posted after the default back handling, so subscribers hear of it even
		// as the activity finishes.
		BusManager.getInstance()
				  .post(new OnBackPressedEvent());
	}


	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(getString(R.string.navigator_select_rout_details));
		// Called after super.onCreate because it reads the inherited vpPager and adapterViewPager.
		setupTabLayout();

		if (getSupportActionBar() != null)
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// Pages and populateViews both read this field, so the extra must be present. Pages
		// receive the route as it stands when they are built.
		routeEntity = (RouteEntityV2) getIntent().getSerializableExtra(EXTRA_ROUTE_ENTITY);

		evaluationLayout = (LinearLayout) findViewById(R.id.item_evaluation_layout);
		titleView = (TextView) findViewById(R.id.route_title);
		severityView = (TextView) findViewById(R.id.route_severity);
		bikeView = (TextView) findViewById(R.id.route_bike);
		dateView = (TextView) findViewById(R.id.route_datetime);
		ratingBar = (RatingBar) findViewById(R.id.route_evaluation);
		routeImageView = (ImageView) findViewById(R.id.route_image);
		editButton = (ImageButton) findViewById(R.id.edit_route_button);
		shareButton = (ImageButton) findViewById(R.id.share_route_button);

		// Only the edit button does work; the share listener is empty.
		editButton.setOnClickListener(editClickListener);
		shareButton.setOnClickListener(shareClickListener);

		// The first header fill happens once all views are looked up.
		populateViews();
	}


	/**
	 * Share button listener, does nothing.
	 */
	@Deprecated
	private View.OnClickListener shareClickListener = view -> {
	};

	/**
	 * Sends the current route to RouteEditActivity for a result; the outcome comes back through
	 * onActivityResult.
	 */
	private View.OnClickListener editClickListener = view -> {
		HashMap<String, Serializable> extras = new HashMap<>();
		extras.put(EXTRA_ROUTE_ENTITY, routeEntity);
		UserInterfaceHelper.openActivityForResult(RouteDetailActivity.this, RouteEditActivity.class, extras);
	};


	@Override
	public void onDispatchTrackerEvent(final TrackerState trackerState)
	{
		// States other than the two listed leave the toolbar background unchanged.
		switch (trackerState)
		{
			case ALARM:
				getSupportActionBar().setBackgroundDrawable(this.getResources()
																.getDrawable(R.drawable.deep_gradient_alarm_horizontal));
				break;
			case NOT_IN_ALARM:
				getSupportActionBar().setBackgroundDrawable(this.getResources()
																.getDrawable(R.drawable.deep_gradient_horizontal));
				break;
			default:
				break;
		}
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		switch (item.getItemId())
		{
			// The up arrow is treated as back, so it also posts the back-pressed bus event.
			case android.R.id.home:
				this.onBackPressed();
				return true;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onPause()
	{
		// Unregistering in onPause and registering in onResume means bus events such as share
		// requests arrive only while the activity is in the foreground.
		BusManager.getInstance()
				  .unregister(this);
		super.onPause();

	}


	@Override
	protected void onResume()
	{
		super.onResume();
		BusManager.getInstance()
				  .register(this);
	}

	/**
	 * Otto calls this method for each ShareRouteEvent posted while the activity is registered. The
	 * route is shared through ShareUtil, with this activity passed as both the host and the share
	 * listener.
	 */
	@Subscribe
	public void onShareRouteEvent(ShareRouteEvent shareRouteEvent)
	{

		ShareUtil.get()
				 .share(AppHelpers.getCurrentUserId(),
						shareRouteEvent.shareOnFacebook,
						shareRouteEvent.shareOnTwitter,
						shareRouteEvent.routeId,
						SocialContentBean.ContentType.ROUTE,
						shareRouteEvent.brandName, shareRouteEvent.bikeName,
						shareRouteEvent.routeDistance, shareRouteEvent.routeTime,
						this, this);
	}


	@Override
	public void onShareSuccess()
	{
	}


	@Override
	public void onShareError()
	{
	}


	/**
	 * Holds only one listener: a new one replaces the old, and null stops the notifications.
	 */
	public void setRouteUpdatedListener(RouteUpdatedListener routeUpdatedListener)
	{
		this.routeUpdatedListener = routeUpdatedListener;
	}


	/**
	 * In landscape the tabs are hidden but still linked to the pager.
	 */
	public void setupTabLayout()
	{
		this.tabLayout = (TabLayout) findViewById(R.id.route_tab_layout);
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
		{
			this.tabLayout.setVisibility(View.GONE);
		}
		else
		{
			this.tabLayout.setVisibility(View.VISIBLE);
		}

		if (this.tabLayout != null)
		{
			// Tabs are built from the adapter's pages. Page titles are null, so updateTabs adds
			// the icons as the only tab content.
			this.tabLayout.setupWithViewPager(vpPager);
			((RouteDetailViewPager) this.adapterViewPager).updateTabs(this.tabLayout);
		}

	}


	@Override
	protected int getBackgroundImageId()
	{
		return R.id.backgroundImage;
	}


	@Override
	protected int getBackgroundImageOverlay()
	{
		return R.id.backgroundImageOverlay;
	}


	@Override
	protected int getLayoutResId()
	{
		return R.layout.activity_route_details;
	}


	@Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
	{
		return this;
	}


	@Override
	protected int getToolbarId()
	{
		return R.id.toolbar;
	}


	@Override
	protected int getViewPagerId()
	{
		return R.id.vpPager;
	}


	/**
	 * Listener interface for notifying changes to the route details
	 */
	public interface RouteUpdatedListener
	{
		void onRouteUpdated(RouteEntityV2 updatedRoute);
	}


	/**
	 * Class extending the standard ViewPager adapter used in this activity
	 */
	public class RouteDetailViewPager extends AbstractPagerAdapter
	{

		/**
		 * getCurrentItem and updateTabs both rely on there being exactly two pages, at positions 0
		 * and 1.
		 */
		public static final int ROUTE_DETAIL_PAGES = 2;


		public RouteDetailViewPager(final FragmentManager fm)
		{
			super(fm);
		}


		@Override
		protected CharSequence getAbstractPageTitle(final int position)
		{
			// A null title leaves each tab without text; the icons from updateTabs identify the
			// pages.
			return null;
		}


		@Override
		protected Fragment getCurrentItem(final int currentItem)
		{
			Fragment fragment = null;
			// Each page gets the route as it is when the page is created.
			Bundle args = new Bundle();
			args.putSerializable(EXTRA_ROUTE_ENTITY, routeEntity);

			switch (currentItem)
			{
				// Position 0 is the map and position 1 is the charts and tables; any other
				// position returns null.
				case 0:
					fragment = RouteDetailsFragmentMap.getInstance(args);
					break;
				case 1:
					fragment = RouteDetailsFragmentChartsTable.getInstance(args);
					break;
			}
			return fragment;
		}


		@Override
		public int getNumberOfItems()
		{
			return ROUTE_DETAIL_PAGES;
		}


		public void updateTabs(TabLayout tabs)
		{
			// A missing tab layout is ignored.
			if (tabs == null)
			{
				return;
			}

			TabLayout.Tab routeInformationTab = tabs.getTabAt(0);
			TabLayout.Tab routeGraphsTab = tabs.getTabAt(1);

			// Icons are set by position, matching the page order in getCurrentItem.
			routeInformationTab.setIcon(R.drawable.route_tab_1);
			routeGraphsTab.setIcon(R.drawable.esb_seg_chart);

		}
	}

}
